/*
 * A list-row widget lets the user type or step an amount and pick a package unit for one SKU, then
 * writes that amount into an order-like entity. A parent input provider drives it through
 * insertText, back, clear, increment and decrement and toggles it with activate and deactivate.
 * Each edit is checked by the shared SkuSelectConfig before it is kept, then parsed into
 * _currentValue, rounded to the unit's allowed decimals and pushed to the entity. Typed edits are
 * debounced by a 300 ms timer, while package changes write at once. setData and setConfig must be
 * called before any input arrives, since the handlers read _item, _config and _currentPackage
 * without null checks.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.NullableStringFormatterBase;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.utils.SfaCommonUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AmountReceiver<ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> extends LinearLayout
        implements IInputReceiver {
    private EditText lblDataAmount;
    private Spinner spUnit;
    private TextView lblAmountView;
    private SkuSelectConfig _config;

    private boolean _active;
    /**
     * Parsed amount shown in the edit box; null means the box is empty.
     */
    private SfaDecimal _currentValue;
    /**
     * Package unit the amount is counted in; the spinner is reset to it whenever a new selection
     * is rejected.
     */
    private SkuPackage _currentPackage;

    // Async timing
    private Timer _timer;
    private IInputProvider<ITEM> _parent;
    private FragmentActivity _activity;
    private SkuSelectListAdapter.AdapterItem<ITEM> _item;
    private ENTITY _entity;
    /**
     * Only the promo action id is kept; the action is loaded again on every entity write.
     */
    private UUID _promoActionId;
    /**
     * Set when the receiver becomes active, so the first typed character replaces the displayed
     * amount instead of appending to it.
     */
    private boolean _resetOnChar;
    private SimpleEntityAdapter<SkuPackage> _unitAdapter;

    public AmountReceiver(Activity context) {
        super(context);
        createControls(context);
    }

    public AmountReceiver(Context context, AttributeSet attrs) {
        super(context, attrs);
        createControls(context);
    }

    public AmountReceiver(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createControls(context);
    }

    private void createControls(Context context) {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(inflater);

        final View mainView = li.inflate(R.layout.amount_receiver_view, this);

        lblDataAmount = (EditText) mainView.findViewById(R.id.amount_value);
        spUnit = (Spinner) mainView.findViewById(R.id.amount_unit);
        lblAmountView = (TextView) mainView.findViewById(R.id.amount_view);

        spUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The listener compares ids, so selecting the package that is already current, as
                // setData does, changes nothing.
                SkuPackage selected = (SkuPackage) spUnit.getSelectedItem();

                if ((_currentPackage == null)
                        || (!_currentPackage.getId().equals(selected.getId()))) {

                    // Every check below runs before _currentPackage changes, and each failure puts
                    // the spinner back on the current package.
                    if (!validateBeforeInsert(_item.getSku())) {
                        reselectOldItem(position);
                        return;
                    }

                    if (selected.getBasicUnitCount() == null) {
                        ScreenUtils.showToast(getContext(), getContext().getString(R.string.sku_package_unit_definition_error,
                                selected.getUnit().getName(), selected.getSku().getName()));
                        reselectOldItem(position);
                        return;
                    }

                    if (_config.isAmountCheckingEnabled()) {
                        // Availability is checked with the unchanged amount counted in the newly
                        // selected package.
                        if (!_config.checkAvailability(_item.getSku(), _currentValue, selected)) {
                            ScreenUtils.showToast(getContext(), R.string.cannot_insert_more_than_stock_count);
                            reselectOldItem(position);
                            return;
                        }
                        if (!_config.checkCasingAvailability(_item.getSku(), _currentValue, selected)) {
                            ScreenUtils.showToast(getContext(), R.string.cannot_insert_no_casings);
                            reselectOldItem(position);
                            return;
                        }
                    }

                    if (canBeSkuPackageConvertedToBasicUnitPieces(selected)) {
                        _currentPackage = selected;

                        // The new unit may not allow decimals, so the amount is rounded again, and
                        // the entity is written at once rather than through the timer.
                        roundCurrentValue();
                        updateEntity(false);
                    } else {
                        showInfoDialog(selected.toString(),
                                SfaApp.getContext().getString(cz.solmetro.amber.R.string.unknown_error));
                        reselectOldItem(position);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        disableSoftInputFromAppearing(lblDataAmount);
    }

    private void reselectOldItem(int position) {
        // Selects the current package again after a rejected change; the position argument is not
        // used.
        spUnit.setSelection(_unitAdapter.getPosition(_currentPackage));
    }

    public static void disableSoftInputFromAppearing(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextIsSelectable(true);
        // handle touches with the input type cleared so the soft keyboard does not show up
        editText.setOnTouchListener((View v, MotionEvent event) -> {
            int inputType = editText.getInputType();
            editText.setInputType(InputType.TYPE_NULL);
            editText.onTouchEvent(event);
            editText.setInputType(inputType);
            return true;
        });
    }

    @Override
    public void insertText(String text) {
        // On the first key after activation the old amount is cleared, unless the box already has
        // focus.
        if (_resetOnChar) {
            if (!lblDataAmount.hasFocus()) {
                lblDataAmount.setText("");
            }
            _resetOnChar = false;
        }
        // A decimal point is ignored when no package is set or its unit allows only whole amounts.
        if (text.equals(".")) {
            if ((_currentPackage == null)
                    || (!_currentPackage.getUnit().getIsDecimalAmountAllowed())) {
                return;
            }
        }

        String oldValue = lblDataAmount.getText().toString();

        // Selection bounds can be -1 when there is no selection, so they are clamped to 0. They
        // are also ordered because a selection can run backwards.
        int min = Math.max(lblDataAmount.getSelectionStart(), 0);
        int max = Math.max(lblDataAmount.getSelectionEnd(), 0);
        lblDataAmount.getText().replace(Math.min(min, max),
                Math.max(min, max), text, 0, text.length());

        // The new text is inserted first and checked afterwards, and any failed check restores
        // oldValue.
        if (!validateBeforeInsert(_item.getSku())) {
            lblDataAmount.setText(oldValue);
            return;
        }

        if (_currentPackage.getBasicUnitCount() == null) {
            ScreenUtils.showToast(getContext(), getContext().getString(R.string.sku_package_unit_definition_error,
                    _currentPackage.getUnit().getName(), _currentPackage.getSku().getName()));
            lblDataAmount.setText(oldValue);
            return;
        }

        if (_config.isAmountCheckingEnabled()) {
            SfaDecimal value = null;
            // If the text does not parse, value stays null and is passed to the availability
            // checks as null.
            try {
                value = new SfaDecimal(
                        lblDataAmount.getText().toString());
            } catch (NumberFormatException nfe) {
            }
            if (!_config.checkAvailability(_item.getSku(), value, _currentPackage)) {
                ScreenUtils.showToast(getContext(), R.string.cannot_insert_more_than_stock_count);
                lblDataAmount.setText(oldValue);
                return;
            }
            if (!_config.checkCasingAvailability(_item.getSku(), value, _currentPackage)) {
                ScreenUtils.showToast(getContext(), R.string.cannot_insert_no_casings);
                lblDataAmount.setText(oldValue);
                return;
            }
        }
        updateCurrentValue();
    }

    @Override
    public void clear() {
        lblDataAmount.setText("");
        updateCurrentValue();
    }

    @Override
    public void back() {
        // Nothing is deleted while the amount is empty.
        if (_currentValue == null) {
            return;
        }
        int min = Math.max(lblDataAmount.getSelectionStart(), 0);
        int max = Math.max(lblDataAmount.getSelectionEnd(), 0);
        // With no selection, the character before the caret is removed. With a selection, only the
        // selected text is removed.
        if (min == max && min > 0) {
            min--;
        }
        lblDataAmount.getText().replace(Math.min(min, max),
                Math.max(min, max), "", 0, 0);
        updateCurrentValue();
    }

    /**
     * Cancels a pending debounced write and runs it at once, so the last typed amount reaches the
     * entity before the parent goes away.
     */
    public void onParentDestroy() {
        // needed for eventuall refreshing of value while timer is launched
        if (_timer != null) {
            _timer.cancel();
            executeUpdatingEntity();
        }
    }

    /**
     * Parses the box into _currentValue, rounds it and schedules the debounced entity write.
     */
    private void updateCurrentValue() {
        String newAmount = lblDataAmount.getText().toString();

        if (TextUtils.isEmpty(newAmount)) {
            _currentValue = null;
        } else {
            try {

                // Accepts a comma as the decimal separator, so "1,5" parses as 1.5.
                if (newAmount.contains(",")) {
                    newAmount = newAmount.replace(",", ".");
                }

                _currentValue = new SfaDecimal(newAmount);
                lblDataAmount.setError(null);
            } catch (java.lang.NumberFormatException e) {
                lblDataAmount.setError(SfaApp.getContext().getString(R.string.not_decimal_error));
                return;
            }
        }

        roundCurrentValue();
        updateEntity(true);
    }

    /**
     * Any pending write is cancelled first, so rapid edits collapse into one write 300 ms after
     * the last one. Without an activity, or when async is false, the write runs synchronously.
     */
    private void updateEntity(boolean async) {
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        if ((_activity != null) && async) {
            _timer = new Timer();
            _timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The timer fires on a background thread, so the entity update is posted back
                    // to the UI thread.
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            executeUpdatingEntity();
                            _timer = null;
                        }
                    });

                }
            }, 300);
        } else {
            executeUpdatingEntity();
        }
    }

    /**
     * Returns early until setData has supplied an entity and an adapter item.
     */
    private void executeUpdatingEntity() {
        if ((_entity == null) || (_item == null)) {
            return;
        }

        PromoAction action = SfaApp.getInstance()
                .getDao(PromoAction.class)
                .load(_promoActionId);
        // The existing item is looked up per SKU and promo action, so the same SKU under another
        // action is a separate item.
        ITEM entityItem = _entity.getItemBySkuId(_item.getSkuId(), action);
        try {
            ITEM newItem;
            // No item exists yet and an amount was entered, so a new item is created and linked to
            // the list row.
            if ((entityItem == null) && (_currentValue != null)) {
                newItem = _entity.addItem(_item.getId(), _currentValue, _currentPackage, action);
                _item.setItem(newItem);

                if (_parent != null) {
                    _parent.itemCreated();
                }
            } else if (entityItem != null) {
                // An existing item that is not Active is reactivated and moved to the end when the
                // amount is zero or more.
                if (!entityItem.getState().equals(EntityState.Active)) {
                    if ((_currentValue != null) && (_currentValue.moreOrEqualThan(SfaDecimal.ZERO))) {
                        entityItem.setState(EntityState.Active);
                        entityItem.setPositionToEnd(false);
                        _entity.updateActiveItems();
                        _item.setItem(entityItem);
                    }
                }
                // A null amount is passed to changeItem as -1. If the item ends up Inactive after
                // the change, the parent is told and the row drops its item.
                _entity.changeItem(entityItem.getId(),
                        _currentValue == null ? new SfaDecimal(
                                -1) : _currentValue, _currentPackage, true);

                if (entityItem.getState().equals(EntityState.Inactive)) {
                    if (_parent != null) {
                        _parent.itemDeleted(entityItem);
                    }
                    _item.setItem(null);
                }

            }
            if (_parent != null) {
                _parent.valueChanged(this, _item.getSkuId());

            }
        } catch (SQLException e) {
            // Database errors are logged and swallowed, so the field keeps the value the user
            // typed.
            Log.w("AmountReceiver", "catch ##################################");
            e.printStackTrace();
        }
    }

    @Override
    public void increment() {
        if (!validateBeforeInsert(_item.getSku())) {
            return;
        }

        if (_currentPackage.getBasicUnitCount() == null) {
            ScreenUtils.showToast(getContext(), getContext().getString(R.string.sku_package_unit_definition_error,
                    _currentPackage.getUnit().getName(), _currentPackage.getSku().getName()));
            return;
        }

        // The stock and casing checks use the amount that would result: 1 when empty, otherwise
        // the current amount plus one.
        if (_config.isAmountCheckingEnabled()) {
            if (!_config.checkAvailability(_item.getSku(),
                    _currentValue == null ? SfaDecimal.ONE
                            : _currentValue.add(1),
                    _currentPackage)) {
                ScreenUtils.showToast(getContext(), R.string.cannot_insert_more_than_stock_count);
                return;
            }
            if (!_config.checkCasingAvailability(_item.getSku(),
                    _currentValue == null ? SfaDecimal.ONE
                            : _currentValue.add(1),
                    _currentPackage)) {
                ScreenUtils.showToast(getContext(), R.string.cannot_insert_no_casings);
                return;
            }
        }

        // Amounts of 100000 or more are not incremented further.
        if ((_currentValue != null)
                && (_currentValue.moreOrEqualThan(100000))) {
            return;
        }
        if (_currentValue == null) {
            _currentValue = SfaDecimal.ONE;
        } else {
            _currentValue = _currentValue.add(SfaDecimal.ONE);
        }

        // The box is rewritten and the caret moved to the end, so the next typed digit is
        // appended.
        lblDataAmount
                .setText(TextUtils.formatDecimalWithoutSeparator(_currentValue));
        lblDataAmount.setSelection(lblDataAmount.getText().toString()
                .length());
        updateEntity(true);
    }

    @Override
    public void decrement() {
        if (_currentValue == null) {
            return;
        }

        // Decrementing from zero empties the box instead of going negative. Any other value drops
        // by one, for example 3 becomes 2.
        if (_currentValue.equals(SfaDecimal.ZERO)) {
            _currentValue = null;
            lblDataAmount.setText("");
        } else {
            _currentValue = _currentValue.subtract(SfaDecimal.ONE);

            lblDataAmount.setText(TextUtils
                    .formatDecimalWithoutSeparator(_currentValue));
            lblDataAmount.setSelection(lblDataAmount.getText().toString()
                    .length());
        }
        updateEntity(true);
    }

    @Override
    public void activate() {
        lblDataAmount.setVisibility(View.VISIBLE);
        lblDataAmount.setCursorVisible(true);
        lblDataAmount.setSelection(lblDataAmount.getText().toString().length());
        lblAmountView.setVisibility(View.GONE);

        // _resetOnChar is set only on the change from inactive to active, so activating again does
        // not wipe a half-typed amount.
        if (!_active) {
            _resetOnChar = true;
        }

        _active = true;
    }

    @Override
    public void deactivate() {
        lblDataAmount.setVisibility(View.GONE);
        lblAmountView.setVisibility(View.VISIBLE);
        // While inactive, only the formatted read-only view of the amount is shown.
        lblAmountView.setText(TextUtils.formatDecimal(_currentValue));

        _active = false;
    }

    /**
     * Only changes the text colour of the read-only view, black when active and grey when not. It
     * does not call activate or deactivate.
     */
    public void setActive(boolean active) {
        int color = active ? getResources().getColor(R.color.black) : getResources().getColor(R.color.gray);
        lblAmountView.setTextColor(color);
    }

    // SETTERS & GETTERS
    public void setParent(IInputProvider<ITEM> parent) {
        this._parent = parent;
    }

    public void setActivity(FragmentActivity activity) {
        this._activity = activity;
    }

    /**
     * Binds the widget to one SKU row and must run before any input. Without an existing item the
     * amount starts at ZERO, not null.
     */
    public void setData(ENTITY entity, ITEM entityItem,
                        SkuSelectListAdapter.AdapterItem<ITEM> item, List<SkuPackage> units, PromoAction action) {
        this._entity = entity;
        this._currentValue = ((entityItem != null) ? entityItem.getAmount()
                : SfaDecimal.ZERO);
        this._currentPackage = ((entityItem != null) ? entityItem.getPackage() : null);
        // Package fallback order is the existing item's package, then the entity's default unit
        // for this SKU, then the SKU's basic unit.
        if ((_currentPackage == null) && (item != null)) {
            if (entity.getDefaultUnit() != null) {
                _currentPackage = SfaCommonUtils.getPackageFor(item.getSkuId(), entity.getDefaultUnit().getId());
            }
            if (_currentPackage == null) {
                _currentPackage = SfaCommonUtils.getPackageFor(item.getSkuId(), item.getSku().getBasicUnitUid());
            }
        }

        _item = item;

        this._promoActionId = EntityUtils.getNullableId(action);

        lblDataAmount.setText(_currentValue == null ? "" :  TextUtils.formatDecimalWithoutSeparator(_currentValue));

        lblDataAmount.setSelection(lblDataAmount.getText().toString()
                .length());

        lblAmountView.setText(TextUtils.formatDecimal(_currentValue));

        _unitAdapter = Utils.createSimpleEntityAdapter(
                getContext(),
                units,
                new PackageUnitFormatter());
        spUnit.setAdapter(_unitAdapter);

        // If no package was found, the first offered unit becomes current without changing the
        // spinner, which already shows position 0.
        if (_currentPackage != null) {
            spUnit.setSelection(_unitAdapter.getPosition(_currentPackage.getId()));
        } else if (units.size() > 0) {
            _currentPackage = units.get(0);
        }
    }

    public SfaDecimal getValue() {
        return _currentValue;
    }


    public SkuPackage getPackage() {
        return this._currentPackage;
    }

    public void setConfig(SkuSelectConfig _config) {
        this._config = _config;
    }

    /**
     * A null result counts as success. A failed result shows its descriptions in a dialog titled
     * with the SKU name.
     */
    private boolean validateBeforeInsert(Sku item) {
        ResultCollection r = _config.validateBeforeInsert(SfaApp.getContext(), item);
        if (r != null && !r.isSuccess()) {
            showInfoDialog(item.getName(), r.getDescriptions());
            return false;
        }
        return true;
    }

    /**
     * Accepts a package when it has a direct basic-unit piece count, or else when a sub-unit count
     * to the SKU's basic unit can be found. Any exception during that lookup counts as not
     * convertible.
     */
    private boolean canBeSkuPackageConvertedToBasicUnitPieces(SkuPackage selected) {
        if (SfaCommonUtils.getPackageBasicUnitPieces(selected) != null) {
            return true;
        }
        try {
            return SfaCommonUtils.getSubUnitsCount(selected.getUnitUid(),
                    selected.getSku().getBasicUnitUid(), selected.getSkuUid()) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private void showInfoDialog(String caption, String text) {
        // The dialog is skipped when no activity has been set.
        if (_activity != null) {
            InformationDialog
                    .newInstance(caption, text, _activity.getString(android.R.string.ok))
                    .show(_activity.getSupportFragmentManager(), "InfoDialog");
        }
    }

    /**
     * Switches the unit only while the amount is empty or zero, and ignores packages the spinner
     * does not offer (position -1).
     */
    public void selectPackageIfAmountNotSet(SkuPackage sp) {
        if (_currentValue == null || _currentValue.equals(SfaDecimal.ZERO)) {
            int position = _unitAdapter.getPosition(sp.getId());
            if (position != -1) {
                _currentPackage = sp;
                spUnit.setSelection(position);
            }
        }
    }

    /**
     * Only units that allow decimals keep digits, using the price rounding digits setting. All
     * others round to scale 0, so 2.5 in a whole-piece unit gets scale 0. The box is rewritten
     * only when rounding changed the value.
     */
    public void roundCurrentValue() {
        if (_currentValue != null) {
            int roundBy = 0;

            if (_currentPackage != null && _currentPackage.getUnit().getIsDecimalAmountAllowed()) {
                roundBy = Setting.getRoundingDigits_Price();
            }

            SfaDecimal roundedValue = _currentValue.setScale(roundBy);

            if (!roundedValue.equals(_currentValue)) {
                _currentValue = roundedValue;

                lblDataAmount.setText(TextUtils.formatDecimalWithoutSeparator(roundedValue));
                lblDataAmount.setSelection(lblDataAmount.getText().toString().length());
            }
        }
    }

    /**
     * Labels spinner entries. A package holding more than one basic unit shows its count, such as
     * "Box (12)", while a single-unit package shows only the unit name.
     */
    public class PackageUnitFormatter extends NullableStringFormatterBase<SkuPackage> {
        @Override
        public String getString(Context context, SkuPackage item) {

            if (item.getBasicUnitCount() != null && item.getBasicUnitCount().moreThan(SfaDecimal.ONE))
                return item.getUnit().getName() + " (" + TextUtils.formatDecimal(item.getBasicUnitCount()) + ")";
            else
                return item.getUnit().getName();
        }
    }

}

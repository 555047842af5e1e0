/*
 * A LinearLayout that shows and edits one decimal amount, as a percent or a currency value, fed by
 * keypad-style IInputReceiver calls instead of the soft keyboard. insertText, back and clear edit
 * the text field and then reparse it, while increment and decrement compute the new number
 * directly. Every path checks the result against optional inclusive min and max limits, shows a
 * toast on a violation, and either clamps or rejects the value before reporting it to the parent
 * IInputProvider. activate and deactivate swap the editable field for a formatted read-only label,
 * and setActivity turns on a 300 ms debounce of parent notifications that onParentDestroy flushes.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.base.SettingBase;

import java.util.Timer;
import java.util.TimerTask;

public class DiscountReceiver<ITEM extends ISkuSelectableItem> extends LinearLayout implements IInputReceiver {

    /**
     * When true, the next insertText first empties the field, unless it has focus, so typing
     * replaces the shown value instead of appending to it. activate sets it again only when coming
     * from the inactive state.
     */
    private boolean resetOnChar = true;
    private TextView lblValue, label2, lblValue2, lblUnit;
    private EditText lblValueEdit;
    private View pnlValue;
    private boolean active;
    private IInputProvider<ITEM> _parent;
    /**
     * A null value means the field is empty, and the parent receives that null as is.
     */
    private SfaDecimal _currentValue;
    private SfaDecimal _maxValue;
    private SfaDecimal _minValue;
    /**
     * These two flags decide whether an out-of-range value is replaced by the violated limit
     * (true) or rejected (false).
     */
    private boolean _setValueToMinIfLower;
    private boolean _setValueToMaxIfHigher;
    private boolean _isPercent;
    /**
     * Set while a debounced notification is scheduled; the UI-thread runnable clears it after
     * delivering.
     */
    private Timer _timer;
    private Activity _activity;
    /**
     * Digit count used both to format the labels and toasts and as the scale applied to parsed
     * values; setRoundToPrecisions can override it.
     */
    private int _roundToPrecisisions = SettingBase.getRoundingDigits_Price();

    public DiscountReceiver(Context context){
        super(context);
        createControls(context);
    }

    public DiscountReceiver(Context context, AttributeSet attrs) {
        super(context, attrs);
        createControls(context);
    }

    public DiscountReceiver(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createControls(context);
    }

    /**
     * Inflates the layout into this view itself, then blocks the soft keyboard on the edit field
     * because input arrives through the keypad methods.
     */
    private void createControls(Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.discount_receiver_view, this);

        lblValueEdit = (EditText)view.findViewById(R.id.value_edit);
        pnlValue = view.findViewById(R.id.value_panel);

        label2 = (TextView)view.findViewById(R.id.label2);
        lblValue = (TextView)view.findViewById(R.id.value);
        lblValue2 = (TextView)view.findViewById(R.id.value2);
        lblUnit = (TextView)view.findViewById(R.id.unit);

        disableSoftInputFromAppearing(lblValueEdit);
    }

    @Override
    public void insertText(String text) {
        if (resetOnChar) {
            if(!lblValueEdit.hasFocus())
                lblValueEdit.setText("");
            resetOnChar = false;
        }
        // A selection index can be -1 when there is none, so it is clamped to 0. The min/max
        // ordering handles a selection made backwards, so the text replaces the selected range or
        // is inserted at the caret.
        int start = Math.max(lblValueEdit.getSelectionStart(), 0);
        int end = Math.max(lblValueEdit.getSelectionEnd(), 0);
        lblValueEdit.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
        updateCurrentValue();
    }

    @Override
    public void clear() {
        lblValueEdit.setText("");
        updateCurrentValue();
    }

    @Override
    public void back() {
        int start = Math.max(lblValueEdit.getSelectionStart(), 0);
        int end = Math.max(lblValueEdit.getSelectionEnd(), 0);

        // With a plain caret, the range is widened one character to the left so the call acts like
        // backspace, and at position 0 nothing is removed. With a selection, only the selected
        // text is removed.
        if (start == end && start > 0)
            start--;

        lblValueEdit.getText().replace(Math.min(start, end), Math.max(start, end), "", 0, 0);

        updateCurrentValue();
    }

    @Override
    public void increment() {
        // Incrementing stops once the value reaches 1,000,000,000.
        if(_currentValue != null && _currentValue.moreOrEqualThan(1000000000))
            return;

        // An empty field steps to 1; otherwise the value grows by one, e.g. 4.5 becomes 5.5.
        SfaDecimal newValue = _currentValue == null ?
                SfaDecimal.ONE :
                _currentValue.add(1);
        // checkTheBorders has already shown the toast here. The value is clamped to the max when
        // allowed, or else the current value is kept and the parent is not notified.
        if(!checkTheBorders(newValue)){
            if(_setValueToMaxIfHigher)
                newValue = _maxValue;
            else
                return;
        }
        _currentValue = newValue;
        lblValueEdit.setText(String.valueOf(_currentValue));
        // The caret is moved to the end so that further keypad digits append.
        lblValueEdit.setSelection(lblValueEdit.getText().toString().length());
        notifyParentAboutChangedValue();
    }

    @Override
    public void decrement() {
        if(_currentValue == null)
            return;

        SfaDecimal newValue;
        // A value equal to ONE becomes empty rather than 0. A null value always passes
        // checkTheBorders.
        if (_currentValue.equals(SfaDecimal.ONE))
            newValue = null;
        else
            newValue = _currentValue.subtract(1);

        if(!checkTheBorders(newValue)){
            if(_setValueToMinIfLower)
                newValue = _minValue;
            else
                return;
        }
        _currentValue = newValue;
        if(_currentValue == null)
            lblValueEdit.setText("");
        else {
            lblValueEdit.setText(String.valueOf(_currentValue));
            lblValueEdit.setSelection(lblValueEdit.getText().toString().length());
        }
        notifyParentAboutChangedValue();
    }

    /**
     * Returns true for null, when no limits are set, or when the value lies in the inclusive
     * range; a value equal to min or max passes. Otherwise it toasts the violated limit, formatted
     * with the rounding digits and followed by " %" or the currency, and returns false.
     */
    private boolean checkTheBorders(SfaDecimal newValue) {
        if(newValue == null)
            return true;
        if(_minValue == null && _maxValue == null)
            return true;
        if(_minValue != null && _minValue.moreThan(newValue)){
            ScreenUtils.showToast(getContext(), getContext().getString(R.string.value_cant_be_lower_then) + TextUtils.formatDecimal(_minValue, _roundToPrecisisions, true) + (!_isPercent ? SettingCore.getDefaultCurrencyWithLeadingSpace() : " %"));
            return false;
        }
        if(_maxValue != null && _maxValue.lessThan(newValue)){
            ScreenUtils.showToast(getContext(), getContext().getString(R.string.value_cant_be_higher_then) + TextUtils.formatDecimal(_maxValue, _roundToPrecisisions, true) + (!_isPercent ? SettingCore.getDefaultCurrencyWithLeadingSpace() : " %"));
            return false;
        }
        return true;
    }

    @Override
    public void activate() {
        lblValueEdit.setVisibility(View.VISIBLE);
        lblValueEdit.setSelection(lblValueEdit.getText().toString().length());
        lblValue.setVisibility(View.GONE);

        if (!active) {
            resetOnChar = true;
        }
        active = true;
    }

    @Override
    public void deactivate() {
        lblValueEdit.setVisibility(View.GONE);
        lblValue.setVisibility(View.VISIBLE);

        if(_isPercent){
            lblValue.setText(_currentValue != null ? TextUtils.formatDecimal(_currentValue, _roundToPrecisisions, true) : "");
            lblUnit.setText(" %");
        } else {
            lblValue.setText(_currentValue == null ? "" : TextUtils.formatDecimal(_currentValue, _roundToPrecisisions, true));
            lblUnit.setText(_currentValue != null ? SettingCore.getDefaultCurrencyWithLeadingSpace() : "");
        }
        // The edit text is refilled with the rounded value so the next activation edits that form.
        // With a null value, the old text is left in place.
        if(_currentValue != null)
            lblValueEdit.setText(TextUtils.formatDecimal(_currentValue, _roundToPrecisisions, false));

        active = false;
    }

    private void updateCurrentValue() {
        String value = lblValueEdit.getText().toString();
        SfaDecimal newValue = null;
        if (!android.text.TextUtils.isEmpty(value)) {
            try {
                // The decimal comma is accepted by turning it into a dot, e.g. "12,5" parses as
                // 12.5.
                if(value.contains(","))
                    value = value.replace(',', '.');
                newValue = new SfaDecimal(value);
                lblValueEdit.setError(null);
            } catch (NumberFormatException e) {
                // Unparseable text keeps the previous _currentValue, and the parent is not
                // notified.
                lblValueEdit.setError(SfaApp.getContext().getString(R.string.not_decimal_error));
                return;
            }
        }
        // Out-of-range input is clamped when the matching flag allows it, e.g. with max 100 and
        // clamping on, typed "150" is rewritten to 100, and 100 is reported. Otherwise the text
        // reverts to the previous value and nothing is reported.
        if(!checkTheBorders(newValue)){
            if(_setValueToMinIfLower && _minValue != null && _minValue.moreThan(newValue)) {
                newValue = _minValue;
                lblValueEdit.setText(String.valueOf(newValue));
                lblValueEdit.setSelection(lblValueEdit.getText().toString().length());
            }
            else if(_setValueToMaxIfHigher && _maxValue != null && newValue.moreThan(_maxValue)){
                newValue = _maxValue;
                lblValueEdit.setText(String.valueOf(newValue));
                lblValueEdit.setSelection(lblValueEdit.getText().toString().length());
            }
            else{
                lblValueEdit.setText(_currentValue == null ? "" : String.valueOf(_currentValue));
                lblValueEdit.setSelection(lblValueEdit.getText().toString().length());
                return;
            }
        }
        _currentValue = newValue;
        if (newValue != null) {
            // The stored value takes the rounding scale, e.g. with 2 digits typed "12.345" is kept
            // with scale 2, while the text field still shows what was typed.
            SfaDecimal formatted = newValue.setScale(_roundToPrecisisions);
            if (formatted != _currentValue)
                _currentValue = formatted;
        }
        notifyParentAboutChangedValue();
    }

    /**
     * Delivers a pending debounced notification at once, so the last edit still reaches the parent
     * when the screen goes away.
     */
    public void onParentDestroy(){
        if(_timer != null) {
            _timer.cancel();
            executeNotifyingParent();
        }
    }

    /**
     * With an activity, each change cancels the pending timer and starts a new 300 ms one, then
     * delivers on the UI thread, so quickly typing "1", "2", "5" yields one valueChanged with 125.
     * Without an activity, it notifies synchronously.
     */
    private void notifyParentAboutChangedValue(){
        if(_timer != null)
            _timer.cancel();
        if(_activity != null) {
            _timer = new Timer();
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            executeNotifyingParent();
                            _timer = null;
                        }
                    });
                }
            }, 300);
        }
        else
            executeNotifyingParent();
    }

    private void executeNotifyingParent(){
        if (_parent != null) {
            _parent.valueChanged(this, _currentValue);
        }
    }

    public void setParent(IInputProvider<ITEM> parent) {
        _parent = parent;
    }

    public void setLabels(String labels) {
        label2.setText(labels);
    }

    public void setLabels(int labels) {
        label2.setText(labels);
    }

    /**
     * This changes only later formatting and parsing; the current text is not reformatted.
     */
    public void setRoundToPrecisions(Integer rounds) {
        _roundToPrecisisions = rounds;
    }

    /**
     * Loads the value and limits without checking the value against them and without notifying the
     * parent. value2 appears as a parenthesised percent hint and is hidden when null, and the edit
     * field gets the plain String.valueOf form while the label gets formatted text.
     */
    public void setData(SfaDecimal value, SfaDecimal value2, boolean isPercent, SfaDecimal minValue, boolean setValueToMinIfLower, SfaDecimal maxValue, boolean setValueToMaxIfHigher) {
        _currentValue = value;
        _isPercent = isPercent;
        _minValue = minValue;
        _setValueToMinIfLower = setValueToMinIfLower;
        _maxValue = maxValue;
        _setValueToMaxIfHigher = setValueToMaxIfHigher;
        if(value2 == null)
            lblValue2.setVisibility(View.GONE);
        else {
            lblValue2.setVisibility(View.VISIBLE);
            lblValue2.setText("(" + TextUtils.formatDecimal(value2, _roundToPrecisisions, true) + " %)");
        }
        if(value == null){
            lblValue.setText("");
            lblUnit.setText("");
            lblValueEdit.setText("");
        } else if(_isPercent) {
            lblValue.setText(TextUtils.formatDecimal(value, _roundToPrecisisions, true));
            lblUnit.setText(" %");
            lblValueEdit.setText(String.valueOf(value));
        } else {
            lblValue.setText(TextUtils.formatDecimal(value, _roundToPrecisisions, true));
            lblUnit.setText(SettingCore.getDefaultCurrencyWithLeadingSpace());
            lblValueEdit.setText(String.valueOf(value));
        }
    }

    /**
     * A variant with no limits and no clamping.
     */
    public void setData(SfaDecimal value, SfaDecimal value2, boolean isPercent) {
        setData(value, value2, isPercent, null, false, null, false);
    }

    /**
     * The field still gets focus, caret and selection from touches while no soft keyboard opens,
     * so text comes in through insertText and the other keypad calls.
     */
    public static void disableSoftInputFromAppearing(final EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextIsSelectable(true);
        editText.setOnTouchListener((v, event) -> {
            int inputType = editText.getInputType(); // backup the input type
            editText.setInputType(InputType.TYPE_NULL); // disable soft input
            editText.onTouchEvent(event); // call native handler
            editText.setInputType(inputType); // restore input type
            return true; // consume touch event
        });
    }

    public void setActivity(Activity activity) {
        _activity = activity;
    }

    /**
     * Only dims or restores the text colours of the value, unit and hint. It does not touch the
     * active state used by activate and deactivate.
     */
    public void setActive(boolean isActive) {
        int color = isActive ? getResources().getColor(R.color.black) : getResources().getColor(R.color.gray);
        lblValue.setTextColor(color);
        lblUnit.setTextColor(color);
        lblValue2.setTextColor(color);
    }
}

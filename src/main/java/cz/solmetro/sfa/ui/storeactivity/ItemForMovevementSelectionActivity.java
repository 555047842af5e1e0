/*
 * Lets the user pick store items and amounts for one movement reason, then saves and proceeds the
 * movement. The reason is loaded from the intent, and createMovement gives a working movement.
 * updateList lists one working item for each store item that loadStoreItems returns. These items
 * are kept in _itemsByStoreItem, so entered amounts outlive filter changes. editAmount and
 * setAmount store amounts and relist; confirm gathers every positive amount, even for items the
 * filter now hides, and createAndProceed builds and saves a fresh movement from them. Amounts and
 * the custom filter survive recreation through saved state.
 */
package cz.solmetro.sfa.ui.storeactivity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuMovementReason;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.filters.SkuSortingMode;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Moves items out of the user's personal store by the movement reason passed in EXTRA_REASON_UID
 * (a string), e.g. a return to the central store. The store items of the reason's purpose that the
 * ItemForMovementCustomFilter selects are listed; a tap sets the amount to move. Confirming
 * creates the movement with the items of a positive amount, sends it (the source store is
 * reduced) and proceeds it; a movement to a central store stays ongoing until the central store
 * takes it over.
 */
public class ItemForMovevementSelectionActivity extends FragmentActivityBase implements IMasterContainer {

    /**
     * Holds the string form of the reason's UUID, which onResolveFields parses with
     * UUID.fromString.
     */
    public static final String EXTRA_REASON_UID = "cz.solmetro.sfademo.ui.storeactivity.ItemForMovevementSelectionActivity.ReasonUid";

    private static final String STATE_AMOUNTS = "cz.solmetro.sfa.ui.storeactivity.ItemForMovevementSelectionActivity.Amounts";
    private static final String STATE_FILTER = "cz.solmetro.sfa.ui.storeactivity.ItemForMovevementSelectionActivity.Filter";
    private static final int MENU_ITEM_FILTER = 1;

    private SkuMovementReason _reason;
    /**
     * Working movement, never saved: one item for each listed store item, holding the amount the
     * user entered.
     */
    private SkuMovement _movement;
    /**
     * Working items keyed by store item id and created lazily by getItem. Insertion order sets the
     * order of confirm's summary and of the saved movement's items.
     */
    private final Map<UUID, SkuMovementItem> _itemsByStoreItem = new LinkedHashMap<>();
    /**
     * The custom filter, handed to the filter fragment through setFilter and read by
     * loadStoreItems and updateList.
     */
    private ItemForMovementCustomFilter _filter;
    /**
     * True on large layouts, where the list and the filter stay side by side; otherwise the two
     * panels swap.
     */
    private boolean _twoPanes;

    private ListView list;
    private EditText description;
    private View leftPanel;
    private View rightPanel;
    private SimpleAdapter<SkuMovementItem> _adapter;

    @Override
    protected void onResolveFields() {
        super.onResolveFields();
        String reasonId = getIntent().getStringExtra(EXTRA_REASON_UID);
        // The reason must load, because onConfigureView reads its name and createMovement uses it
        // without null checks.
        _reason = getDao(SkuMovementReason.class).load(UUID.fromString(reasonId));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sales_items_for_movement_activity;
    }

    @Override
    protected void onConfigureView(Bundle savedInstanceState) {
        super.onConfigureView(savedInstanceState);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(_reason.getName());
        }

        list = findViewById(R.id.list);
        description = findViewById(R.id.description);
        leftPanel = findViewById(R.id.left_inner_panel);
        rightPanel = findViewById(R.id.right_panel);
        _twoPanes = getResources().getBoolean(R.bool.large_layout);
        rightPanel.setVisibility(_twoPanes ? View.VISIBLE : View.GONE);

        // The filter is restored before the list is first built, because loadStoreItems reads it.
        _filter = savedInstanceState != null && savedInstanceState.containsKey(STATE_FILTER)
                ? (ItemForMovementCustomFilter) savedInstanceState.getParcelable(STATE_FILTER)
                : new ItemForMovementCustomFilter();

        // The movement is created again on every start; only the amounts come back from saved
        // state, not the movement itself.
        _movement = createMovement(_reason);
        _adapter = new SimpleAdapter<>(new ItemsForMovementListItemControl(_movement));
        list.setAdapter(_adapter);
        list.setOnItemClickListener((parent, view, position, id) -> editAmount(_adapter.getItem(position)));

        // Restoring before updateList means the first list already shows the entered amounts and
        // applies the ShowIncluded test to them.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_AMOUNTS)) {
            restoreAmounts(savedInstanceState.getBundle(STATE_AMOUNTS));
        }

        findViewById(R.id.confirm).setOnClickListener(v -> confirm());

        // On large layouts the filter panel opens at first start; after recreation its fragment
        // returns through the fragment manager.
        if (_twoPanes && savedInstanceState == null) {
            showFilter();
        }

        updateList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle amounts = new Bundle();
        for (Map.Entry<UUID, SkuMovementItem> entry : _itemsByStoreItem.entrySet()) {
            // Only positive amounts are saved. For example, items A at 2 and B at 0 save a bundle
            // holding A alone, and B is recreated at zero when it is listed again.
            if (entry.getValue().getAmount().moreThan(SfaDecimal.ZERO)) {
                amounts.putString(entry.getKey().toString(), entry.getValue().getAmount().toString());
            }
        }
        outState.putBundle(STATE_AMOUNTS, amounts);
        outState.putParcelable(STATE_FILTER, _filter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ITEM_FILTER, 1, R.string.filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_FILTER) {
            showFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // On small layouts Back first returns from the filter to the list.
        if (!_twoPanes && rightPanel.getVisibility() == View.VISIBLE) {
            rightPanel.setVisibility(View.GONE);
            leftPanel.setVisibility(View.VISIBLE);
            return;
        }
        // Leaving this way always reports RESULT_CANCELED; only a confirmed movement sets
        // RESULT_OK.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * A new movement of the reason: from the personal store to the reason's predefined store, the
     * first central store or the personal store, as the reason's target type says.
     */
    static SkuMovement createMovement(SkuMovementReason reason) {
        SkuMovement movement = SkuMovement.createInstance(reason);
        // Fills only what SkuMovement.createInstance left null.
        if (movement.getSourceStore() == null) {
            movement.setSourceStore(SkuStore.getUserStore(User.getCurrentId()));
        }
        if (movement.getTargetStore() == null) {
            if (reason.getPredefinedTargetStoreId() != null) {
                movement.setTargetStoreId(reason.getPredefinedTargetStoreId());
            } else if (CatalogContainer.SkuStoreTypes.CENTRAL.equals(reason.getTargetStoreTypeId())) {
                movement.setTargetStore(SkuStore.getFirstCentralStore());
            }
        }
        return movement;
    }

    /**
     * Store items of the movement's source store and purpose that the custom filter selects, in the
     * filter's order.
     */
    List<SkuStoreItem> loadStoreItems() {
        SkuStoreItemFilter filter = new SkuStoreItemFilter();
        filter.SkuStoreId = _movement.getSourceStoreId();
        filter.PurposeId = _movement.getPurposeId();
        filter.State = EntityState.Active;
        filter.Name = _filter.Name;
        filter.Code = _filter.Code;
        filter.SerialNumber = _filter.SerialNumber;
        filter.InventoryNumber = _filter.InventoryNumber;
        filter.IsParticularItem = _filter.IsParticular;
        filter.IsOnStore = _filter.onStock;
        filter.LevelId = _filter.levelUid;
        filter.CategoryId = _filter.categoryUid;
        filter.BrandId = _filter.brandUid;
        filter.EntityTagIds = _filter.entityTagIds;

        List<SkuStoreItem> items = getDao(SkuStoreItem.class).getByFilter(filter);

        // When no sorting is set, the list is sorted by name.
        final SkuSortingMode sorting = _filter.sorting == null ? SkuSortingMode.NAME : _filter.sorting;
        Collections.sort(items, (a, b) -> {
            switch (sorting) {
                case CODE:
                    return a.getSku().getCode().compareToIgnoreCase(b.getSku().getCode());
                case POSITION:
                    // Positions are compared as doubles, and equal positions fall back to a
                    // case-insensitive name order. For example, two SKUs at position 5 order
                    // "Alpha" before "beta".
                    int byPosition = Double.compare(a.getSku().getPosition().doubleValue(), b.getSku().getPosition().doubleValue());
                    return byPosition != 0 ? byPosition : a.getSku().getName().compareToIgnoreCase(b.getSku().getName());
                default:
                    return a.getSku().getName().compareToIgnoreCase(b.getSku().getName());
            }
        });
        return items;
    }

    private void updateList() {
        List<SkuMovementItem> rows = new ArrayList<>();
        for (SkuStoreItem storeItem : loadStoreItems()) {
            SkuMovementItem item = getItem(storeItem);
            // ShowIncluded true lists only items with an amount to move, false only the others.
            boolean included = item.getAmount().moreThan(SfaDecimal.ZERO);
            if (_filter.ShowIncluded == null || _filter.ShowIncluded == included) {
                rows.add(item);
            }
        }
        _adapter.setItems(rows);
    }

    private SkuMovementItem getItem(SkuStoreItem storeItem) {
        // Keyed by store item id, so each store item gets exactly one working item, created on
        // first listing or restore and reused afterwards.
        SkuMovementItem item = _itemsByStoreItem.get(storeItem.getId());
        if (item == null) {
            // Adds to the working movement, which is never saved; createAndProceed copies only the
            // chosen amounts.
            item = _movement.addItem(storeItem);
            // Starts at zero, so a new item counts as not included.
            item.setAmount(SfaDecimal.ZERO);
            _itemsByStoreItem.put(storeItem.getId(), item);
        }
        return item;
    }

    private void restoreAmounts(Bundle amounts) {
        for (String storeItemId : amounts.keySet()) {
            SkuStoreItem storeItem = getDao(SkuStoreItem.class).load(UUID.fromString(storeItemId));
            // A saved id whose store item no longer loads is skipped, and its amount is dropped.
            if (storeItem != null) {
                getItem(storeItem).setAmount(new SfaDecimal(amounts.getString(storeItemId)));
            }
        }
    }

    private void editAmount(final SkuMovementItem item) {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Shows the current amount without separators and selects all of it, so typing replaces
        // it.
        input.setText(TextUtils.formatDecimalWithoutSeparator(item.getAmount()));
        input.setSelectAllOnFocus(true);

        new AlertDialog.Builder(this)
                .setTitle(item.getSku().getName())
                .setMessage(R.string.amount)
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    try {
                        // A decimal comma is accepted, so "1,5" becomes "1.5"; empty text means
                        // zero.
                        String text = input.getText().toString().trim().replace(',', '.');
                        SfaDecimal amount = text.isEmpty() ? SfaDecimal.ZERO : new SfaDecimal(text);
                        setAmount(item, amount);
                    } catch (NumberFormatException e) {
                        ScreenUtils.showToast(this, getString(R.string.field_x_is_required, getString(R.string.amount)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Negative amounts count as zero; an amount over the available stock is refused unless moving
     * items that are not stored is allowed.
     */
    boolean setAmount(SkuMovementItem item, SfaDecimal amount) {
        if (amount.lessThan(SfaDecimal.ZERO)) {
            // For example, -3 becomes 0, which makes the item count as not included.
            amount = SfaDecimal.ZERO;
        }
        SkuStoreItem source = item.getSourceStoreItem();
        // The limit is the source item's actual amount as seen with this movement, and all three
        // conditions must hold to refuse. For example, 5 against an actual 3 is refused only when
        // getDefaultOnStock returns non-null.
        if (source != null && amount.moreThan(source.getActualAmount(_movement))
                && ItemForMovementCustomFilter.getDefaultOnStock() != null) {
            ScreenUtils.showToast(this, R.string.sales_amount_over_stock);
            return false;
        }
        item.setAmount(amount);
        // Relisting applies ShowIncluded again, so an item set to zero drops out of a list that
        // shows only included items.
        updateList();
        return true;
    }

    private void confirm() {
        final List<SkuMovementItem> chosen = new ArrayList<>();
        // Scans all working items rather than the shown rows, so amounts hidden by the filter are
        // still moved.
        for (SkuMovementItem item : _itemsByStoreItem.values()) {
            if (item.getAmount().moreThan(SfaDecimal.ZERO)) {
                chosen.add(item);
            }
        }
        if (chosen.isEmpty()) {
            ScreenUtils.showToast(this, R.string.sales_no_items_to_move);
            return;
        }

        // Adds one line per chosen item, with its name and its amount formatted by
        // TextUtils.formatDecimal.
        StringBuilder summary = new StringBuilder();
        for (SkuMovementItem item : chosen) {
            summary.append("\n").append(item.getSku().getName()).append(": ").append(TextUtils.formatDecimal(item.getAmount()));
        }

        new AlertDialog.Builder(this)
                .setTitle(_reason.getName())
                .setMessage(getString(R.string.sales_move_items_question, summary.toString()))
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    try {
                        // Any failure while saving or proceeding is logged and shown, and the
                        // screen stays open with its amounts.
                        createAndProceed(chosen, description.getText().toString());
                        setResult(RESULT_OK);
                        finish();
                    } catch (Exception e) {
                        LogMessage.logException(e);
                        ScreenUtils.showToast(this, getString(R.string.unknown_error, e.getMessage()));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Saves a movement of the reason holding the chosen items, sends it and proceeds it.
     */
    SkuMovement createAndProceed(List<SkuMovementItem> chosen, String text) throws Exception {
        // Builds a fresh movement, so the working one with its zero-amount items is never saved.
        SkuMovement movement = createMovement(_reason);
        movement.setDescription(text);
        for (SkuMovementItem item : chosen) {
            // Items are rebuilt from their source store items and given the chosen amounts.
            movement.addItem(item.getSourceStoreItem()).setAmount(item.getAmount());
        }

        // The movement is saved before its items, and both are saved before the movement is sent
        // and proceeded with the current time.
        getDao(SkuMovement.class).save(movement);
        movement.getItems().save();

        movement.sendMovementToTarget();
        movement.finishAndProceedMovement(new Date());
        movement.preventUploadOfInvalidItems();
        return movement;
    }

    /**
     * Replaces whatever fragment the right panel holds with one that edits the current filter
     * object.
     */
    private void showFilter() {
        ItemForMovementFilterFragment filterFragment = new ItemForMovementFilterFragment();
        filterFragment.setFilter(_filter);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.right_panel, filterFragment)
                .commit();

        // On small layouts the list is hidden while the filter shows, and onBackPressed reverses
        // this.
        if (!_twoPanes) {
            leftPanel.setVisibility(View.GONE);
            rightPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void filter(Object filter) {
        // The reported filter replaces the current one and the list is rebuilt at once, keeping
        // the entered amounts.
        _filter = (ItemForMovementCustomFilter) filter;
        updateList();
    }

    @Override
    public void resetFilter() {
        // Resets the existing object instead of replacing it, unlike filter.
        _filter.reset();
        updateList();
    }

    @Override
    public void onItemSelected(UUID id) {
    }

    @Override
    public void refreshItem(UUID id) {
        // Relists everything, whatever the id.
        updateList();
    }

    @Override
    public IMasterFragment getLoadedSection() {
        return null;
    }

    @Override
    public Object getFragmentObject(Class<? extends Fragment> fragmentClass) {
        return null;
    }

    @Override
    public void setFragmentObject(Class<? extends Fragment> fragmentClass, Object value) {
    }
}

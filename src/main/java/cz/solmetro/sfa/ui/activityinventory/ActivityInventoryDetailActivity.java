/*
 * Shows one activity inventory under a toolbar and hosts its item list fragment. The inventory is
 * loaded again from the DAO each time it is needed, so the title, the menu visibility and the
 * validity check always see the stored state rather than a cached copy. getActivityInventory
 * depends on _activityInventoryId, which onResolveFields sets from the intent. Confirming goes
 * from the validity check to a yes/no dialog, then to finishInventory inside one database
 * transaction. RESULT_OK is set and the activity closes only when that transaction returns without
 * throwing.
 */
package cz.solmetro.sfa.ui.activityinventory;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.ActivityInventoryItem;
import cz.solmetro.sfa.entities.ActivityInventoryState;

import java.util.UUID;

/**
 * Counting of one activity inventory: the list of its items (ActivityInventoryItemListFragment),
 * adding a SKU (ActivityInventorySkuActivity) and confirming. Confirming needs every item counted
 * (ActivityInventory.isValid); it books the differences as compensating movements and finishes the
 * inventory. The id comes as a string in EXTRA_ACTIVITY_INVENTORY_ID.
 */
public class ActivityInventoryDetailActivity extends FragmentActivityBase implements IActivityInventoryProvider {

    /**
     * The value must be the inventory UUID as text; UUID.fromString throws on a null or malformed
     * value, so the activity cannot start without a valid id.
     */
    public static final String EXTRA_ACTIVITY_INVENTORY_ID = "cz.solmetro.sfa.ui.activityinventory.ActivityInventoryDetailActivity.ActivityInventoryId";

    /**
     * Menu ids exist only to tell the two actions apart in onOptionsItemSelected.
     */
    private static final int MENU_ITEM_ADD_SKU = 1;
    private static final int MENU_ITEM_CONFIRM = 2;
    /**
     * Request code for the SKU screen started from the add-SKU action.
     */
    private static final int REQUEST_CODE_ADD_SKU = 1;

    private UUID _activityInventoryId;

    @Override
    protected void onResolveFields() {
        super.onResolveFields();
        // Parsed once and reused by every load, by the add-SKU intent and by confirmation.
        _activityInventoryId = UUID.fromString(getIntent().getStringExtra(EXTRA_ACTIVITY_INVENTORY_ID));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.article_activity_base;
    }

    @Override
    protected void onConfigureView(Bundle savedInstanceState) {
        super.onConfigureView(savedInstanceState);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title is the inventory name, read when the view is configured.
            getSupportActionBar().setTitle(getActivityInventory().getName());
        }

        // After recreation the fragment manager restores the list fragment itself, so replacing it
        // again would only discard that restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.pnlContainer, ActivityInventoryItemListFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public ActivityInventory getActivityInventory() {
        // Every call is a fresh database read, never a cached object, so each check sees saved
        // changes.
        return getDao(ActivityInventory.class).load(_activityInventoryId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ITEM_ADD_SKU, 1, R.string.sales_add_sku).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, MENU_ITEM_CONFIRM, 2, R.string.sales_confirm_inventory).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A finished inventory is read only.
        boolean editable = !ActivityInventoryState.FINISHED.equals(getActivityInventory().getState());
        // Both items are always present here because onCreateOptionsMenu added them under these
        // ids.
        menu.findItem(MENU_ITEM_ADD_SKU).setVisible(editable);
        menu.findItem(MENU_ITEM_CONFIRM).setVisible(editable);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_ADD_SKU) {
            Intent intent = new Intent(this, ActivityInventorySkuActivity.class);
            // The id goes to the SKU screen as a Serializable UUID, not as the string form this
            // activity receives.
            intent.putExtra(ActivityInventorySkuActivity.SELECTED_ACTIVITY_INVENTORY_ID_ARGUMENT, _activityInventoryId);
            startActivityForResult(intent, REQUEST_CODE_ADD_SKU);
            return true;
        }
        if (item.getItemId() == MENU_ITEM_CONFIRM) {
            confirm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void confirm() {
        // An invalid inventory gets a toast and no dialog, so finishInventory never runs on it.
        if (!getActivityInventory().isValid()) {
            ScreenUtils.showToast(this, R.string.sales_inventory_not_valid);
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.sales_confirm_inventory)
                .setMessage(R.string.sales_confirm_inventory_question)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    try {
                        // Movements and the state change are stored together or not at all.
                        DbAdapter.getInstance().getDb().doTransaction(() -> {
                            // The inventory is reloaded inside the transaction, so the movements
                            // are built from what is stored when the user confirms.
                            finishInventory(getActivityInventory());
                            return null;
                        });
                        // Reached only when the transaction did not throw.
                        setResult(RESULT_OK);
                        finish();
                    } catch (Exception e) {
                        // On failure the exception is logged, its message is shown, and the
                        // activity stays open for another try.
                        LogMessage.logException(e);
                        ScreenUtils.showToast(this, getString(R.string.unknown_error, e.getMessage()));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Books the differences between counted and stored amounts, counts the items counted and
     * those that differ, and marks the inventory finished.
     */
    static void finishInventory(ActivityInventory inventory) {
        // Movements are created before the items are counted, on the same object that is saved at
        // the end. Example: items counted 5 against stored 5, counted 3 against stored 4, and one
        // not counted give verified 2 and discrepancies 1.
        inventory.createCompensatingMovements();
        int verified = 0, discrepancies = 0;
        for (ActivityInventoryItem item : inventory.getItems()) {
            // A null inventory amount means the item was not counted, so it adds to neither count.
            if (item.getInventoryAmount() == null) continue;
            verified++;
            // Compared with equals, so a null stored amount against a counted amount counts as a
            // difference.
            if (!item.getInventoryAmount().equals(item.getStoreAmount())) discrepancies++;
        }
        inventory.setVerifiedItemsCount(verified);
        inventory.setDiscrepancyItemsCount(discrepancies);
        inventory.setState(ActivityInventoryState.FINISHED);
        // Saving last stores the counts and the FINISHED state together; after that
        // onPrepareOptionsMenu hides both actions.
        inventory.save();
    }
}

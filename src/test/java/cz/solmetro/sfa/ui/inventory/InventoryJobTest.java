/*
 * Runs a van inventory inside a visit from start to finish. The test starts the visit, opens the
 * inventory screen and waits out its start delay. The create button then gives the counting
 * screen's Intent, which is captured. Counts are written straight onto the stored items: dark
 * chocolate is set 3 below its stored amount, and every other item matches. The captured Intent
 * then opens the counting screen, where the finish menu item and the confirmation dialog close the
 * inventory. Finally the test reads back the inventory state, its counters, the accordance filter
 * and the booked stock movement.
 */
package cz.solmetro.sfa.ui.inventory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.ActivityInventoryItem;
import cz.solmetro.sfa.entities.ActivityInventoryState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.InventoryDiscrepancyReason;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.filters.ActivityInventoryFilter;
import cz.solmetro.sfa.filters.SkuMovementItemFilter;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;
import cz.solmetro.sfa.ui.activityinventory.ActivityInventoryDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/**
 * Inventory of the van in a visit: starting it lists the van's store items with their stored
 * amounts; confirming the counts finishes it, counts the items counted and those that differ, and
 * books the shortage as a movement out of the van with the inventory shortage reason.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InventoryJobTest {

    static final UUID SALES_VISIT_C004 = UUID.fromString("9cc14619-8758-50d0-a7da-9e493595a64b");
    static final UUID VAN_INVENTORY = UUID.fromString("fba4ce15-62b2-5d18-82f4-1c8a83bd1efe");
    static final UUID DARK_CHOCOLATE = UUID.fromString("b137fcc9-2f29-5da0-ba03-2e9b51c4ee25"); // 30 in the van for sale
    static final UUID FOR_SALE = UUID.fromString("5d94d2fd-6bbd-46bb-9c93-7b7f9ce3b846");
    static final UUID SHORTAGE = UUID.fromString("50f24bc6-86d8-5a3d-91b9-7ab11a539103");
    static final UUID MISSING = UUID.fromString("7dacb2d7-b77f-5e73-8a2b-5a2eea7cfa3e");

    @Test
    public void countedShortageIsBookedOnTheVanStore() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(SALES_VISIT_C004);
            // Realization is started before any screen opens, so the visit is in progress when the
            // inventory screen is bound to it.
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), InventoryDetailActivity.class)
                    .putExtra(InventoryDetailActivity.EXTRA_INVENTORY_ID, VAN_INVENTORY.toString())
                    .putExtra(InventoryDetailActivity.EXTRA_ACTIVITY_ID, visit.getId().toString());
            ActivityController<InventoryDetailActivity> detail = Robolectric.buildActivity(InventoryDetailActivity.class, intent).setup();
            // the screen ignores taps within five seconds of its start
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // The create button starts the counting activity rather than changing this screen, so
            // its Intent is read from the shadow.
            detail.get().findViewById(R.id.createFab).performClick();
            Ui.idle();
            Intent counting = shadowOf(detail.get()).getNextStartedActivity();
            // The first screen is torn down before the counting screen is built from the captured
            // Intent, which carries the new inventory's id.
            detail.pause().stop().destroy();

            ActivityInventory inventory = SfaApp.getInstance().getDao(ActivityInventory.class).load(
                    UUID.fromString(counting.getStringExtra(ActivityInventoryDetailActivity.EXTRA_ACTIVITY_INVENTORY_ID)));
            // Every item gets a count and is saved, so the counting screen later loads complete
            // stored values.
            for (ActivityInventoryItem item : inventory.getItems()) {
                if (DARK_CHOCOLATE.equals(item.getSkuId()) && FOR_SALE.equals(item.getPurposeId())) {
                    // Checks the precondition that the van holds 30 before counting. Counting 27
                    // leaves a difference of 30 - 27 = 3, which is given the MISSING reason.
                    assertEquals(0, new SfaDecimal(30).compareTo(item.getStoreAmount()));
                    item.setInventoryAmount(new SfaDecimal(27));
                    item.setDiscrepancyReason(SfaApp.getInstance().getDao(InventoryDiscrepancyReason.class).load(MISSING));
                } else {
                    // A count equal to the stored amount gives no difference, so only the
                    // chocolate line can count as a discrepancy.
                    item.setInventoryAmount(item.getStoreAmount());
                }
                item.save();
            }

            ActivityController<ActivityInventoryDetailActivity> controller =
                    Robolectric.buildActivity(ActivityInventoryDetailActivity.class, counting).setup();
            Ui.idle();
            // Clicks the menu item with id 2, then confirms with the positive button of the dialog
            // it opens.
            shadowOf(controller.get()).clickMenuItem(2);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.idle();
            controller.pause().stop().destroy();

            // Reloaded by id, so the assertions check what was stored when the inventory finished.
            ActivityInventory finished = SfaApp.getInstance().getDao(ActivityInventory.class).load(inventory.getId());
            assertEquals(ActivityInventoryState.FINISHED, finished.getState());
            // every item was counted, one differs from the store
            assertEquals(inventory.getItems().size(), finished.getVerifiedItemsCount());
            assertEquals(1, finished.getDiscrepancyItemsCount());
            // the accordance filter tells it from a check without differences
            ActivityInventoryFilter accordance = new ActivityInventoryFilter();
            // The filter is narrowed to this inventory by uid, so the counts of 0 and 1 depend
            // only on its accordance flag.
            accordance.uid = inventory.getId();
            accordance.accordance = true;
            assertEquals(0, SfaApp.getInstance().getDao(ActivityInventory.class).getByFilter(accordance).size());
            accordance.accordance = false;
            assertEquals(1, SfaApp.getInstance().getDao(ActivityInventory.class).getByFilter(accordance).size());
            SkuMovementItemFilter filter = new SkuMovementItemFilter();
            // The movement filter is set only by SKU, so exactly one match means the shortage was
            // booked once and nothing else moved this SKU.
            filter.SkuId = DARK_CHOCOLATE;
            List<SkuMovementItem> shortage = SfaApp.getInstance().getDao(SkuMovementItem.class).getByFilter(filter);
            assertEquals(1, shortage.size());
            // The booked amount is the counted difference, 30 - 27 = 3.
            assertEquals(0, new SfaDecimal(3).compareTo(shortage.get(0).getAmount()));
            // The movement carries SHORTAGE as its reason, not the MISSING reason that was set on
            // the counted item.
            assertEquals(SHORTAGE, shortage.get(0).getSkuMovement().getReasonId());
        }
    }
}

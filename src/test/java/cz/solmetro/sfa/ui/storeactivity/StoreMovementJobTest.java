/*
 * Moves goods between the van and other stores, starting from StandInSync.complete(). The first
 * test unloads 5 of the van's dark chocolate to the central store. It checks that the store item
 * drops from 30 to 25, then runs a differential sync and looks for the movement among the server's
 * SkuMovement rows. The other two tests load two pieces of the van's water through
 * MaterialLoadingSelectionActivity and its item picker. One of them recreates the picker first.
 * Screens started by another screen are built from the captured intent, and results are passed
 * back by hand.
 */
package cz.solmetro.sfa.ui.storeactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.ui.vanselling.store.ItemForMaterialLoadingAdapter;
import cz.solmetro.sfa.ui.vanselling.store.ItemForMaterialLoadingSkuActivity;
import cz.solmetro.sfa.ui.vanselling.store.MaterialLoadingSelectionActivity;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.UUID;

/**
 * Unloading goods from the van to the central store: the amount typed for a store item is moved,
 * the van's stock drops by it and the next sync uploads the movement.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreMovementJobTest {

    /**
     * Reason ids from the synced data. The unload reason is put into the selection intent and
     * later matched against the ReasonId of the uploaded row.
     */
    static final String UNLOAD_TO_CENTRAL = "d446cd5e-a7af-4a26-be36-a25f63e85f16";
    static final UUID VAN_DARK_CHOCOLATE = UUID.fromString("885580ba-481a-5293-b1d0-4b50a3c88157"); // 30 for sale
    static final String LOAD_INTO_VAN = "8abf544d-0f1b-5cd4-8984-d4848aaa20a0";
    static final UUID VAN_MINERAL_WATER = UUID.fromString("12b78fc1-f45e-548f-b213-1b76d4054641"); // 48 for sale

    @Test
    public void movedAmountLeavesTheVanStoreAndIsUploaded() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemForMovevementSelectionActivity.class)
                    .putExtra(ItemForMovevementSelectionActivity.EXTRA_REASON_UID, UNLOAD_TO_CENTRAL);
            ActivityController<ItemForMovevementSelectionActivity> controller =
                    Robolectric.buildActivity(ItemForMovevementSelectionActivity.class, intent).setup();
            ListView list = controller.get().findViewById(R.id.list);
            // The row is matched by its source store item id, which is the van's store item and
            // the one reloaded below.
            Ui.clickRow(list, Ui.rowOf(list, item -> ((SkuMovementItem) item).getSourceStoreItem().getId().equals(VAN_DARK_CHOCOLATE)));
            AlertDialog amount = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) shadowOf(amount).getView()).setText("5");
            amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.idle();

            controller.get().findViewById(R.id.confirm).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.idle();
            controller.pause().stop().destroy();

            // The store item is loaded again from the DAO, so the check reads the stored amount.
            SkuStoreItem van = SfaApp.getInstance().getDao(SkuStoreItem.class).load(VAN_DARK_CHOCOLATE);
            // 30 for sale minus the 5 moved leaves 25. compareTo returning 0 checks that the
            // values are equal.
            assertEquals(0, new SfaDecimal(25).compareTo(van.getAmount()));

            standIn.run(SynchronizationMode.SyncDifferential);
            Map<String, Object> uploaded = null;
            // String.valueOf turns a missing ReasonId into "null" instead of throwing. The
            // comparison ignores letter case, and the last matching row is kept.
            for (Map<String, Object> row : standIn.server.store().rows("SkuMovement")) {
                if (UNLOAD_TO_CENTRAL.equalsIgnoreCase(String.valueOf(row.get("ReasonId")))) {
                    uploaded = row;
                }
            }
            assertNotNull("the movement reached the server", uploaded);
        }
    }

    /** Material loading (the store's menu item of a manual reason into the van): two pieces more in the van. */
    @Test
    public void loadedMaterialEntersTheVanStore() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            SkuStoreItem water = SfaApp.getInstance().getDao(SkuStoreItem.class).load(VAN_MINERAL_WATER);
            // The water is loaded before the change, and its old amount is compared with a fresh
            // load afterwards.
            loadTwoPiecesOf(water, false);
            // The new amount must be the old one plus 2; for example, 48 becomes 50.
            assertEquals(0, water.getAmount().add(new SfaDecimal(2)).compareTo(
                    SfaApp.getInstance().getDao(SkuStoreItem.class).load(VAN_MINERAL_WATER).getAmount()));
        }
    }

    /** The item picker recreated (the screen turned) still adds to the same loading. */
    @Test
    public void materialPickedAfterThePickerIsRecreatedEntersTheVanStore() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            SkuStoreItem water = SfaApp.getInstance().getDao(SkuStoreItem.class).load(VAN_MINERAL_WATER);
            loadTwoPiecesOf(water, true);
            assertEquals(0, water.getAmount().add(new SfaDecimal(2)).compareTo(
                    SfaApp.getInstance().getDao(SkuStoreItem.class).load(VAN_MINERAL_WATER).getAmount()));
        }
    }

    /** Loads two pieces of the van's water through the item picker, recreated first when asked, and confirms. */
    private static void loadTwoPiecesOf(SkuStoreItem water, boolean pickerTurned) throws InterruptedException {
        // The loading screen receives the reason for loading into the van as an extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialLoadingSelectionActivity.class)
                .putExtra(MaterialLoadingSelectionActivity.EXTRA_EMCO_SKU_MOVEMENT_REASON, LOAD_INTO_VAN);
        ActivityController<MaterialLoadingSelectionActivity> loading =
                Robolectric.buildActivity(MaterialLoadingSelectionActivity.class, intent).setup();
        loading.get().findViewById(R.id.add_sku).performClick();
        // The add button starts the picker; the captured intent is used both to build the picker
        // and to return its result.
        Intent pick = shadowOf(loading.get()).getNextStartedActivity();
        ActivityController<ItemForMaterialLoadingSkuActivity> skus =
                Robolectric.buildActivity(ItemForMaterialLoadingSkuActivity.class, pick).setup();
        if (pickerTurned) {
            // Recreates the picker before anything is chosen, as a screen turn would.
            skus.recreate();
        }
        ListView list = skus.get().findViewById(android.R.id.list);
        Ui.waitUntil(() -> list.getAdapter() != null);
        // The row is matched by SKU id, because picker rows are SKUs, not store items.
        Ui.clickRow(list, Ui.rowOf(list, item -> ((ItemForMaterialLoadingAdapter.AdapterItem) item).getSkuId().equals(water.getSkuId())));
        ViewGroup amount = skus.get().findViewById(R.id.dnpAmount);
        ((EditText) amount.getChildAt(1)).setText("2"); // typed into the amount picker
        skus.get().onBackPressed(); // from the amount back to the list
        // The second back closes the picker; its result intent is read on the next line.
        skus.get().onBackPressed();
        // Screens built apart are not linked, so the picker's result is handed to the loading
        // screen with the original request intent.
        shadowOf(loading.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(skus.get()).getResultIntent());
        skus.pause().stop().destroy();

        // The loading is confirmed through a dialog, and the queued work runs before the screen is
        // torn down.
        loading.get().findViewById(R.id.confirm).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        loading.pause().stop().destroy();
    }
}

/*
 * Follows a complaint through a visit. The realization screen is opened on the visit and the
 * drawer step titled "Reklamace" is picked. The floating button of the shown pager page and the
 * dialog's confirmation start the complaint editor, whose recorded intent gives the new
 * complaint's id. The editor then runs until its items list has an adapter, and the SKU screen for
 * the juice takes an amount. Each activity is destroyed before storage is read, and a differential
 * sync must put the complaint and its item into the server's store.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.CustomerComplaintItem;
import cz.solmetro.sfa.ui.activity.RealizationActivity;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

/**
 * A complaint in a visit: the complaint step's "+" (the page shown for the step picked in the drawer,
 * after the store POS issue step) makes a new complaint and opens its editor on its tabs, the amount
 * typed for a SKU makes the complaint item (price times amount) and the complaint's total, and the
 * next sync uploads both.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ComplaintJobTest {

    /**
     * Ids of a synced sales visit and of the SKU the complaint item is made for.
     */
    static final UUID SALES_VISIT_C004 = UUID.fromString("9cc14619-8758-50d0-a7da-9e493595a64b");
    static final UUID ORANGE_JUICE = UUID.fromString("25c29656-e852-5e93-ac9b-10cf48f2b01b");

    @Test
    public void complaintItemMakesTheTotalAndIsUploaded() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(SALES_VISIT_C004);
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));

            // the complaint step picked in the visit's drawer is the page shown, and its "+" asks for a new complaint
            ActivityController<RealizationActivity> host = Robolectric.buildActivity(RealizationActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), RealizationActivity.class).putExtra("id", visit.getId())).setup();
            Menu steps = ((NavigationView) host.get().findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < steps.size(); i++) {
                // Steps are matched by title text, and contentEquals compares it with whatever
                // CharSequence the menu holds; the loop goes on after a match.
                if ("Reklamace".contentEquals(steps.getItem(i).getTitle())) steps.performIdentifierAction(steps.getItem(i).getItemId(), 0);
            }
            Ui.idle();
            ViewPager pager = host.get().findViewById(R.id.pager);
            // The adapter's item at the current index is the page for the picked step, and it must
            // be a CustomerComplaintStep.
            Fragment shown = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            assertTrue(String.valueOf(shown), shown instanceof CustomerComplaintStep);
            shown.getView().findViewById(R.id.fab).performClick();
            Ui.idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.idle();
            // Robolectric records the started activity instead of launching it; the recorded
            // intent is reused to build the editor.
            Intent editor = shadowOf(host.get()).getNextStartedActivity();
            host.pause().stop().destroy();
            // The new complaint's id is read back from the editor's intent through ActivityIntent.
            UUID complaintId = new CustomerComplaintEditActivity.ActivityIntent(editor).customerComplaintId();

            // the editor opens on its tabs, with the complaint's (still empty) item list
            ActivityController<CustomerComplaintEditActivity> edit = Robolectric.buildActivity(CustomerComplaintEditActivity.class, editor).setup();
            Fragment tabs = edit.get().getSupportFragmentManager().findFragmentByTag("MainFragment");
            // Waits until the items fragment in pnlItems, a child of the "MainFragment" fragment,
            // has a list adapter, meaning its loader has delivered.
            Ui.waitUntil(() -> ((CustomerComplaintEditItemsFragment) tabs.getChildFragmentManager().findFragmentById(R.id.pnlItems)).getListAdapter() != null);
            edit.pause().stop().destroy();

            ActivityController<ComplaintSkuActivity> skus = Robolectric.buildActivity(ComplaintSkuActivity.class,
                    new ComplaintSkuIntent(host.get(), complaintId, ORANGE_JUICE).asIntent()).setup();
            Ui.idle();
            ((EditText) skus.get().findViewById(R.id.txtAmount)).setText("3");
            Ui.idle();
            skus.pause().stop().destroy();

            CustomerComplaint complaint = SfaApp.getInstance().getDao(CustomerComplaint.class).load(complaintId);
            List<CustomerComplaintItem> items = complaint.getItems();
            assertEquals(1, items.size());
            CustomerComplaintItem item = items.get(0);
            // A positive unit price keeps the next check from passing as zero times three equals
            // zero.
            assertTrue(item.getPricePerUnit().compareTo(SfaDecimal.ZERO) > 0);
            assertEquals(0, item.getPricePerUnit().multiply(new SfaDecimal(3)).compareTo(item.getTotalPrice()));
            // The complaint's total equals the item's total because it is the only item.
            assertEquals(0, item.getTotalPrice().compareTo(complaint.getTotalPrice()));

            // A differential sync must upload both the new complaint and its item.
            standIn.run(SynchronizationMode.SyncDifferential);
            assertNotNull("the complaint reached the server", standIn.server.store().findById("CustomerComplaint", complaintId.toString()));
            assertNotNull("its item too", standIn.server.store().findById("CustomerComplaintItem", item.getId().toString()));
        }
    }
}

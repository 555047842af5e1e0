/*
 * Covers POS material in two separate tests. The first test picks the POS step in a started
 * visit's drawer and clicks its "+", capturing the request it starts. It then saves an issue of
 * three posters on the detail screen and feeds a result back to the visit. It checks the step's
 * rows, the saved issue, and that a differential sync leaves the issue on the device. The second
 * test checks that the POS selection filter returns only the typed name when no lists are chosen.
 */
package cz.solmetro.sfa.ui.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.amber.ui.NumberPicker;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.PosIssue;
import cz.solmetro.sfa.entities.PosIssueCollection;
import cz.solmetro.sfa.entities.PosIssueReason;
import cz.solmetro.sfa.entities.PosIssueType;
import cz.solmetro.sfa.ui.activity.RealizationActivity;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.UUID;


/**
 * Issuing POS material in a visit: the detail screen saves the issue of the typed amount with the
 * chosen reason on a new POS record of the customer, which the visit's POS step then lists with the
 * issue; the sync keeps it back while the visit is in progress.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PosIssueJobTest {

    static final UUID SALES_VISIT_C004 = UUID.fromString("9cc14619-8758-50d0-a7da-9e493595a64b");
    static final UUID POSTER = UUID.fromString("d7b0f691-5e05-5c47-ad79-fb90990c83de");
    static final UUID HANDED_TO_CUSTOMER = UUID.fromString("9593b564-35d8-5361-ba45-d93816196b6a");

    @Test
    public void issuedMaterialIsSavedOnTheCustomerAndUploaded() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(SALES_VISIT_C004);
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));

            // the visit's POS step (picked in the drawer) asks for a POS to issue with its "+"
            ActivityController<RealizationActivity> realization = Robolectric.buildActivity(RealizationActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), RealizationActivity.class).putExtra("id", visit.getId())).setup();
            Menu steps = ((NavigationView) realization.get().findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < steps.size(); i++) {
                // Drawer titles are CharSequences, so they are compared with contentEquals. Every
                // item with that title is performed.
                if ("POS materiál".contentEquals(steps.getItem(i).getTitle())) steps.performIdentifierAction(steps.getItem(i).getItemId(), 0);
            }
            Ui.idle();
            ViewPager pager = realization.get().findViewById(R.id.pager);
            // After the drawer selection, the step shown is the pager's current item.
            PosIssueListFragment step = (PosIssueListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            step.getView().findViewById(R.id.fab).performClick();
            // The request the "+" started is kept, so the detail screen's outcome can be returned
            // to the visit later.
            Intent request = shadowOf(realization.get()).getNextStartedActivityForResult().intent;

            // The detail screen is opened directly with POSTER as the SKU, as if the user had
            // chosen it in the selection. The visit id goes in under both the activity's and the
            // fragment's extra key.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosIssueDetailActivity.class)
                    .putExtra(PosIssueDetailActivity.EXTRA_ACTIVITY_ID, visit.getId().toString())
                    .putExtra(PosIssueDetailFragment.EXTRA_ACTIVITY_ID, visit.getId().toString())
                    .putExtra(PosIssueDetailFragment.EXTRA_SKU_UID, POSTER.toString());
            ActivityController<PosIssueDetailActivity> controller = Robolectric.buildActivity(PosIssueDetailActivity.class, intent).setup();
            PosIssueDetailActivity screen = controller.get();
            Ui.idle();
            ((NumberPicker) screen.findViewById(R.id.numAmount)).setCurrentValue(3);
            Spinner reasons = screen.findViewById(R.id.spReason);
            // Null entries are skipped, and the reason whose id is HANDED_TO_CUSTOMER is selected.
            for (int i = 0; i < reasons.getCount(); i++) {
                if (reasons.getItemAtPosition(i) != null && HANDED_TO_CUSTOMER.equals(((PosIssueReason) reasons.getItemAtPosition(i)).getId())) {
                    reasons.setSelection(i);
                }
            }
            screen.findViewById(R.id.btnApply).performClick();
            Ui.idle();
            // A successful apply finishes the screen with RESULT_OK.
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            controller.pause().stop().destroy();

            // back in the visit, the step lists the customer's POS with the issue under it
            shadowOf(realization.get()).receiveResult(request, Activity.RESULT_OK, null);
            Ui.waitUntil(() -> step.getListAdapter() != null && step.getListAdapter().getCount() == 2);
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < step.getListAdapter().getCount(); i++) {
                // Collects the first word of each row's amount label, joined with "|".
                rows.append(((TextView) step.getListAdapter().getView(i, null, step.getListView()).findViewById(R.id.lblAmount)).getText().toString().split(" ")[0]).append('|');
            }
            // the POS (none issued before) and the issue of three
            assertEquals("0|3|", rows.toString());
            realization.pause().stop().destroy();

            // Read from the visit, which shows the issue is linked to it. The issue's POS record
            // must belong to the visit's customer.
            PosIssueCollection issues = visit.getPosIssues();
            assertEquals(1, issues.size());
            PosIssue issue = issues.get(0);
            assertEquals(POSTER, issue.getSkuUid());
            assertEquals(3, issue.getAmount());
            assertEquals(PosIssueType.ISSUE, issue.getType());
            assertEquals(HANDED_TO_CUSTOMER, issue.getReason().getId());
            assertEquals(visit.getCustomerId(), issue.getCustomerPos().getCustomerUid());

            // issues go up only once the visit is no longer in progress
            standIn.run(SynchronizationMode.SyncDifferential);
            // The server has no copy after the sync, yet the local issue still needs upload, so it
            // was held back and not lost.
            assertNull(standIn.server.store().findById("PosIssue", issue.getId().toString()));
            assertTrue(SfaApp.getInstance().getDao(PosIssue.class).load(issue.getId()).needsUpload());
        }
    }

    @Test
    public void filterByNameIsAppliedWithTheListsLeftOnAll() throws Exception {
        try (StandInSync standIn = StandInSync.complete()) {
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(SALES_VISIT_C004);

            // the filter of the POS selection, with only a name typed and catalogue, category and brand on "All"
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosSelectionForIssueFilterActivity.class)
                    .putExtra(CustomFilterActivity.EXTRA_FILTER, new PosSelectionForIssueCustomFilter())
                    .putExtra(PosSelectionForIssueFilterActivity.EXTRA_CUSTOMER_ID, visit.getCustomerId());
            ActivityController<PosSelectionForIssueFilterActivity> controller = Robolectric.buildActivity(PosSelectionForIssueFilterActivity.class, intent).setup();
            PosSelectionForIssueFilterActivity screen = controller.get();
            Ui.idle();
            ((TextView) screen.findViewById(R.id.txtSkuName)).setText("Plakát");
            screen.findViewById(R.id.btnApply).performClick();
            Ui.idle();

            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // The applied filter comes back as a parcelable extra of the result Intent.
            PosSelectionForIssueCustomFilter filter = shadowOf(screen).getResultIntent().getParcelableExtra(CustomFilterActivity.EXTRA_FILTER);
            assertEquals("Plakát", filter.skuName);
            // A list left on "All" comes back as null rather than as a chosen id.
            assertNull(filter.catalogueId);
            assertNull(filter.skuCategoryId);
            assertNull(filter.skuBrandId);
            controller.pause().stop().destroy();
        }
    }
}

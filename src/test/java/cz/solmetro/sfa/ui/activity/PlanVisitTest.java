/*
 * Tests planning visits through the real screens. A Host activity shows the tour plan list, and
 * its add button starts AddActivityActivity for a result. The test opens that screen itself from
 * the recorded intent, picks kind, scenario and customers, then hands the result back to the host.
 * New visits are counted through the DAO with today() before and after, so the tests rely on the
 * data from a complete StandInSync. Further tests check that the chosen scenario survives activity
 * recreation and that the customer filter dialog narrows the tour plan list.
 */
package cz.solmetro.sfa.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.CustomerListItem;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.AddActivityType;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.filters.CustomerFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

/**
 * Planning visits: from the tour plan's add button through the kind, scenario and customer
 * choice of AddActivityActivity back to the tour plan, which plans the visits.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlanVisitTest {

    @After
    public void closeScreens() {
        // Destroys every screen opened through Ui.open, so no loader keeps running into the next
        // test.
        Ui.closeAll();
    }

    /**
     * Ids from the served data: the quick scenario, and the customers the tests choose or filter
     * by.
     */
    static final UUID QUICK_SCENARIO = UUID.fromString("25ff7c7d-d16d-5d1c-b34e-f5dc0ac71f57");
    static final UUID CUSTOMER_C001 = UUID.fromString("7cfa84bf-1938-52bf-923e-5715672d515c");
    static final UUID CUSTOMER_C004 = UUID.fromString("a0ca2dcb-9fff-5320-8b3c-979c1c545a60");
    static final UUID CUSTOMER_C005 = UUID.fromString("f0552b9c-e373-59c0-8c19-491a90172f25");

    /** Hosts the tour plan list the way the tour plan section does. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The container gets the id that both the fragment transaction and findFragmentById
            // look up.
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.fragment_container);
            setContentView(frame);
            // On recreation the fragment manager restores the list by itself, so the list is added
            // only on a first start; adding it again would create a second copy.
            if (savedInstanceState == null) {
                ActivityListFragment list = new ActivityListFragment();
                list.setArguments(new ActivityListFragment.Args().asBundle());
                // commitNow adds the fragment before onCreate returns, so findFragmentById right
                // after Ui.open already finds it.
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, list).commitNow();
            }
        }
    }

    @Test
    public void plansQuickVisitsForTwoChosenCustomers() throws Exception {
        try (StandInSync ignored = StandInSync.complete()) {
            // The number of visits already planned for today, taken before any screen opens, is
            // the baseline for both the list wait and the final count.
            int planned = today().size();
            Host host = Ui.open(Host.class).get();
            ActivityListFragment tourplan = (ActivityListFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // The list fills from a background loader, so the test waits until the adapter exists
            // and lists exactly that many visits.
            Ui.waitUntil(() -> tourplan.getListAdapter() != null && ((ActivityListAdapter) tourplan.getListAdapter()).getActivities().size() == planned);

            tourplan.getView().findViewById(R.id.fab).performClick();
            // Robolectric only records the started-for-result intent. The test opens the add
            // screen itself from that intent and later feeds the result back.
            ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
            assertEquals(AddActivityActivity.class.getName(), request.intent.getComponent().getClassName());

            ActivityController<AddActivityActivity> add = Ui.open(AddActivityActivity.class, request.intent);
            AddActivityActivity screen = add.get();

            // kind: business visit; several business scenarios, so the scenario list is shown
            ListView kinds = ((AddActivityTypeListFragment) current(screen)).getListView();
            // Each choice replaces the fragment in the container, so current(screen) is read again
            // after every click to reach the next step.
            Ui.clickRow(kinds, Ui.rowOf(kinds, item -> item == AddActivityType.BUSINESS));
            ListView scenarios = ((ScenarioListFragment) current(screen)).getListView();
            Ui.clickRow(scenarios, Ui.rowOf(scenarios, item -> ((Scenario) item).getId().equals(QUICK_SCENARIO)));

            // customers in the scenario's scope; two of them are chosen
            SelectCustomerListFragment customers = (SelectCustomerListFragment) current(screen);
            // The customer list loads in the background and is empty at first, so the test waits
            // for rows before looking any up.
            Ui.waitUntil(() -> customers.getListAdapter() != null && customers.getListAdapter().getCount() > 0);
            ListView list = customers.getListView();
            // Both customers are tapped in the same list, so the screen holds two chosen customers
            // when apply is pressed.
            Ui.clickRow(list, Ui.rowOf(list, item -> ((CustomerListItem) item).getId().equals(CUSTOMER_C004)));
            Ui.clickRow(list, Ui.rowOf(list, item -> ((CustomerListItem) item).getId().equals(CUSTOMER_C005)));

            // Apply finishes the screen with RESULT_OK, and the shadow keeps the result code and
            // intent so they can be handed back.
            screen.findViewById(R.id.apply).performClick();
            assertTrue(screen.isFinishing());
            ShadowActivity shadow = shadowOf(screen);
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());

            // receiveResult delivers the result to the host as onActivityResult, paired with the
            // original request intent, and the tour plan plans the visits from it. idle runs the
            // work it posts.
            shadowOf(host).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
            Ui.idle();

            // Exactly two new visits must exist for today, for example 6 before gives 8 after, and
            // both must match the scenario and one of the chosen customers.
            assertEquals(planned + 2, today().size());
            int fromList = 0;
            for (ActivitySfa activity : today()) {
                if (QUICK_SCENARIO.equals(activity.getScenarioDefinitionId())
                        && (CUSTOMER_C004.equals(activity.getCustomerId()) || CUSTOMER_C005.equals(activity.getCustomerId()))) {
                    assertEquals(ActivityState.PLANNED, activity.getState());
                    // Newly planned visits are stored locally and marked for the next upload.
                    assertTrue(activity.needsUpload());
                    fromList++;
                }
            }
            assertEquals(2, fromList);
        }
    }

    @Test
    public void chosenScenarioOutlivesTheScreensRecreation() throws Exception {
        try (StandInSync ignored = StandInSync.complete()) {
            ActivityController<AddActivityActivity> add = Ui.open(AddActivityActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), AddActivityActivity.class));
            ListView kinds = ((AddActivityTypeListFragment) current(add.get())).getListView();
            Ui.clickRow(kinds, Ui.rowOf(kinds, item -> item == AddActivityType.BUSINESS));
            ListView scenarios = ((ScenarioListFragment) current(add.get())).getListView();
            Ui.clickRow(scenarios, Ui.rowOf(scenarios, item -> ((Scenario) item).getId().equals(QUICK_SCENARIO)));

            // recreate destroys the activity and builds a new one from its saved state. From here
            // on add.get() returns the new instance, and fragment references taken earlier are
            // stale.
            add.recreate(); // e.g. the device is rotated
            Ui.idle();
            // The restored screen opens on the customer step directly, which means the chosen
            // scenario was carried through the saved state.
            SelectCustomerListFragment customers = (SelectCustomerListFragment) current(add.get());
            Ui.waitUntil(() -> customers.getListAdapter() != null && customers.getListAdapter().getCount() > 0);
            Ui.clickRow(customers.getListView(), Ui.rowOf(customers.getListView(), item -> ((CustomerListItem) item).getId().equals(CUSTOMER_C004)));
            add.get().findViewById(R.id.apply).performClick();

            // The result intent carries the scenario id as a serializable extra under "Scenario".
            // Reading it from the new instance checks what the recreated screen returned.
            assertEquals(QUICK_SCENARIO, shadowOf(add.get()).getResultIntent().getSerializableExtra("Scenario"));
        }
    }

    @Test
    public void customerFilterNarrowsTheTourPlanToTheNamedCustomer() throws Exception {
        try (StandInSync ignored = StandInSync.complete()) {
            int planned = today().size();
            Host host = Ui.open(Host.class).get();
            ActivityListFragment tourplan = (ActivityListFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            Ui.waitUntil(() -> tourplan.getListAdapter() != null && ((ActivityListAdapter) tourplan.getListAdapter()).getActivities().size() == planned);

            // The dialog starts from an empty CustomerFilter with no preset. Its name field is
            // filled as if typed, and then the positive button applies it.
            ActivityCustomerFilterDialogFragment.newInstance(null, new CustomerFilter()).show(host.getSupportFragmentManager(), "dialog");
            Ui.idle();
            AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) filter.findViewById(R.id.filter_input_name)).setText("Zlatého klasu");
            filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // the named customer's visits stay (and the acquisition visit, which has no customer yet)
            Ui.waitUntil(() -> {
                // Filtering reloads the list in the background, so the test polls for three
                // things: fewer rows than before, at least one of the named customer's visits, and
                // every row belonging either to that customer or to no customer.
                List<ActivitySfaListData> shown = ((ActivityListAdapter) tourplan.getListAdapter()).getActivities();
                return shown.size() < planned
                        && shown.stream().anyMatch(visit -> CUSTOMER_C001.equals(visit.customerId))
                        && shown.stream().allMatch(visit -> visit.customerId == null || CUSTOMER_C001.equals(visit.customerId));
            });
        }
    }

    /**
     * Today's visits as stored, read through the DAO rather than the list, so the counts do not
     * depend on what the screen shows.
     */
    private static List<ActivitySfa> today() throws Exception {
        ActivitySfaFilter filter = new ActivitySfaFilter();
        filter.realizationDate = SfaDate.getToday();
        return SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(filter);
    }

    /**
     * The fragment currently shown in the add screen's container, which is the step the user is
     * on.
     */
    private static Fragment current(AddActivityActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}

/*
 * Drives the shell's main screen under Robolectric after ShellTestSupport.synced has prepared the
 * data, the way a user would. open picks a drawer entry, waitForList finds the first shown list
 * with rows, and clickRow and select pick entries by their shown text. Results are checked on
 * screen and through the entity DAOs. main sets the support and controller fields that tearDown
 * closes, so every test calls it first except the journey log overview test, which uses its own
 * StandIn. With the looper paused, main-thread work runs only when the looper is idled, so
 * ShellTestSupport.idle follows every action.
 */
package cz.solmetro.sfa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.telerik.widget.chart.visualization.common.ChartSeries;
import com.telerik.widget.chart.visualization.common.RadChartViewBase;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.sync.RequestService;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.BusinessCaseItem;
import cz.solmetro.sfa.entities.JourneyLog;
import cz.solmetro.sfa.filters.BusinessCaseItemFilter;
import cz.solmetro.sfa.filters.BusinessRequestFilter;
import cz.solmetro.sfa.filters.JourneyLogFilter;
import cz.solmetro.sfa.ui.businesscase.BusinessCaseEditPhaseDialog;
import cz.solmetro.sfa.ui.businesscase.BusinessCaseItemEditActivity;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.ui.activity.TourplanSectionFragment;
import cz.solmetro.sfa.ui.businessrequest.BusinessRequestDetailActivity;
import cz.solmetro.sfa.ui.businessrequest.BusinessRequestSectionFragment;
import cz.solmetro.sfa.ui.customer.StandIn;
import cz.solmetro.sfa.ui.dashboard.DashboardSectionFragment;
import cz.solmetro.sfa.ui.map.MapTourplanActivity;
import cz.solmetro.sfa.ui.journeylog.JourneyLogEditDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The shell's jobs after a complete sync with the stand-in server, on a phone-sized screen: the
 * first section and the drawer, the tour plan, tasks, targets, business cases, trips and the log
 * book.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShellJobsTest {

    private ShellTestSupport support;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // The activity is taken down before support is closed, and each step is skipped when main
        // never set that field.
        if (controller != null) controller.pause().stop().destroy();
        if (support != null) support.close();
    }

    private MainActivity main(String... skip) throws Exception {
        // The names in skip go to synced; the tour plan test passes "Dashboard" and then expects
        // no dashboard entry in the drawer.
        support = ShellTestSupport.synced(skip);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the freshly resumed activity's posted work a chance to run before the test looks
        // at it.
        ShellTestSupport.idle();
        return controller.get();
    }

    private static void open(MainActivity main, int navigationId) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the drawer's item handler as a tap would; the idle then
        // lets the section load.
        navigation.getMenu().performIdentifierAction(navigationId, 0);
        ShellTestSupport.idle();
    }

    /** The first shown list under the view that has rows. */
    private static ListView list(View v) {
        // A hidden view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Only a list with an adapter and at least one row counts, so an empty list that shows up
        // first is passed over.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0)
            return (ListView) v;
        // Depth-first in child order, so the first match in layout order wins.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    private static ListView waitForList(Fragment section) throws InterruptedException {
        // The lambda cannot hand its result out, so the list is searched once more after the wait
        // ends.
        ShellTestSupport.waitUntil(() -> list(section.getView()) != null);
        return list(section.getView());
    }

    @Test
    public void firstSectionIsTheDashboardAndTheDrawerOpensPermittedSections() throws Exception {
        MainActivity main = main();
        assertTrue(main.getLoadedSection() instanceof DashboardSectionFragment);
        // The dashboard fills in later, so the test waits for its text rather than asserting at
        // once.
        ShellTestSupport.waitUntil(() -> ShellTestSupport.texts(main).contains("Visits today:"));

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The resource entry name is the assertion message, so a failure names the hidden entry.
        for (int id : new int[] {R.id.navigation_dashboard, R.id.navigation_activities, R.id.navigation_tasks,
                R.id.navigation_businesstarget, R.id.navigation_business_cases, R.id.navigation_trip_templates,
                R.id.navigation_log_book, R.id.navigation_work_procedures})
            assertTrue(main.getResources().getResourceEntryName(id), menu.findItem(id).isVisible());

        open(main, R.id.navigation_tasks);
        assertTrue(main.getLoadedSection() instanceof BusinessRequestSectionFragment);
        // The synced data holds four tasks.
        assertEquals(4, waitForList((Fragment) main.getLoadedSection()).getAdapter().getCount());
    }

    @Test
    public void firstSectionIsTheTourPlanWithoutADashboard() throws Exception {
        MainActivity main = main("Dashboard");
        assertTrue(main.getLoadedSection() instanceof TourplanSectionFragment);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.navigation_dashboard).isVisible());
    }

    @Test
    public void tourPlanListsTodaysVisitsAndStartsTheDay() throws Exception {
        MainActivity main = main();
        // the company starts its days with the start of day action
        Setting startEnd = SfaApp.getInstance().getDao(Setting.class).load(UUID.fromString("2c91b63b-03fa-497f-bf6a-4fbaf98bda6e"));
        // Keeps the setting's module and name and passes the decimal 1 as its fourth argument,
        // then saves it.
        startEnd.updateProperties(startEnd.getModul(), startEnd.getName(), null, new SfaDecimal("1"), null, null);
        startEnd.save();
        // Location permissions are granted before the tour plan opens, because starting the day
        // below waits for a position fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        open(main, R.id.navigation_activities);
        ListView list = waitForList((Fragment) main.getLoadedSection());
        String rows = ShellTestSupport.texts(list);
        assertTrue(rows, rows.contains("Potraviny U Zlatého klasu"));
        // the start of the day, today's six visits, the end of the day
        assertEquals(8, list.getAdapter().getCount());
        assertTrue(rows, rows.contains("The day has not started yet"));

        // the start of day row's menu: start the day; a position fix arrives; apply
        list.getChildAt(0).findViewById(R.id.popup).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The first entry of the start-of-day row's popup menu is taken as the start action.
        popup.getMenu().performIdentifierAction(popup.getMenu().getItem(0).getItemId(), 0);
        ShellTestSupport.idle();
        // The dialog opened by that action; it is still needed after the fix arrives.
        Dialog dialog = ShadowDialog.getLatestDialog();
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.0755);
        fix.setLongitude(14.4378);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the location manager's listeners, and the idle lets
        // the dialog receive it.
        shadowOf(locations).simulateLocation(fix);
        ShellTestSupport.idle();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShellTestSupport.idle();
        assertFalse(dialog.isShowing());
        // The started day is checked in the stored day info as well, not only in the list.
        assertTrue(UserDayInfoProxy.getOrCreate(SfaDate.getToday()).hasStarted());
        // The list refreshes asynchronously after the day starts, so the test waits for the text
        // to disappear.
        ShellTestSupport.waitUntil(() -> !ShellTestSupport.texts(list).contains("The day has not started yet"));

        // the map of the tour lists the day's visits beside the map
        shadowOf(main).clickMenuItem(R.id.shell_menu_item_tour_map);
        // Robolectric records the started intent instead of launching it, so the map activity is
        // built from that intent.
        Intent tour = shadowOf(main).getNextStartedActivity();
        assertEquals(MapTourplanActivity.class.getName(), tour.getComponent().getClassName());
        ActivityController<MapTourplanActivity> map = Robolectric.buildActivity(MapTourplanActivity.class, tour).setup();
        try {
            ShellTestSupport.idle();
            ListView visits = map.get().findViewById(R.id.list);
            // getView with no convert view builds the first row directly, without waiting for the
            // list's layout.
            assertTrue(ShellTestSupport.texts(visits.getAdapter().getView(0, null, visits)).contains("Potraviny U Zlatého klasu"));
            // the map holds the visits' markers: a tap on the visit opens its marker's window
            visits.performItemClick(visits.getAdapter().getView(0, null, visits), 0, 0);
            ShellTestSupport.idle();
            assertTrue(((MapWrapperLayout) map.get().findViewById(R.id.mapwrap)).isInfoWindowShown());
        } finally {
            // finally takes the map activity down even when an assertion fails.
            map.pause().stop().destroy();
        }
    }

    @Test
    public void extraDetailOfACustomerOpensInItsOwnScreen() throws Exception {
        MainActivity main = main();
        open(main, R.id.navigation_customers);
        ListView list = waitForList((Fragment) main.getLoadedSection());
        clickRow(list, "Potraviny U Zlatého klasu");
        // a phone shows three tabs and "other", which lists the rest
        TabLayout tabs = main.findViewById(R.id.detail_phone_tabs);
        // The last tab is "other", which holds the extra details.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        ShellTestSupport.idle();
        // The extra detail entries are in a NavigationView somewhere under the detail container.
        NavigationView extra = navigation(main.findViewById(R.id.detail_container));
        MenuItem first = extra.getMenu().getItem(0);
        extra.getMenu().performIdentifierAction(first.getItemId(), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExtraDetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ExtraDetailActivity> detail = Robolectric.buildActivity(ExtraDetailActivity.class, intent).setup();
        try {
            ShellTestSupport.idle();
            // The extra detail screen's title must be the title of the menu entry that opened it.
            assertEquals(first.getTitle().toString(), detail.get().getTitle().toString());
        } finally {
            detail.pause().stop().destroy();
        }
    }

    /**
     * Depth-first search for the first NavigationView; unlike list, it does not check visibility.
     */
    private static NavigationView navigation(View v) {
        if (v instanceof NavigationView) return (NavigationView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NavigationView n = navigation(((ViewGroup) v).getChildAt(i));
                if (n != null) return n;
            }
        return null;
    }

    @Test
    public void taskDetailShowsTheChosenTask() throws Exception {
        MainActivity main = main();
        open(main, R.id.navigation_tasks);
        ListView list = waitForList((Fragment) main.getLoadedSection());
        // the filter beside the list: tasks with "price" in their text
        shadowOf(main).clickMenuItem(R.id.action_bar_filter);
        ShellTestSupport.idle();
        ((EditText) main.findViewById(R.id.lblDataText)).setText("price");
        // Filtering is asynchronous, so the test waits until exactly one task remains.
        ShellTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
        clickRow(list, "Replace the damaged price tags");
        ShellTestSupport.waitUntil(() -> ShellTestSupport.texts(main).contains("Price tags of the chocolate are torn."));
    }

    @Test
    public void newTaskIsWrittenInItsDialog() throws Exception {
        MainActivity main = main();
        open(main, R.id.navigation_tasks);
        // The add button starts the task detail activity, which is built below from the recorded
        // intent.
        main.findViewById(R.id.fab).performClick();
        ShellTestSupport.idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessRequestDetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BusinessRequestDetailActivity> detail = Robolectric.buildActivity(BusinessRequestDetailActivity.class, intent).setup();
        try {
            ShellTestSupport.idle();
            // the new task opens in its dialog, assigned to the agent's position
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.input_name)).setText("Check the shelf labels");
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShellTestSupport.idle();
            assertFalse(dialog.isShowing());
            BusinessRequestFilter filter = new BusinessRequestFilter();
            filter.textLike = "Check the shelf labels";
            // textLike matches the typed name, and exactly one saved task must carry it.
            assertEquals(1, SfaApp.getInstance().getDao(BusinessRequest.class).getByFilter(filter).size());
        } finally {
            detail.pause().stop().destroy();
        }
    }

    @Test
    public void businessTargetDetailShowsItsCustomersChart() throws Exception {
        MainActivity main = main();
        open(main, R.id.navigation_businesstarget);
        ListView list = waitForList((Fragment) main.getLoadedSection());
        clickRow(list, "Zalistovat novinku Minerálka 1,5 l");
        // The chart panel is missing until the detail has loaded, so it is null-checked before
        // chart searches it for data.
        ShellTestSupport.waitUntil(() -> main.findViewById(R.id.pnlCustomersByBusinessTargetStateChart) != null
                && chart(main.findViewById(R.id.pnlCustomersByBusinessTargetStateChart)));
    }

    @Test
    public void businessCaseIsListedShownAndItsItemEdited() throws Exception {
        MainActivity main = main();
        open(main, R.id.navigation_business_cases);
        ListView list = waitForList((Fragment) main.getLoadedSection());
        String rows = ShellTestSupport.texts(list);
        // the open cases; the won one is not listed
        assertTrue(rows, rows.contains("Coffee corner") && rows.contains("Beverages for the summer season"));
        assertFalse(rows, rows.contains("Chocolate at the cash desk"));
        clickRow(list, "Coffee corner");
        // The case's number appears once its detail has loaded.
        ShellTestSupport.waitUntil(() -> ShellTestSupport.texts(main).contains("BC-002"));

        // the item of the case's SKU: 25 a piece, 40 pieces a month
        UUID coffeeCorner = UUID.fromString("37a99336-9e57-5279-83c9-a17fd2e0f442");
        UUID sku = UUID.fromString("69d2d3d0-2ad9-5283-a43a-330fcb5e00ad");
        // The item editor is built straight from its intent for the case and SKU, without going
        // through the detail's UI.
        ActivityController<BusinessCaseItemEditActivity> edit = Robolectric.buildActivity(BusinessCaseItemEditActivity.class,
                new BusinessCaseItemEditActivity.ActivityIntent(main, coffeeCorner, sku).asIntent()).setup();
        try {
            // The editor fills in later; the test waits for at least two visible edit fields,
            // found depth-first.
            ShellTestSupport.waitUntil(() -> edits(edit.get().getWindow().getDecorView(), new ArrayList<>()).size() >= 2);
            List<EditText> fields = edits(edit.get().getWindow().getDecorView(), new ArrayList<>());
            // The first field takes the price of 25 and the second the monthly amount of 40.
            fields.get(0).setText("25");
            fields.get(1).setText("40");
            BusinessCaseItemFilter filter = new BusinessCaseItemFilter();
            filter.businessCaseId = coffeeCorner;
            filter.skuId = sku;
            // the item is written after a pause in typing, then the case's totals
            ShellTestSupport.waitUntil(() -> {
                List<BusinessCaseItem> items = SfaApp.getInstance().getDao(BusinessCaseItem.class).getByFilter(filter);
                BusinessCase saved = SfaApp.getInstance().getDao(BusinessCase.class).load(coffeeCorner);
                // 25 a piece times 40 a month gives 1000; compareTo ignores decimal scale, and the
                // case's nominal revenue must equal the item's.
                return items.size() == 1 && items.get(0).getMonthlySalesAmount() == 40
                        && items.get(0).getMonthlyRevenue().compareTo(new SfaDecimal("1000")) == 0
                        && saved.getNominalRevenue().compareTo(items.get(0).getNominalRevenue()) == 0;
            });
        } finally {
            edit.pause().stop().destroy();
        }
    }

    @Test
    public void businessCaseIsWonWithAReason() throws Exception {
        MainActivity main = main();
        open(main, R.id.navigation_business_cases);
        clickRow(waitForList((Fragment) main.getLoadedSection()), "Coffee corner");
        UUID coffeeCorner = UUID.fromString("37a99336-9e57-5279-83c9-a17fd2e0f442");
        // The phase dialog is shown directly with the case's id as its arguments.
        BusinessCaseEditPhaseDialog phase = new BusinessCaseEditPhaseDialog();
        phase.setArguments(new BusinessCaseEditPhaseDialog.Args(coffeeCorner).asBundle());
        phase.show(main.getSupportFragmentManager(), "BusinessCaseEditPhaseDialog");
        ShellTestSupport.idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) phase.getDialog();
        select(dialog.findViewById(R.id.spPhase), "Won");
        // a won case needs the reason of the result
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShellTestSupport.idle();
        // Without a reason the positive button leaves the dialog open.
        assertTrue(dialog.isShowing());
        select(dialog.findViewById(R.id.spReason), "Zákazník souhlasí");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShellTestSupport.idle();
        assertFalse(dialog.isShowing());
        BusinessCase saved = SfaApp.getInstance().getDao(BusinessCase.class).load(coffeeCorner);
        assertEquals("Won", saved.getCurrentPhase().getName());
        // A won case is saved with probability 100.
        assertEquals(0, saved.getProbability().compareTo(new SfaDecimal("100")));
    }

    /** Picks the spinner's entry that shows the text, as a user does. */
    private static void select(Spinner spinner, String text) {
        // Each entry is built with getView and matched on its texts; setSelection and the idle let
        // the spinner's listener run.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (ShellTestSupport.texts(spinner.getAdapter().getView(i, null, spinner)).contains(text)) {
                spinner.setSelection(i);
                ShellTestSupport.idle();
                return;
            }
        // Fails the test when no entry shows the text.
        throw new AssertionError("no entry shows " + text);
    }

    /**
     * Collects every visible EditText in depth-first order into found and returns it; hidden
     * subtrees are skipped.
     */
    private static List<EditText> edits(View v, List<EditText> found) {
        if (v.getVisibility() != View.VISIBLE) return found;
        if (v instanceof EditText) found.add((EditText) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    @Test
    public void journeyWithOdometerReadingsIsSaved() throws Exception {
        MainActivity main = main();
        open(main, R.id.navigation_log_book);
        main.findViewById(R.id.fab).performClick();
        ShellTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // today's trip, as the dialog proposes it; a final reading below the initial one is refused
        ((EditText) dialog.findViewById(R.id.txtStartOdometer)).setText("12500");
        ((EditText) dialog.findViewById(R.id.txtEndOdometer)).setText("12400");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShellTestSupport.idle();
        // The refused save keeps the dialog open and shows the odometer error toast.
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.journey_log_error_odometer), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.txtEndOdometer)).setText("12562");
        ((EditText) dialog.findViewById(R.id.txtPurpose)).setText("Customer visits");
        // The change is derived as 12562 - 12500 = 62.
        assertEquals("62", ((EditText) dialog.findViewById(R.id.txtChangeOdometer)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShellTestSupport.idle();
        assertFalse(dialog.isShowing());

        // The last journey log of the current user is today's saved trip.
        JourneyLog saved = JourneyLog.getLastLogForCurrentUser(null);
        assertEquals("Customer visits", saved.getPurpose());
        assertEquals(SfaDate.getToday(), new SfaDate(saved.getStartDateTime()));
        assertEquals(0, saved.getEndOdometer().compareTo(new SfaDecimal("12562")));
        assertNotNull(saved.getVehicle());
        ListView list = waitForList((Fragment) main.getLoadedSection());
        // yesterday's trip from the server and today's
        assertEquals(2, list.getAdapter().getCount());

        // the next trip starts at the last arrival, over a thousand km
        main.findViewById(R.id.fab).performClick();
        ShellTestSupport.idle();
        Dialog next = ShadowDialog.getLatestDialog();
        // The new trip is proposed starting at the previous trip's final reading of 12562.
        assertEquals("12562", ((EditText) next.findViewById(R.id.txtStartOdometer)).getText().toString());
        ((EditText) next.findViewById(R.id.txtEndOdometer)).setText("12640");
        ((EditText) next.findViewById(R.id.txtPurpose)).setText("Return to the office");
        // 12640 - 12562 = 78.
        assertEquals("78", ((EditText) next.findViewById(R.id.txtChangeOdometer)).getText().toString());
        ((AlertDialog) next).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShellTestSupport.idle();
        assertFalse(next.isShowing());

        // a saved trip applied unchanged keeps its readings
        JourneyLog back = null;
        // Keeps the last log whose purpose matches; back stays null if none does.
        for (JourneyLog log : SfaApp.getInstance().getDao(JourneyLog.class).getByFilter(new JourneyLogFilter()))
            if ("Return to the office".equals(log.getPurpose())) back = log;
        // The edit dialog opens on the saved trip inside the log book section's child fragment
        // manager.
        JourneyLogEditDialog.newInstance(null, back).show(((Fragment) main.getLoadedSection()).getChildFragmentManager(), "edit");
        ShellTestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShellTestSupport.idle();
        back = SfaApp.getInstance().getDao(JourneyLog.class).load(back.getId());
        assertEquals(0, back.getStartOdometer().compareTo(new SfaDecimal("12562")));
        assertEquals(0, back.getEndOdometer().compareTo(new SfaDecimal("12640")));
        // Yesterday's trip and the two saved today.
        assertEquals(3, waitForList((Fragment) main.getLoadedSection()).getAdapter().getCount());
    }

    @Test
    public void journeyLogOverviewSumsTheListedJourneys() throws Exception {
        // try-with-resources closes the StandIn even when an assertion fails.
        try (StandIn standIn = StandIn.synced()) {
            // a dashboard on the log book's overview, over the journeys its section lists
            String dashboard = "5e1b7c2a-0f31-4d6e-9a11-3c5d7e9f0a31", source = "5e1b7c2a-0f31-4d6e-9a11-3c5d7e9f0a32";
            String fullWidth = "29223190-26dc-5ea2-b067-e5b030edf670";
            // The dashboard, its data source and its item are upserted into the server's store,
            // and the differential sync below brings them to the device.
            standIn.server.store().upsert("Dashboard", Map.of("Id", dashboard, "Name", "Journeys",
                    "LocationId", "62a3cd71-1eb1-4a21-bc1d-d002f80336f0", "StyleId", fullWidth,
                    "OrgUnitScopeId", "c6db2918-742d-5bf6-8767-f9318349993a", "PermissionId", "9d45a9ff-6959-4eb4-a50c-67429d46b435",
                    "Position", 1, "State", "A"), true);
            // The SELECT sums change_odometer over tblJourneyLog rows whose id is in @Source,
            // under the legend Kilometres; COALESCE gives 0 when no rows match.
            standIn.server.store().upsert("DashboardDataSource", Map.of("Id", source, "Caption", "Journeys",
                    "ValuesSelectStmt", "SELECT 'Kilometres' AS Legend, COALESCE(SUM(CAST(J.change_odometer AS REAL)), 0) AS Value"
                            + " FROM tblJourneyLog J WHERE J.id IN (SELECT id FROM @Source X)"), true);
            standIn.server.store().upsert("DashboardItem", Map.of("Id", "5e1b7c2a-0f31-4d6e-9a11-3c5d7e9f0a33",
                    "OwnerDashboardId", dashboard, "DataSourceId", source, "VisualizationId", "1fded8bc-2899-461f-a42e-c5e8e32bbd79",
                    "StyleId", fullWidth, "Position", 1, "State", "A"), true);
            standIn.sync(SynchronizationMode.SyncDifferential);
            MainActivity main = standIn.start(MainActivity.class, null);
            StandIn.idle();
            open(main, R.id.navigation_log_book);
            String failed = main.getString(R.string.ui_dashboard_error);
            // The wait also ends on the dashboard error text, so a failed dashboard fails the
            // assertion below instead of timing out; (?s) lets . span newlines.
            StandIn.waitUntil(() -> StandIn.texts(main.getWindow().getDecorView()).matches("(?s).*(Kilometres|" + failed + ").*"));
            // yesterday's trip from the server, 50 km
            String texts = StandIn.texts(main.getWindow().getDecorView());
            // The legend and its value are shown on consecutive lines.
            assertTrue(texts, texts.contains("Kilometres:\n50"));
        }
    }

    @Test
    public void tripTemplateRouteIsOptimizedByTheServer() throws Exception {
        MainActivity main = main();
        open(main, R.id.navigation_trip_templates);
        ListView list = waitForList((Fragment) main.getLoadedSection());
        clickRow(list, "Monday - Praha east");
        shadowOf(main).clickMenuItem(R.id.menu_item_trip_optimize);
        ShellTestSupport.idle();
        // the request service the optimization dialog started
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RequestService.class.getName(), request.getComponent().getClassName());
        // Robolectric does not run started services, so the intent service is created and its
        // handleIntent is run by hand.
        Robolectric.buildIntentService(RequestService.class, request).create().handleIntent().destroy();
        // The result dialog appears later; the wait is for a shown dialog whose texts include
        // "km".
        ShellTestSupport.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && ShellTestSupport.texts(d.getWindow().getDecorView()).contains("km");
        });
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShellTestSupport.idle();

        // the template's customers in their order
        TabLayout tabs = main.findViewById(R.id.detail_phone_tabs);
        // The tab at index 1 lists the template's customers.
        tabs.getTabAt(1).select();
        ShellTestSupport.idle();
        ShellTestSupport.waitUntil(() -> ShellTestSupport.texts(main).contains("Smíšené zboží Karlín"));
    }

    @Test
    public void workProceduresAreListed() throws Exception {
        MainActivity main = main();
        open(main, R.id.navigation_work_procedures);
        ListView list = waitForList((Fragment) main.getLoadedSection());
        String rows = ShellTestSupport.texts(list);
        assertTrue(rows, rows.contains("Visit procedure") && rows.contains("Shelf check"));
    }

    /**
     * Builds each row with getView and clicks the first whose texts contain the text, passing that
     * row's item id as a tap would.
     */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (ShellTestSupport.texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                ShellTestSupport.idle();
                return;
            }
        }
        // Fails the test when no row shows the text.
        throw new AssertionError("no row shows " + text);
    }

    /** Whether a shown chart view under the view has a series with data. */
    private static boolean chart(View v) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof RadChartViewBase)
            for (Object series : ((RadChartViewBase<?>) v).getSeries())
                if (((ChartSeries) series).getData().iterator().hasNext()) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (chart(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }
}

/*
 * Exercises the store check screens of one visit under Robolectric, with the main looper paused so
 * that posted work runs only when a test idles it. Each test opens `StandInSync.complete()` and
 * loads the visit `VISIT` and the check `SHELF_CHECK` through the app's DAOs. It then starts the
 * visit's realization and opens the check through `shelfCheckOfTheVisit`. A FAB click starts the
 * mode's SKU screen, which the test launches with `Ui.open`. `filter` then finds the check's
 * active record for assertions, and `closeScreens` closes every screen after each test.
 */
package cz.solmetro.sfa.ui.storecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivitySkuData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.ActivityStoreCheckDisplayMode;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuCatalogListFragment;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuCompactListFragment;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuEvaluativeListFragment;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment;

import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.Map;
import java.util.UUID;

/**
 * The store check screens of a visit: starting the check creates its record with a row per SKU
 * and opens the SKU list of the step's display mode; editing follows the visit's state.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreCheckScreensTest {

    /**
     * Runs after every test, so screens opened by `Ui.open` never leak into the next test.
     */
    @After
    public void closeScreens() {
        Ui.closeAll();
    }

    /**
     * The tests load records with these ids right after `StandInSync.complete()`, so both must
     * exist in the data it provides.
     */
    static final UUID VISIT = UUID.fromString("ac5e027e-5218-5fcf-9b58-0366c68c8953");
    static final UUID SHELF_CHECK = UUID.fromString("82f63a54-5fea-5d8c-9f34-31bc5b14eb38");

    @Test
    public void startingTheCheckOpensTheSkuListOfEachDisplayMode() throws Exception {
        // Try-with-resources closes the sync at the end of the test, even when an assertion fails.
        try (StandInSync ignored = StandInSync.complete()) {
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(VISIT);
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));

            // Each row holds the display mode, the activity class the FAB click should start, and
            // the fragment class expected in `R.id.fragment_container`.
            Object[][] modes = {
                    {ActivityStoreCheckDisplayMode.LIST, ActivityStoreCheckDetailActivity.class, ActivitySkuListFragment.class},
                    {ActivityStoreCheckDisplayMode.CATALOG, ActivityStoreCheckCatalogDetailActivity.class, ActivitySkuCatalogListFragment.class},
                    {ActivityStoreCheckDisplayMode.COMPACT, ActivityStoreCheckCompactDetailActivity.class, ActivitySkuCompactListFragment.class},
                    {ActivityStoreCheckDisplayMode.EVALUATIVE, ActivityStoreCheckEvaluativeDetailActivity.class, ActivitySkuEvaluativeListFragment.class},
            };
            for (Object[] mode : modes) {
                // The modes run in array order, so `LIST` goes first and creates the record that
                // the three later modes reuse.
                StoreCheckDetailActivity detail = shelfCheckOfTheVisit((ActivityStoreCheckDisplayMode) mode[0]);

                // the first time the check is started, later it is continued
                boolean first = mode[0] == ActivityStoreCheckDisplayMode.LIST;
                detail.findViewById(first ? R.id.createFab : R.id.updateFab).performClick();

                // The click only records the intent; nothing is launched until `Ui.open` receives
                // it on the next line.
                Intent opened = shadowOf(detail).getNextStartedActivity();
                assertEquals(((Class<?>) mode[1]).getName(), opened.getComponent().getClassName());
                ActivityStoreCheckDetailActivity skus = (ActivityStoreCheckDetailActivity) Ui.open((Class<? extends ActivityStoreCheckDetailActivity>) mode[1], opened).get();
                // With the looper paused, the fragment transaction stays queued until idling, and
                // `findFragmentById` would return null.
                shadowOf(Looper.getMainLooper()).idle();
                Fragment list = skus.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                assertTrue(((Class<?>) mode[2]).isInstance(list));
                // The edit mode travels as a serializable extra of the started intent, not as
                // state of the screen.
                assertEquals(ActivityStoreCheckEditMode.EDITABLE, skus.getIntent().getSerializableExtra(ActivityStoreCheckDetailActivity.EXTRA_EDIT_MODE));
            }

            // one record for the visit and the check, with a row for each SKU of its product scope
            ActivityStoreCheck record = SfaApp.getInstance().getDao(ActivityStoreCheck.class)
                    .getByFilter(filter(VISIT, SHELF_CHECK)).get(0);
            // `get(0)` above would already throw on an empty result; this line also rules out
            // duplicates.
            assertEquals(1, SfaApp.getInstance().getDao(ActivityStoreCheck.class).getByFilter(filter(VISIT, SHELF_CHECK)).size());
            assertTrue(record.getActivitySkus().getSize() > 0);
        }
    }

    @Test
    public void checkIsEditableOnlyWhileTheVisitRunsAndTheRecordIsActive() throws Exception {
        try (StandInSync ignored = StandInSync.complete()) {
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(VISIT);
            StoreCheck check = SfaApp.getInstance().getDao(StoreCheck.class).load(SHELF_CHECK);
            // The record is built in memory from the loaded visit and check, not fetched with
            // `filter`.
            ActivityStoreCheck record = new ActivityStoreCheck(visit, check);

            // The visit has not started yet, so the record is read-only.
            assertEquals(ActivityStoreCheckEditMode.READ_ONLY, ActivityStoreCheckEditMode.getEditMode(visit, record));
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
            assertEquals(ActivityStoreCheckEditMode.EDITABLE, ActivityStoreCheckEditMode.getEditMode(visit, record));
            // An inactive record is read-only even while the visit runs.
            record.setState(EntityState.Inactive);
            assertEquals(ActivityStoreCheckEditMode.READ_ONLY, ActivityStoreCheckEditMode.getEditMode(visit, record));
            // A null visit also yields `READ_ONLY` rather than failing.
            assertEquals(ActivityStoreCheckEditMode.READ_ONLY, ActivityStoreCheckEditMode.getEditMode(null, record));
        }
    }

    @Test
    public void itemOfACheckWithoutPresenceStaysIncompleteWhileACollectedValueIsMissing() throws Exception {
        try (StandInSync sync = StandInSync.complete()) {
            // a mandatory check of faces, price, stock and comment that does not ask for presence
            sync.server.store().upsert("StoreCheck", Map.of("Id", SHELF_CHECK.toString(),
                    "CollectPresence", false, "IsMandatory", true), false);
            // The differential sync brings the server-side change into the app before the visit
            // and the check screen load it.
            sync.run(SynchronizationMode.SyncDifferential);
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(VISIT);
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
            StoreCheckDetailActivity detail = shelfCheckOfTheVisit(ActivityStoreCheckDisplayMode.LIST);
            detail.findViewById(R.id.createFab).performClick();
            ListView rows = Ui.open(ActivityStoreCheckDetailActivity.class, shadowOf(detail).getNextStartedActivity())
                    .get().findViewById(android.R.id.list);
            // Rows fill in asynchronously, and `getChildAt(0)` would be null before the wait ends.
            Ui.waitUntil(() -> rows.getChildCount() > 0);

            // one value entered: a face of the first SKU; its price is still wanted, in red
            rows.getChildAt(0).findViewById(R.id.faces_up).performClick();
            // Idling lets the click's update reach the row before its price colour is read.
            Ui.idle();
            assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.red01),
                    ((TextView) rows.getChildAt(0).findViewById(R.id.price)).getCurrentTextColor());
            ActivityStoreCheck record = SfaApp.getInstance().getDao(ActivityStoreCheck.class)
                    .getByFilter(filter(VISIT, SHELF_CHECK)).get(0);
            // `computeIsChecked` runs before `getUncheckedSkuNames` is read, which is the order
            // the assertion relies on.
            record.computeIsChecked();
            assertTrue(record.getUncheckedSkuNames().contains(((ActivitySkuData) rows.getAdapter().getItem(0)).skuName));
        }
    }

    /** Opens the visit's shelf check, shown in the given mode. */
    private static StoreCheckDetailActivity shelfCheckOfTheVisit(ActivityStoreCheckDisplayMode mode) throws Exception {
        // The ids go in as strings and the mode as a serializable extra, under the keys the detail
        // activity defines.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreCheckDetailActivity.class)
                .putExtra(StoreCheckDetailActivity.EXTRA_STORE_CHECK_ID, SHELF_CHECK.toString())
                .putExtra(StoreCheckDetailActivity.EXTRA_ACTIVITY_ID, VISIT.toString())
                .putExtra(StoreCheckDetailActivity.EXTRA_DISPLAY_MODE, mode);
        // `get()` hands back the launched activity, so callers can click its FABs and read the
        // intents it starts.
        return Ui.open(StoreCheckDetailActivity.class, intent).get();
    }

    /**
     * Selects only `Active` records of the given visit and check, so inactive copies never count
     * toward the single record the tests expect.
     */
    private static cz.solmetro.sfa.filters.ActivityStoreCheckFilter filter(UUID visit, UUID check) {
        cz.solmetro.sfa.filters.ActivityStoreCheckFilter filter = new cz.solmetro.sfa.filters.ActivityStoreCheckFilter();
        filter.activityId = visit;
        filter.storeCheckId = check;
        filter.state = EntityState.Active;
        return filter;
    }
}

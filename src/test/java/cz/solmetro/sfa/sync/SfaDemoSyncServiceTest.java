/*
 * Each test starts a fresh sync server on a free port and signs in as the agent. It then runs the
 * real sync service synchronously through sync(), which returns the app's shared SyncManager for
 * checking results and group messages. Tests chain modes in order. A complete sync loads the local
 * database first. Then either the server store is changed directly or a local entity is edited and
 * saved. A differential or upload sync then shows which rows cross over and in which direction.
 * messages() doubles as the failure text, so a failed assertion shows what the sync screen would
 * list.
 */
package cz.solmetro.sfa.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.SyncService;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.stubs.server.SyncServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Runs the real SfaDemoSyncService against the sync server stand-in, started in-process.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SfaDemoSyncServiceTest {

    /**
     * Ids of customer rows in the server data, used to load and change the same entity on the
     * device and on the server.
     */
    private static final UUID KLAS = UUID.fromString("7cfa84bf-1938-52bf-923e-5715672d515c");
    private static final UUID KARLIN = UUID.fromString("12aad742-ec45-520f-b538-90ab9dd20c38");
    private static final UUID SHELF_CHECK = UUID.fromString("82f63a54-5fea-5d8c-9f34-31bc5b14eb38");

    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps server-side edits from one test out of the next.
        server = new SyncServer().log(null).start(0, "stubs/server-data");
        SfaPreferences.setServer("http://localhost:" + server.port());
        SfaPreferences.setUsername("agent");
        SfaPreferences.setPassword("agent123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fullSyncFillsTheDatabase() {
        // Every test assumes a fresh local state before its first sync; this one checks what a
        // complete sync alone produces.
        SyncManager manager = sync(SynchronizationMode.SyncComplete);

        assertTrue(messages(manager), manager.isAllTenantSuccess());
        // With no clauses every local customer is returned; the server data holds five.
        assertEquals(5, customers().getByFilter(new IClause[0]).size());
        assertEquals("agent", User.getCurrent().getLoginName());
        // A positive row version for the main tenant is the mark that the later differential syncs
        // in this class build on.
        assertTrue(SettingCore.getLastSyncRowVersion(manager.getMainTenant()) > 0);
    }

    @Test
    public void differentialSyncBringsOnlyNewerRows() {
        sync(SynchronizationMode.SyncComplete);
        // Only Id and Name are sent, so the server row is updated and becomes newer than what the
        // device last fetched.
        server.store().upsert("Customer", Map.of("Id", KLAS.toString(), "Name", "Klas renamed"), false);
        // an old row removed here stays away: the differential sync asks only for newer rows
        Customer karlin = customers().load(KARLIN);
        // The delete request is local only; the server row stays as it was, so a differential sync
        // has no newer version of it to bring back.
        karlin.setDeleteRequested(true);
        customers().save(karlin);

        SyncManager manager = sync(SynchronizationMode.SyncDifferential);

        assertTrue(messages(manager), manager.isAllTenantSuccess());
        assertEquals("Klas renamed", customers().load(KLAS).getName());
        // Null means the local row is gone and the unchanged server row was not fetched again.
        assertNull(customers().load(KARLIN));
    }

    @Test
    public void rowWithRsFalseIsDeleted() {
        sync(SynchronizationMode.SyncComplete);
        // Setting RS to false on the server row is what the differential sync turns into a local
        // delete.
        server.store().upsert("Customer", Map.of("Id", KLAS.toString(), "RS", false), false);

        sync(SynchronizationMode.SyncDifferential);

        assertNull(customers().load(KLAS));
        // The untouched neighbour survives, so only the flagged row was dropped.
        assertNotNull(customers().load(KARLIN));
    }

    @Test
    public void storeCheckWithoutItsRestrictionListIsStored() {
        sync(SynchronizationMode.SyncComplete);
        // A HashMap is used because Map.of rejects null values, and the null field is the point of
        // this test.
        Map<String, Object> row = new HashMap<>();
        row.put("Id", SHELF_CHECK.toString());
        row.put("RestrictToSkuCatalogueTypes", null);
        server.store().upsert("StoreCheck", row, false);

        SyncManager manager = sync(SynchronizationMode.SyncDifferential);

        assertTrue(messages(manager), manager.isAllTenantSuccess());
        // A null restriction list on the server is expected to arrive as an empty list, not null.
        assertTrue(SfaApp.getInstance().getDao(StoreCheck.class).load(SHELF_CHECK).getRestrictToSkuCatalogueTypes().isEmpty());
    }

    @Test
    public void localChangeIsUploadedAndComesBack() {
        sync(SynchronizationMode.SyncComplete);
        Customer klas = customers().load(KLAS);
        klas.setName("Klas on the device");
        customers().save(klas);
        // Saving a local change flags the row for upload.
        assertTrue(customers().load(KLAS).needsUpload());

        sync(SynchronizationMode.UploadEntities);
        // The upload alone carries the device's name to the server store.
        assertEquals("Klas on the device", server.store().findById("Customer", KLAS.toString()).get("Name"));

        SyncManager manager = sync(SynchronizationMode.SyncDifferential);
        assertTrue(messages(manager), manager.isAllTenantSuccess());
        assertEquals("Klas on the device", customers().load(KLAS).getName());
        // After the round trip the row matches the server and is no longer flagged.
        assertFalse(customers().load(KLAS).needsUpload());
    }

    @Test
    public void wrongPasswordEndsWithTheLoginError() {
        // Differs from the agent's real password by one character, so the server refuses the
        // login.
        SfaPreferences.setPassword("agent124");

        SyncManager manager = sync(SynchronizationMode.SyncComplete);

        assertFalse(manager.isAllTenantSuccess());
        String shown = messages(manager);
        // The localized invalid-credentials text must appear among the group messages, not just a
        // generic failure.
        assertTrue(shown, shown.contains(context().getString(R.string.sync_invalid_credentials)));
        // A failed login writes no customers locally.
        assertEquals(0, customers().getByFilter(new IClause[0]).size());
    }

    private SyncManager sync(SynchronizationMode mode) {
        Intent intent = new Intent(context(), SfaDemoSyncService.class)
                .putExtra(SyncService.EXTRA_SYNCHRONIZATION_MODE, mode.toString());
        Robolectric.buildIntentService(SfaDemoSyncService.class, intent).create().handleIntent().destroy();
        // The manager is shared by the app, so it reflects the run just finished.
        return SfaApp.getInstance().getSyncManager();
    }

    /** What the sync screen lists: each group's name and message. */
    private static String messages(SyncManager manager) {
        // One line per group, each ending in a newline.
        StringBuilder sb = new StringBuilder();
        for (SyncGroup group : manager.getSyncGroups()) {
            sb.append(group.getName(context())).append(": ").append(group.getMsg(context())).append('\n');
        }
        return sb.toString();
    }

    private static ISfaDao<Customer> customers() {
        return SfaApp.getInstance().getDao(Customer.class);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}

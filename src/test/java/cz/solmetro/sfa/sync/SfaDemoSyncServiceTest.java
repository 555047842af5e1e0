package cz.solmetro.sfa.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.SyncService;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.stubs.server.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the real SfaDemoSyncService against the sync server stand-in, started in-process.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SfaDemoSyncServiceTest {

    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        server = new SyncServer().log(null).start(0, "stubs/server-data");
        SfaPreferences.setServer("http://localhost:" + server.port());
        SfaPreferences.setUsername("agent");
        SfaPreferences.setPassword("agent123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SyncManager sync(SynchronizationMode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SfaDemoSyncService.class)
                .putExtra(SyncService.EXTRA_SYNCHRONIZATION_MODE, mode.toString());
        Robolectric.buildIntentService(SfaDemoSyncService.class, intent).create().handleIntent().destroy();
        return SfaApp.getInstance().getSyncManager();
    }

    private String messages(SyncManager manager) {
        StringBuilder sb = new StringBuilder();
        for (SyncGroup group : manager.getSyncGroups()) {
            sb.append(group.getName(RuntimeEnvironment.getApplication())).append(": ").append(group.getMsg(RuntimeEnvironment.getApplication())).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void fullSyncFillsTheDatabase() {
        SyncManager manager = sync(SynchronizationMode.SyncComplete);
        assertTrue(messages(manager), manager.isAllTenantSuccess());
        assertEquals(5, SfaApp.getInstance().getDao(Customer.class).getByFilter(new cz.solmetro.amber.dao.queryclauses.IClause[0]).size());
    }
}

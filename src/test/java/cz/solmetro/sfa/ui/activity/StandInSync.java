/*
 * Brings the app to the state it has after a first complete sync. It starts a SyncServer serving
 * the data directory, stores the server's address and the sign-in in the app's preferences, and
 * runs a complete sync. run can be called again inside a test to send or fetch changes with
 * another mode. The server stays up until close(), so tests hold it in try-with-resources.
 */
package cz.solmetro.sfa.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.sync.SyncService;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.sfa.sync.SfaDemoSyncService;
import cz.solmetro.stubs.server.SyncServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Test helper for the visit tests: the app's own sync service against the stand-in server, as
 * after the user's first sync (agent / agent123).
 */
public final class StandInSync implements AutoCloseable {

    /**
     * Public so tests can inspect what was uploaded, as the visit test does through store().
     */
    public final SyncServer server;

    private StandInSync(SyncServer server) {
        this.server = server;
    }

    /**
     * Starts the stand-in server on a free port, signs the app in and downloads everything.
     */
    public static StandInSync complete() throws IOException {
        // The data directory is served as it is. The URL below is built from port(), because 0 is
        // passed to start.
        StandInSync sync = new StandInSync(new SyncServer().log(null).start(0, "stubs/server-data"));
        Application app = RuntimeEnvironment.getApplication();
        // commit is synchronous, so the sync started in run already reads the new address.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SfaPreferences.SERVER_PREFERENCE, "http://localhost:" + sync.server.port())
                .commit();
        SfaPreferences.setUsername("agent");
        SfaPreferences.setPassword("agent123");
        sync.run(SynchronizationMode.SyncComplete);
        return sync;
    }

    /**
     * Runs one sync of the mode on this thread, the way the sync screen starts it.
     */
    public void run(SynchronizationMode mode) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SfaDemoSyncService.class)
                .putExtra(SyncService.EXTRA_SYNCHRONIZATION_MODE, mode.name());
        // handleIntent runs the service's work on this thread, so the sync is done before idle
        // runs what it posted to the main looper.
        Robolectric.buildIntentService(SfaDemoSyncService.class, intent).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        server.stop();
    }
}

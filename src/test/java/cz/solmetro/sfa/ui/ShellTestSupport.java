/*
 * Prepares app state for shell UI tests. It copies the server data files into a temporary
 * directory, leaving out skipped tables, serves them with a SyncServer, points the app's
 * preferences at that server, signs in and runs one complete sync on the calling thread. The
 * instance holds the server until close(), so callers keep it in try-with-resources. The texts
 * helpers flatten what a view tree shows into one string for assertions. idle and waitUntil hand
 * off to Ui, so the main looper is driven the same way as in the visit tests.
 */
package cz.solmetro.sfa.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.sfa.ui.activity.Ui;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.sync.SyncService;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.sfa.sync.SfaDemoSyncService;
import cz.solmetro.stubs.server.SyncServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * Test support for the shell's jobs: the app's own sync service against the stand-in server (as
 * the agent after the first sync), and reading what a screen shows.
 */
final class ShellTestSupport implements AutoCloseable {

    /**
     * Kept so close() can stop it; it is package-private so tests in this package can reach the
     * server directly.
     */
    final SyncServer server;

    private ShellTestSupport(SyncServer server) {
        this.server = server;
    }

    /**
     * Signs in as agent / agent123 and runs a complete sync of the stand-in server's data (the
     * tables listed in skip left out).
     */
    static ShellTestSupport synced(String... skip) throws IOException {
        Path dir = Files.createTempDirectory("server-data");
        File source = new File("stubs/server-data");
        // The label lets a skip match jump straight to the next file. A skipped name s drops only
        // the file s + ".json", so skipping "X" drops X.json and keeps every other file.
        outer:
        for (File f : source.listFiles()) {
            for (String s : skip)
                if (f.getName().equals(s + ".json")) continue outer;
            // Only plain files are copied at this level. Subdirectories are left out, and blobs is
            // copied by the block below.
            if (f.isFile()) Files.copy(f.toPath(), dir.resolve(f.getName()));
        }
        File blobs = new File(source, "blobs");
        if (blobs.isDirectory()) {
            Files.createDirectories(dir.resolve("blobs"));
            // Blob files are copied flat, one level deep, and the skip list does not apply to
            // them.
            for (File f : blobs.listFiles()) Files.copy(f.toPath(), dir.resolve("blobs").resolve(f.getName()));
        }
        // Port 0 is passed to start, so the preference URL below is built from port() rather than
        // from a fixed number.
        ShellTestSupport support = new ShellTestSupport(new SyncServer().log(null).start(0, dir.toString()));
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the sync service started below already reads the new
        // server address.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SfaPreferences.SERVER_PREFERENCE, "http://localhost:" + support.server.port())
                .commit();
        SfaPreferences.setUsername("agent");
        SfaPreferences.setPassword("agent123");
        Intent intent = new Intent(app, SfaDemoSyncService.class)
                .putExtra(SyncService.EXTRA_SYNCHRONIZATION_MODE, SynchronizationMode.SyncComplete.name());
        // handleIntent runs the service's work on this thread, so the sync has finished when this
        // returns. idle then runs whatever the sync posted to the main looper.
        Robolectric.buildIntentService(SfaDemoSyncService.class, intent).create().handleIntent().destroy();
        idle();
        return support;
    }

    static void idle() {
        Ui.idle();
    }

    /** Idles the main looper until the condition holds (loaders deliver from background threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        Ui.waitUntil(condition);
    }

    /** The texts of the shown views of the activity, joined by " | ". */
    static String texts(Activity activity) {
        StringBuilder b = new StringBuilder();
        collect(activity.getWindow().getDecorView(), b);
        return b.toString();
    }

    static String texts(View view) {
        StringBuilder b = new StringBuilder();
        collect(view, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree, so texts
        // inside a hidden container never appear, even when its children are visible.
        if (v.getVisibility() != View.VISIBLE) return;
        // Every non-empty text gets the separator in front of it. Views showing "A" and "B" give "
        // | A | B", and a tree with no text gives an empty string.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            b.append(" | ").append(((TextView) v).getText());
        // Children are visited in order after their parent, so the result follows a depth-first,
        // top-to-bottom reading order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), b);
    }

    @Override
    public void close() {
        // Stops the server started in synced. The synced data and the preferences written there
        // are not reset here.
        server.stop();
    }
}

/*
 * Test helper used in try-with-resources. synced starts SyncServer on a free port with the
 * "stubs/server-data" files, points the app's server preference at it, sets the credentials and
 * runs a complete sync through SfaDemoSyncService, so each test begins with synced data. start
 * builds activities and keeps their controllers, and close destroys them newest first before
 * stopping the server. The static helpers drain or advance the main looper and search a window's
 * view tree.
 */
package cz.solmetro.sfa.ui.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import cz.solmetro.sfa.ui.activity.Ui;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.sync.SyncService;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.sfa.sync.SfaDemoSyncService;
import cz.solmetro.stubs.server.SyncServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the stand-in server on a free port, the app signed in as
 * agent and synchronized by its own sync service, and a main-looper wait for the loaders.
 */
public final class StandIn implements AutoCloseable {

    /**
     * Public so tests can read the port and the records the server stored after an upload.
     */
    public final SyncServer server;
    /**
     * Controllers of started activities, newest at index 0, in the order close destroys them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    private StandIn(SyncServer server) {
        this.server = server;
    }

    /**
     * Starts the server, signs the app in as agent / agent123 and runs a complete sync.
     */
    public static StandIn synced() throws IOException {
        // Port 0 lets the server pick a free port, read back later through port(); it logs to
        // standard output only when the standin.log system property is true, and otherwise null is
        // passed.
        StandIn standIn = new StandIn(new SyncServer().log(Boolean.getBoolean("standin.log") ? System.out : null).start(0, "stubs/server-data"));
        Application app = RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, so the sync below already uses this server's
        // URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SfaPreferences.SERVER_PREFERENCE, "http://localhost:" + standIn.server.port())
                .commit();
        SfaPreferences.setUsername("agent");
        SfaPreferences.setPassword("agent123");
        standIn.sync(SynchronizationMode.SyncComplete);
        return standIn;
    }

    /**
     * One sync of the mode on this thread, as the sync screen starts it.
     */
    public void sync(SynchronizationMode mode) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SfaDemoSyncService.class)
                .putExtra(SyncService.EXTRA_SYNCHRONIZATION_MODE, mode.name());
        // The intent service runs on the calling thread from create to destroy, so the sync has
        // finished when this returns; idle then delivers what it posted to the main looper.
        Robolectric.buildIntentService(SfaDemoSyncService.class, intent).create().handleIntent().destroy();
        idle();
    }

    public static void idle() {
        Ui.idle();
    }

    /**
     * Lets a second of the app's clock pass, as a user looks before tapping (the app ignores taps
     * that come too fast).
     */
    public static void pause() {
        // Advances the paused main looper's clock by one second and runs the tasks that fall due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /**
     * Runs the main looper until the condition holds; loaders deliver from background threads.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        Ui.waitUntil(condition);
    }

    /**
     * The main screen's navigation drawer.
     */
    public static com.google.android.material.navigation.NavigationView navigation(android.app.Activity activity) {
        // Searches the whole decor view and returns the first NavigationView in the window, or
        // null.
        return find(activity.getWindow().getDecorView(), com.google.android.material.navigation.NavigationView.class);
    }

    /**
     * The first view of the type in the tree, or null.
     */
    public static <V extends android.view.View> V find(android.view.View v, Class<V> type) {
        // Depth-first, a parent before its children, and the first match wins.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of the shown text views under v, one a line.
     */
    public static String texts(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(android.view.View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped with its whole subtree, so text on hidden pages is
        // not collected.
        if (v.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.TextView) {
            // Each text ends with a newline, and callers test the joined string with contains.
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Starts an activity as Android does; close() destroys it, so that none stays registered for later tests. */
    public <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup takes the activity through create, start, resume and making it visible, so the
        // returned activity is on screen.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        // Added at the front so close destroys the latest activity first.
        started.add(0, controller);
        return controller.get();
    }

    @Override
    public void close() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }
}

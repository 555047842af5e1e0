/*
 * Drives a cold start from end to end. The package manager's launch intent must point at
 * EntranceActivity, which is created and resumed, then polled until it starts the main screen. In
 * paused looper mode, posted work runs only on explicit idle calls, so the test alternates idling
 * the main looper with short real sleeps to let work on other threads finish.
 */
package cz.solmetro.limigo_emco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cz.solmetro.amber.entrance.EntranceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/** The start as Android does it: the manifest's Application, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    /**
     * Holds every controller opened through show, so the After method can tear them down even when
     * an assertion fails partway through a test.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : shown) {
            controller.pause().stop().destroy();
        }
    }

    private <A extends Activity> A show(ActivityController<A> controller) {
        shown.add(controller);
        // setup runs create, start, postCreate, resume and visible, then get returns the live
        // activity.
        return controller.setup().get();
    }

    @Test
    public void launcherOpensTheDatabasesAndHandsOverToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LimigoApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(EntranceActivity.class.getName(), launch.getComponent().getClassName());

        EntranceActivity entrance = show(Robolectric.buildActivity(EntranceActivity.class, launch));
        Intent next = null;
        // Waits at most 100 rounds of about 100 ms each, roughly ten seconds. If nothing is
        // started in that time, next stays null and the assertion below fails with a
        // NullPointerException.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(entrance).getNextStartedActivity();
            if (next == null) Thread.sleep(100);
        }
        assertEquals("cz.solmetro.sfa.ui.MainActivity", next.getComponent().getClassName());
        // Besides starting the main screen, EntranceActivity must have called finish on itself.
        assertTrue(entrance.isFinishing());
    }
}

package cz.solmetro.limigo_emco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cz.solmetro.amber.entrance.EntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** The start as Android does it: the manifest's Application, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    @Test
    public void launcherOpensTheDatabasesAndHandsOverToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LimigoApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(EntranceActivity.class.getName(), launch.getComponent().getClassName());

        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class, launch).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(entrance).getNextStartedActivity();
            if (next == null) Thread.sleep(100);
        }
        assertEquals("cz.solmetro.sfa.ui.MainActivity", next.getComponent().getClassName());
        assertTrue(entrance.isFinishing());
    }
}

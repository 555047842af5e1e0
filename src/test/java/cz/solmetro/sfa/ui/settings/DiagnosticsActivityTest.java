/*
 * Drives the diagnostics and About screens after StandInSync.complete() has filled the app's data.
 * One test sends the database and waits for the finished toast. It then shows that a wrong
 * password in the backup's security dialog keeps the dialog open, marks the field with an error
 * and starts no activity. Last, it checks that About lists the current user. The main looper is
 * paused, so posted work such as dialog display only runs when the test idles it.
 */
package cz.solmetro.sfa.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.PersonNameFormatter;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Diagnostics after a sync: sending the database reaches the stand-in server, a protected action
 * (backup) stays closed behind the security check on a wrong password; About shows the signed-in
 * user.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DiagnosticsActivityTest {

    @Test
    public void sendsDatabaseRefusesWrongSecurityPasswordAndAboutShowsUser() throws Exception {
        // Every step happens inside the try block, so the StandInSync is closed even when an
        // assertion fails.
        try (StandInSync sync = StandInSync.complete()) {
            ActivityController<DiagnosticsActivity> diagnostics = Robolectric.buildActivity(DiagnosticsActivity.class).setup();
            // The activity's first fragment is the preference screen; its preferences are found by
            // key below.
            PreferenceFragmentCompat screen = preferences(diagnostics.get().getSupportFragmentManager().getFragments().get(0));

            // Sending may finish after the click returns, so the test waits for the toast rather
            // than asserting at once.
            screen.findPreference("send_data").performClick();
            String sent = RuntimeEnvironment.getApplication().getString(R.string.file_send_finished);
            // String.valueOf turns a missing toast into "null", so the comparison simply stays
            // false until the finished message appears.
            Ui.waitUntil(() -> sent.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

            screen.findPreference("backup_data").performClick();
            // The looper is paused, so the security dialog is only shown once the queued work
            // runs.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog check = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText password = check.findViewById(R.id.pwd);
            password.setText("wrong");
            // The positive button is pressed with the wrong password, and the queued work is run
            // again before the dialog is checked.
            check.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A refused check leaves the dialog on screen instead of closing it.
            assertTrue(check.isShowing());
            assertNotNull(password.getError());
            // no file picker for the backup was opened
            assertNull(shadowOf(diagnostics.get()).getNextStartedActivity());
            // The dialog is closed before the activity is torn down.
            check.dismiss();
            diagnostics.pause().stop().destroy();

            ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
            PreferenceFragmentCompat info = preferences(about.get().getSupportFragmentManager().getFragments().get(0));
            // The expected text is built with the same formatter and the same current user, so the
            // test does not depend on how names are written.
            String user = new PersonNameFormatter().format(about.get(), User.getCurrent());
            assertEquals(user, String.valueOf(info.findPreference("logged_user").getSummary()));
            about.pause().stop().destroy();
        }
    }

    /**
     * Casts the first fragment so preferences can be looked up by key.
     */
    private static PreferenceFragmentCompat preferences(Fragment fragment) {
        return (PreferenceFragmentCompat) fragment;
    }
}

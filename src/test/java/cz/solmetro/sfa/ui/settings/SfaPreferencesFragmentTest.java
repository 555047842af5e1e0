/*
 * Sets up a sales account through the settings screen. The first test starts MainActivity without
 * credentials and captures the settings intent it launches. The second test builds that intent
 * itself. Both use enterServerAndLogin, which picks the "other server" row in the server dialog,
 * types the URL, login and password, and leaves with back. The stored values are then read through
 * SfaPreferences, and the screen is reopened to check what it shows. rowShowing and texts find a
 * dialog row by its visible text, not by a fixed position. The looper is paused, so every step is
 * followed by idle().
 */
package cz.solmetro.sfa.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.utils.EncryptionUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.MasterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Account setup: without credentials the main screen opens Settings by itself; the server picked
 * as "other server" with its URL, the login and the password are kept and shown again.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SfaPreferencesFragmentTest {

    /**
     * The server URL that is typed in and expected back, both from SfaPreferences and from the
     * reopened screen.
     */
    private static final String URL = "http://localhost:8099";

    @Test
    public void settingsOpenWithoutCredentialsAndKeepServerLoginAndPassword() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets MainActivity's queued start of the settings screen run, so getNextStartedActivity
        // can capture it.
        idle();
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), settings.getComponent().getClassName());
        // The id extra is kept in the captured intent, which is reused to open the same screen
        // again.
        assertEquals("10", settings.getStringExtra("id"));

        enterServerAndLogin(settings);

        assertEquals(URL, SfaPreferences.getServer());
        assertEquals("agent", SfaPreferences.getUsername());
        // The password is never stored as typed. For "agent123" the expected value is SHA-256
        // applied to the SHA-1 of that text.
        assertEquals(EncryptionUtils.toSHA256(EncryptionUtils.toSHA1("agent123")), SfaPreferences.getPassword());

        ActivityController<MasterActivity> again = Robolectric.buildActivity(MasterActivity.class, settings).setup();
        idle();
        // Only the URL and login are checked on the reopened screen; the password field's text is
        // not compared.
        assertEquals(URL, ((TextView) again.get().findViewById(R.id.serverurl)).getText().toString());
        assertEquals("agent", ((TextView) again.get().findViewById(R.id.login)).getText().toString());
        again.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void passwordTouchedAndLeftEmptyKeepsTheStoredOne() {
        // Builds the settings intent directly with the same id extra, without starting
        // MainActivity.
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), MasterActivity.class).putExtra("id", "10");
        enterServerAndLogin(settings);

        ActivityController<MasterActivity> again = Robolectric.buildActivity(MasterActivity.class, settings).setup();
        idle();
        // The password field gets focus but no text, and the screen is then left with back.
        again.get().findViewById(R.id.password).requestFocus();
        again.get().onBackPressed();
        idle();
        again.pause().stop().destroy();

        // An empty, only focused field must leave the earlier hash unchanged.
        assertEquals(EncryptionUtils.toSHA256(EncryptionUtils.toSHA1("agent123")), SfaPreferences.getPassword());
    }

    /** Picks "Other server" in Settings, types its URL, the login and the password, and goes back. */
    private static void enterServerAndLogin(Intent settings) {
        ActivityController<MasterActivity> master = Robolectric.buildActivity(MasterActivity.class, settings).setup();
        idle();
        master.get().findViewById(R.id.btnServer).performClick();
        idle();
        ListView servers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int other = rowShowing(servers, master.get().getString(R.string.other_server));
        // The row view comes from the adapter and is passed together with the row's position as
        // both position and id.
        servers.performItemClick(servers.getAdapter().getView(other, null, servers), other, other);
        idle();
        ((EditText) master.get().findViewById(R.id.serverurl)).setText(URL);
        ((EditText) master.get().findViewById(R.id.login)).setText("agent");
        EditText password = master.get().findViewById(R.id.password);
        // The field is focused before typing, the same way the second test touches it.
        password.requestFocus();
        password.setText("agent123");
        // Values are checked only after the screen has been left with back, so the assertions
        // depend on leaving the screen.
        master.get().onBackPressed();
        idle();
        master.pause().stop().destroy();
    }

    /**
     * Builds each row's view and returns the first row whose joined text contains the given text;
     * it throws AssertionError if none matches.
     */
    private static int rowShowing(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, list)).contains(text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Collects text depth-first. A TextView gives its text, and a ViewGroup joins its children's
     * texts, each followed by '|'. A row holding "Other server" and "x" yields "Other server|x|".
     * Any other leaf gives "", and contains() accepts partial matches.
     */
    private static String texts(android.view.View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i))).append('|');
        }
        return sb.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

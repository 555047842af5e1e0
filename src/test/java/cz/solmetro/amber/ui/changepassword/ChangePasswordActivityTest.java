/*
 * Runs the password change against a local SyncServer that setUp starts on a free port with data
 * from stubs/server-data, with the app's server, user name and password preferences pointed at it.
 * The looper is paused, so the test drains it itself. waitFor polls a condition while idling the
 * looper, for results that arrive later. A rejected new password must leave the stored value as it
 * was. An accepted one replaces it with the SHA-256 of its SHA-1, and a complete sync through the
 * demo sync service then has to succeed.
 */
package cz.solmetro.amber.ui.changepassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.SyncService;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.amber.utils.EncryptionUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.sync.SfaDemoSyncService;
import cz.solmetro.stubs.server.SyncServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Changes the password against the stand-in server: the server's rules are enforced, the change is
 * accepted, and the next synchronization logs in with the new password.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChangePasswordActivityTest {

    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which port() reads back on the next line.
        server = new SyncServer().log(null).start(0, "stubs/server-data");
        SfaPreferences.setServer("http://localhost:" + server.port());
        SfaPreferences.setUsername("agent");
        SfaPreferences.setPassword("agent123");
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next one start its own.
        server.stop();
    }

    @Test
    public void rulesAreEnforcedAndTheNextSyncUsesTheNewPassword() {
        ActivityController<ChangePasswordActivity> screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        ChangePasswordActivity activity = screen.get();
        // The form is only filled once the detail panel is visible, which waitFor awaits while
        // draining the looper.
        waitFor(() -> activity.findViewById(R.id.pnlDetail).getVisibility() == View.VISIBLE);
        // Captured before any attempt, so the test can show that the rejected change leaves it
        // untouched and the accepted one replaces it.
        String oldHash = SfaPreferences.getPassword();

        type(activity, R.id.txtCurrentPassword, "agent123");
        type(activity, R.id.txtNewPassword, "secret");
        type(activity, R.id.txtNewPassword2, "secret");
        activity.findViewById(R.id.btnChange).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the stand-in's rules ask for a digit
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is showing and the stored password is unchanged, so the short password was
        // refused without being stored.
        assertEquals(oldHash, SfaPreferences.getPassword());

        type(activity, R.id.txtNewPassword, "secret77");
        type(activity, R.id.txtNewPassword2, "secret77");
        activity.findViewById(R.id.btnChange).performClick();
        // The accepted change lands later, so the test polls until the stored password differs
        // from the old one instead of idling once.
        waitFor(() -> !oldHash.equals(SfaPreferences.getPassword()));
        // The stored value is the SHA-256 of the SHA-1 of the new text, hashed in that order.
        assertEquals(EncryptionUtils.toSHA256(EncryptionUtils.toSHA1("secret77")), SfaPreferences.getPassword());

        // A complete sync logs in with the stored credentials, so success for every tenant shows
        // that the server accepted the new password.
        assertTrue(sync().isAllTenantSuccess());
    }

    private static void type(ChangePasswordActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Polls every 20 ms and drains the main looper on each round so posted results are delivered;
     * it fails with an AssertionError after 15 seconds, and an interrupt fails the test too.
     */
    private static void waitFor(BooleanSupplier condition) {
        long until = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static SyncManager sync() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SfaDemoSyncService.class)
                .putExtra(SyncService.EXTRA_SYNCHRONIZATION_MODE, SynchronizationMode.SyncComplete.toString());
        // handleIntent runs the sync on the test thread, so it has finished when the call returns;
        // the outcome is read from the app's SyncManager rather than from the service.
        Robolectric.buildIntentService(SfaDemoSyncService.class, intent).create().handleIntent().destroy();
        return SfaApp.getInstance().getSyncManager();
    }
}

package cz.solmetro.amber.ui.changepassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.utils.EncryptionUtils;
import cz.solmetro.stubs.server.SyncServer;

import java.util.function.BooleanSupplier;

/**
 * The change password screen loads the password rules from the server, then sends the new
 * password; once the server has taken it, the new password is the stored one and the screen says
 * so.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private SyncServer server;

    @Before
    public void signIn() throws Exception {
        server = new SyncServer().log(null).start(0, "stubs/server-data");
        SfaPreferences.setServer("http://localhost:" + server.port());
        SfaPreferences.setUsername("agent");
        SfaPreferences.setPassword("agent123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newPasswordIsTakenByTheServer() throws Exception {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        View form = activity.findViewById(R.id.pnlDetail);
        awaitMain(() -> form.getVisibility() == View.VISIBLE);
        assertEquals("At least 6 characters", ((TextView) activity.findViewById(R.id.lblMinimalLengthCharacters)).getText().toString());

        ((EditText) activity.findViewById(R.id.txtCurrentPassword)).setText("agent123");
        ((EditText) activity.findViewById(R.id.txtNewPassword)).setText("Better2Pass!");
        ((EditText) activity.findViewById(R.id.txtNewPassword2)).setText("Better2Pass!");
        activity.findViewById(R.id.btnChange).performClick();
        TextView status = activity.findViewById(R.id.lblStatus);
        awaitMain(() -> status.getText().length() > 0);

        assertTrue(status.getText().toString(), status.getText().toString().startsWith("The password has been changed"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(EncryptionUtils.toSHA256(EncryptionUtils.toSHA1("Better2Pass!")), SfaPreferences.getPassword());
    }

    @Test
    public void wrongCurrentPasswordIsRefusedAndTheFormStaysOpen() throws Exception {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        View form = activity.findViewById(R.id.pnlDetail);
        awaitMain(() -> form.getVisibility() == View.VISIBLE);

        ((EditText) activity.findViewById(R.id.txtCurrentPassword)).setText("guessed1");
        ((EditText) activity.findViewById(R.id.txtNewPassword)).setText("Better2Pass!");
        ((EditText) activity.findViewById(R.id.txtNewPassword2)).setText("Better2Pass!");
        activity.findViewById(R.id.btnChange).performClick();
        TextView status = activity.findViewById(R.id.lblStatus);
        awaitMain(() -> status.getText().length() > 0);

        assertTrue(status.getText().toString(), status.getText().toString().startsWith("The password could not be changed"));
        assertTrue(activity.findViewById(R.id.btnChange).isEnabled());
        assertEquals(EncryptionUtils.toSHA256(EncryptionUtils.toSHA1("agent123")), SfaPreferences.getPassword());
    }

    /**
     * Runs the main looper until the loaders have delivered what the condition waits for.
     */
    private static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}

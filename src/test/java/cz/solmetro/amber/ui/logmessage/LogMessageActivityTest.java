/*
 * Stores two entries through LogMessage, opens the log screen and checks that both are listed with
 * the newest first. A tap on a row must show that message's text and type in full, and Back must
 * return to the complete list.
 */
package cz.solmetro.amber.ui.logmessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.LogMessage;

/**
 * The log message screen lists what LogMessage stored, newest first; a message picked from the
 * list is shown in full (on a phone in place of the list, which Back brings back).
 */
@RunWith(RobolectricTestRunner.class)
public class LogMessageActivityTest {

    @Test
    public void listsStoredMessagesAndShowsThePickedOne() throws Exception {
        LogMessage.logInfo("Synchronization", "Download finished");
        // The pause gives the error a later timestamp than the info entry, so the newest-first
        // order is defined.
        Thread.sleep(5);
        LogMessage.logError("Customer 42 could not be saved");

        ActivityController<LogMessageActivity> controller = Robolectric.buildActivity(LogMessageActivity.class);
        try {
            LogMessageActivity activity = controller.setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = activity.findViewById(android.R.id.list);
            assertEquals(2, list.getAdapter().getCount());
            TextView newest = list.getAdapter().getView(0, null, list).findViewById(R.id.lblCategory);
            // Row 0 is the error, which was logged without a category, so the row must show
            // CATEGORY_GENERAL.
            assertEquals(LogMessage.CATEGORY_GENERAL, newest.getText().toString());

            // Tapping row 0 opens the error in full, and the idle lets the detail appear before it
            // is read.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();

            TextView message = activity.findViewById(R.id.lblMessage);
            assertEquals("Customer 42 could not be saved", message.getText().toString());
            assertEquals("ERROR", ((TextView) activity.findViewById(R.id.lblType)).getText().toString());

            // Back returns to the list, which must still hold both entries.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}

/*
 * Puts LoggingUncaughtExceptionHandler over a recording default handler, crashes a thread, and
 * then walks the crash report list and detail screens. The previous default handler and the
 * instance's private _previousHandler link are saved first and restored in finally, so the
 * process-wide state survives even a failing test. The list must hold one report with a
 * timestamped file name. A tap must start the detail activity, and that activity, built from the
 * very intent the tap produced, must show the stack trace with its cause and its closing line.
 */
package cz.solmetro.amber.ui.uncaughtexception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cz.solmetro.amber.R;
import cz.solmetro.amber.utils.LoggingUncaughtExceptionHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A crash is written as a report by the app's crash handler (and passed on to the handler that was
 * in place before); the crash report list shows it, and picking it opens the report's text.
 */
@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionActivityTest {

    @Test
    public void crashReportIsListedAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The default handler is process-wide, so it is saved here to be put back in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // the app's start installed the handler already: its link to the earlier handler is put back afterwards
        Field previous = LoggingUncaughtExceptionHandler.class.getDeclaredField("_previousHandler");
        previous.setAccessible(true);
        // Read by reflection because the field is private; restoring it keeps later crashes from
        // being chained to the recording lambda below.
        Object previousBefore = previous.get(LoggingUncaughtExceptionHandler.getInstance());
        List<Throwable> passedOn = new ArrayList<>();
        try {
            // This lambda records whatever the app's handler passes on, which the assertion after
            // finally counts.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
            // as at the start of the app (SfaApp), over the handler then in place
            LoggingUncaughtExceptionHandler.getInstance().init(app);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("Stock went negative", new ArithmeticException("2 - 3"));
            });
            // join returns only after the thread has died, and the uncaught exception is handled
            // before that, so the report exists when the list is opened.
            crashing.start();
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            previous.set(LoggingUncaughtExceptionHandler.getInstance(), previousBefore);
        }
        // Exactly one exception passed on shows that the app's handler chained to the handler that
        // was default when init ran.
        assertEquals(1, passedOn.size());

        ActivityController<UncaughtExceptionListActivity> listController = Robolectric.buildActivity(UncaughtExceptionListActivity.class);
        Intent opened;
        try {
            UncaughtExceptionListActivity list = listController.setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ListView reports = list.findViewById(android.R.id.list);
            assertEquals(1, reports.getAdapter().getCount());
            String name = ((TextView) reports.getAdapter().getView(0, null, reports)).getText().toString();
            // The name must be "stack-", eight digits, an underscore, six digits and
            // ".stacktrace"; the name is the assertion message, so a failure prints it.
            assertTrue(name, name.matches("stack-\\d{8}_\\d{6}\\.stacktrace"));

            reports.performItemClick(reports.getAdapter().getView(0, null, reports), 0, 0);
            // Robolectric records the started intent instead of launching it, so it is taken from
            // the shadow and the detail activity is built from it below.
            opened = shadowOf(list).getNextStartedActivity();
        } finally {
            listController.pause().stop().destroy();
        }
        assertEquals(UncaughtExceptionDetailActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<UncaughtExceptionDetailActivity> detailController = Robolectric.buildActivity(UncaughtExceptionDetailActivity.class, opened);
        try {
            UncaughtExceptionDetailActivity detail = detailController.setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            String report = ((TextView) detail.findViewById(R.id.lblText)).getText().toString();
            // The report has to begin with the exception's toString, include its cause and end
            // with the closing marker; each assertion prints the whole text if it fails.
            assertTrue(report, report.startsWith("java.lang.IllegalStateException: Stock went negative"));
            assertTrue(report, report.contains("java.lang.ArithmeticException: 2 - 3"));
            assertTrue(report, report.contains("****  End of current Report ***"));
        } finally {
            detailController.pause().stop().destroy();
        }
    }
}

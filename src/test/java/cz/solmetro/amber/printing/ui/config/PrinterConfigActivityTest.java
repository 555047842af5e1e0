/*
 * Drives the printer settings screen through its ListView and dialogs on Robolectric's main
 * looper. It then starts the printing screen from the intent that the last settings row fires, and
 * reads what reached the paired device from a file in a temporary output folder. setUp sets
 * printer.output.dir before PrinterStandIns.install, so the socket reader and the device writers
 * use that folder. tearDown destroys the activities, stops the reader and clears the property.
 * Background work is waited for with await, which polls for up to 30 seconds and advances the
 * looper between checks.
 */
package cz.solmetro.amber.printing.ui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cz.solmetro.amber.printing.PrinterStandIns;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.ui.PrintingActivity;

/**
 * Job: choose and test a printer. On the printer settings screen the Zebra printer is chosen,
 * then its paired Bluetooth device; the test page then goes to that device as CPCL.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterConfigActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<PrinterConfigActivity> config;
    private ActivityController<PrintingActivity> printing;

    @Before
    public void setUp() {
        // The property must be set before install, because install fixes the reader's output file
        // at that point.
        System.setProperty("printer.output.dir", folder.getRoot().getPath());
        PrinterStandIns.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (printing != null) {
            // Only the activities that were actually built are destroyed, and this happens before
            // the reader is stopped.
            printing.pause().stop().destroy();
        }
        if (config != null) {
            config.pause().stop().destroy();
        }
        PrinterStandIns.uninstall();
        System.clearProperty("printer.output.dir");
    }

    @Test
    public void choosesThePrinterAndItsDeviceAndPrintsATestPage() throws Exception {
        config = Robolectric.buildActivity(PrinterConfigActivity.class).setup();
        idle();
        ListView settings = find(config.get().getWindow().getDecorView(), ListView.class);
        // Before a printer is chosen, the screen shows a single row.
        await(() -> settings.getCount() == 1);

        click(settings, 0);
        // The click picks the first dialog row whose text starts with the given words.
        click(dialogList(), "Zebra mobile");
        // Choosing a printer adds two rows, one for its device and one for the test print.
        await(() -> settings.getCount() == 3);
        assertEquals("Zebra mobile (CPCL, Bluetooth)", description(settings, 0));

        click(settings, 1);
        // The device dialog offers the bonded devices by name.
        click(dialogList(), "Zebra ZQ520");
        await(() -> "Zebra ZQ520".equals(description(settings, 1)));

        click(settings, 2);
        // getNextStartedActivity takes the oldest intent the application recorded. If nothing was
        // started it returns null, and the next line fails.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrintingActivity.class.getName(), started.getComponent().getClassName());
        // The printing screen is built from that same intent, so it receives everything the
        // settings screen put in it.
        printing = Robolectric.buildActivity(PrintingActivity.class, started).setup();

        // The file name contains the device address with its colons removed.
        File sent = new File(folder.getRoot(), "zebra-001122334401.bin");
        String finished = printing.get().getString(R.string.print_finished);
        try {
            // Waiting ends when the screen closes itself or shows the finished message.
            await(() -> printing.get().isFinishing() || texts(printing.get().getWindow().getDecorView()).contains(finished));
        } catch (AssertionError e) {
            // On a timeout, the failure message includes the visible screen text and whether any
            // bytes reached the file.
            throw new AssertionError(texts(printing.get().getWindow().getDecorView()) + " sent=" + sent.exists(), e);
        }
        String cpcl = new String(Files.readAllBytes(sent.toPath()), StandardCharsets.US_ASCII);
        assertTrue(cpcl, cpcl.startsWith("! 0 200 200 "));
        // Either line ending is accepted after the test page title.
        assertTrue(cpcl, cpcl.contains(" Printer Test Page\r\n") || cpcl.contains(" Printer Test Page\n"));
        assertTrue(cpcl, cpcl.trim().endsWith("PRINT"));
    }

    /** Runs the main looper until the condition holds (loaders and printing work in the background). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 seconds of wall time. Each pass asserts the deadline, runs the
        // looper, and then sleeps 20 ms of real time so background threads can progress.
        for (long until = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            idle();
        }
    }

    /** Lets the clock pass the screens' double-tap guard and runs what is due. */
    private static void idle() {
        // idleFor moves the looper clock forward one second and runs every task that has become
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(ListView list, int position) {
        // getView with a null convertView builds a fresh row, and performItemClick hands it to the
        // list's click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    private static void click(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows that are not TextViews are skipped, and the first row matching the prefix is
            // clicked.
            if (row instanceof TextView && ((TextView) row).getText().toString().startsWith(text)) {
                click(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static ListView dialogList() {
        // This cast fails if the most recent dialog is not an AlertDialog.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static String description(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.description)).getText().toString();
    }

    /** The texts of the shown views. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only views whose own visibility is VISIBLE count. A hidden ViewGroup is not descended
        // into, so all its children are left out.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first in child order and returns the first match. It returns null
        // when nothing matches, so callers fail on their first use of the result.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Runs the printer's print call on a worker thread while the test thread acts as the user of the
 * module's screen. start launches printing, polls the application for the activity that printing
 * starts, and builds that activity from the captured intent. The test then clicks on the screen,
 * and finish keeps idling the main looper until the worker ends, returning the result the worker
 * stored. setUp must run first, because print uses the printer it fetched and created. tearDown
 * closes the screen before destroying the printer and uninstalling PrinterStandIns.
 */
package cz.solmetro.sfa.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.printing.PrinterStandIns;
import cz.solmetro.amber.printing.Printers;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.printer.pegas.PegasPrinter;
import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;
import cz.solmetro.amber.printing.printer.pegas.result.ScriptResultType;
import cz.solmetro.amber.printing.printer.pegas.result.StatementResultType;
import cz.solmetro.amber.printing.printer.pegas.statement.Utils;
import cz.solmetro.amber.printing.printer.pegas.test.PegasResultActivity;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CashRegisterOptimization;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptItem;
import cz.solmetro.sfa.printing.vanselling.SalesReceiptFiscalPrintTemplate;
import cz.solmetro.sfa.printing.vanselling.SalesReceiptNonFiscalPrintJob;
import cz.solmetro.sfa.printing.vanselling.SalesReceiptNonFiscalPrintTemplate;

/**
 * Job: a fiscal receipt through the Pegas fiscal module. The script goes to the module's service,
 * here TestPegasDevice, which shows it in PegasResultActivity; the answer sent from there comes back
 * as the printer's result.
 */
@RunWith(RobolectricTestRunner.class)
public class PegasPrintingTest {

    private Application app;
    private PegasPrinter printer;
    private Documents documents;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // PrinterStandIns.install runs before the printer is fetched, and its uninstall comes last
        // in tearDown, after the printer is destroyed.
        PrinterStandIns.install(app);
        documents = new Documents();
        // The printer comes from the application's Chest through Printers.Source, and the cast
        // fails the test if another type comes back.
        printer = (PegasPrinter) (new Chest.Default((Chest) app).take(Printers.Source.class, app))
                .printer(app, PegasPrinter.class);
        // onActivityCreate must report true; idling the main looper afterwards runs whatever it
        // posted.
        assertTrue(printer.onActivityCreate());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // screen is set only once start has built the activity, so a test that failed before that
        // point skips this.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        printer.onActivityDestroy();
        PrinterStandIns.uninstall();
    }

    @Test
    public void sendsTheFiscalReceiptAndShowsTheModulesAnswer() throws Exception {
        Receipt receipt = SfaApp.getInstance().getDao(Receipt.class).load(Documents.RECEIPT);
        PegasResultActivity shown = start(new SalesReceiptFiscalPrintTemplate(receipt.getId()));

        String script = ((TextView) shown.findViewById(R.id.lblOriginal)).getText().toString();
        // Splitting with limit -1 yields one piece more than the number of item statements, so
        // three active items give four pieces and the check compares 3 with 3.
        assertEquals(receipt.getActiveItems().size(), script.split("\nitemSale:", -1).length - 1);
        for (ReceiptItem item : receipt.getActiveItems()) {
            // The assertion message is the whole script, so a failure shows what was actually
            // sent.
            assertTrue(script, script.contains("itemSale:0," + Utils.formatText(item.getSku().getName()) + ","
                    + Utils.formatPrice(item.getTotalPriceWithVat()) + ","));
        }
        // The payment statement must carry the receipt's formatted VAT-inclusive total.
        assertTrue(script, script.contains("\npayment:0,16," + Utils.formatPrice(receipt.getTotalPriceWithVat()) + ","));

        // The answer is chosen first (OK here, error in the next test) and then sent, and the
        // worker's print call returns it as the result.
        shown.findViewById(R.id.btnOK).performClick();
        shown.findViewById(R.id.btnSend).performClick();
        PegasResult result = (PegasResult) finish();
        assertEquals(ScriptResultType.SUCCESS, result.getScriptResult());
        assertEquals(null, result.getFirstError());
    }

    @Test
    public void reportsTheStatementTheModuleRejected() throws Exception {
        PegasResultActivity shown = start(new SalesReceiptFiscalPrintTemplate(Documents.RECEIPT));

        shown.findViewById(R.id.btnError).performClick();
        shown.findViewById(R.id.btnSend).performClick();
        PegasResult result = (PegasResult) finish();
        assertEquals(ScriptResultType.SCRIPT_ERROR, result.getScriptResult());
        assertEquals(StatementResultType.UNSPECIFIED_ERROR, result.getFirstError().getType());
    }

    @Test
    public void marksTheNonFiscalReceiptPrintedWhenTheModulePrintedIt() throws Exception {
        // CashRegisterOptimization records are fetched through Documents before this receipt is
        // printed.
        documents.download("CashRegisterOptimization", CashRegisterOptimization.class);
        // The printing time before the job, compared after processResult.
        Date printedBefore = SfaApp.getInstance().getDao(Receipt.class).load(Documents.RECEIPT).getPrintingDatetime();
        PegasResultActivity shown = start(new SalesReceiptNonFiscalPrintTemplate(Documents.RECEIPT));

        shown.findViewById(R.id.btnOK).performClick();
        shown.findViewById(R.id.btnSend).performClick();
        // print(template) alone only returns the result, so processResult with the job is called
        // here to record the receipt as printed.
        finish().processResult(new SalesReceiptNonFiscalPrintJob(Documents.RECEIPT)); // as print(template, job) does
        assertNotEquals(printedBefore, SfaApp.getInstance().getDao(Receipt.class).load(Documents.RECEIPT).getPrintingDatetime());
    }

    /**
     * Worker running print; finish waits for it.
     */
    private Thread printing;
    private ActivityController<PegasResultActivity> screen;
    /**
     * Written by the worker thread and read by the test thread after the join, hence the atomic
     * holder.
     */
    private final AtomicReference<IPrintingResult> printed = new AtomicReference<>();

    /** Prints on a worker thread, as the printing screen does, and opens the module's screen. */
    private PegasResultActivity start(IPrintTemplate template) throws Exception {
        // print does not return until the screen's answer arrives, so it runs off the test thread,
        // which stays free to click on that screen.
        printing = new Thread(() -> printed.set(printer.print(template)));
        printing.start();
        Intent shown = null;
        // Polls every 20 ms for up to 10 s; if no activity was started, shown stays null and
        // assertNotNull fails.
        for (long until = System.currentTimeMillis() + 10000; shown == null && System.currentTimeMillis() < until; ) {
            Thread.sleep(20);
            shown = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(shown);
        // setup takes the activity through create, start and resume, with the intent print started
        // it with.
        screen = Robolectric.buildActivity(PegasResultActivity.class, shown).setup();
        return screen.get();
    }

    private IPrintingResult finish() throws InterruptedException {
        // Each round idles the main looper, so work posted to it is run, then joins for 20 ms;
        // after 10 s the loop gives up.
        for (long until = System.currentTimeMillis() + 10000; printing.isAlive() && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idle();
            printing.join(20);
        }
        // Null if the worker had not finished within the wait.
        return printed.get();
    }
}

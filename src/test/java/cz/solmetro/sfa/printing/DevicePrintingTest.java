/*
 * Prints one sales receipt on each Bluetooth printer type the Printers registry offers, then
 * checks that the output each device received names every active item, its price, the document
 * number and the rounded total. setUp points the printer.output.dir property at a temporary
 * folder, calls PrinterStandIns.install, fills the database through Documents and takes the
 * registry; tearDown clears the property and uninstalls, so the next test sees neither. For each
 * type, print pairs the printer with one row of PrinterStandIns.DEVICES, prints, releases the
 * device and reads back the file named for that device. assertReceipt then compares text with
 * accents removed.
 */
package cz.solmetro.sfa.printing;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.printing.PrinterStandIns;
import cz.solmetro.amber.printing.ShadowPdfDocument;
import cz.solmetro.amber.printing.Printers;
import cz.solmetro.amber.printing.printer.BluetoothPrinter;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.brother.BrotherPrinter;
import cz.solmetro.amber.printing.printer.cashino.CashinoPtpPrinter;
import cz.solmetro.amber.printing.printer.seiko.SeikoMobilePrinter;
import cz.solmetro.amber.printing.printer.zebra.ZebraMobilePrinter;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptItem;
import cz.solmetro.sfa.printing.vanselling.SalesReceiptNonFiscalPrintTemplate;

/**
 * Job: print a document on each device printer. The sales receipt goes to the Zebra (CPCL),
 * Cashino (ESC/POS), Seiko (over the Bluetooth socket) and Brother (a PDF) printers paired in the
 * settings; what reaches each device holds the receipt's item lines and its total.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePrintingTest {

    /**
     * A new folder for every test, deleted by JUnit afterwards, so a file written in one test is
     * never read in another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private Printers printers;
    private Receipt receipt;

    @Before
    public void setUp() throws Exception {
        // print reads every device's output from this folder by file name, so the property has to
        // point here before anything prints.
        System.setProperty("printer.output.dir", folder.getRoot().getPath());
        app = RuntimeEnvironment.getApplication();
        PrinterStandIns.install(app);
        // Created only for what its constructor does: it writes the master data and documents into
        // the app database, and the receipt load below depends on them.
        new Documents();
        // The registry is reached by casting the application to Chest, so the application under
        // test must implement Chest.
        printers = new Chest.Default((Chest) app).take(Printers.Source.class, app);
        receipt = SfaApp.getInstance().getDao(Receipt.class).load(Documents.RECEIPT);
    }

    @After
    public void tearDown() throws Exception {
        PrinterStandIns.uninstall();
        System.clearProperty("printer.output.dir");
    }

    @Test
    public void sendsTheReceiptToEachPairedPrinter() throws Exception {
        // Each call gives the printer type, a row index into PrinterStandIns.DEVICES and the file
        // that device writes; the first three outputs are decoded as UTF-8 text.
        assertReceipt(utf8(print(ZebraMobilePrinter.class, 0, "zebra-001122334401.bin")));
        assertReceipt(utf8(print(CashinoPtpPrinter.class, 3, "lvrenyang-001122334404.bin")));
        assertReceipt(utf8(print(SeikoMobilePrinter.class, 1, "bluetooth-spp.bin")));
        // The PDF is not plain text, so its text is extracted through ShadowPdfDocument before the
        // same checks run.
        assertReceipt(ShadowPdfDocument.text(print(BrotherPrinter.class, 2, "brother-001122334403.pdf")));
    }

    /** Pairs the printer with the device, prints the receipt and gives what the device got. */
    private byte[] print(Class<? extends IPrinter> type, int device, String file) throws Exception {
        // The cast below requires every type passed here to be a BluetoothPrinter; the device is
        // chosen by the address in the first column of its DEVICES row.
        IPrinter printer = printers.printer(app, type);
        ((BluetoothPrinter) printer).bluetoothConfig().change(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PrinterStandIns.DEVICES[device][0]));
        DefaultPrintingResult result;
        try {
            result = (DefaultPrintingResult) printer.print(new SalesReceiptNonFiscalPrintTemplate(receipt.getId()));
        } finally {
            // as the printing screen does after each print: the device is released
            printer.onPrintingFinished(false);
        }
        // The failure message carries the printer's own description, so a failed print shows the
        // reason instead of a bare false.
        assertTrue(type.getSimpleName() + ": " + result.getDescription(), result.isSuccess());
        // Only for this type, the bytes are taken by a socket reader after print returns, so the
        // file is read only once that reader has let go of the socket.
        if (type == SeikoMobilePrinter.class) {
            waitUntilSocketRead();
        }
        // readAllBytes throws if the device never wrote the file, which also fails the test.
        return Files.readAllBytes(new File(folder.getRoot(), file).toPath());
    }

    private static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private void assertReceipt(String sent) {
        String plain = plain(sent);
        for (ReceiptItem item : receipt.getActiveItems()) {
            // The accent-free forms are compared, but the raw text is kept in the message so the
            // actual output shows on failure.
            assertTrue(item.getSkuName() + " in\n" + sent, plain.contains(plain(item.getSkuName())));
            // Prices are looked up exactly as TextUtils.formatPrice writes them, so output in any
            // other number format fails here.
            assertTrue(plain.contains(TextUtils.formatPrice(item.getTotalPriceWithVat())));
        }
        assertTrue(plain.contains(receipt.getDocumentNumber()));
        // The ': ' prefix ties the rounded total to a labelled value; bare digits could also match
        // an item whose price equals the total.
        assertTrue(plain.contains(": " + TextUtils.formatPrice(receipt.getTotalPriceWithVatRounded())));
    }

    /** The reader of the stand-ins hands out a new socket once it has read a closed one. */
    private static void waitUntilSocketRead() throws InterruptedException {
        // A ten-second cap ends the wait even if the socket is never released; the file is then
        // read anyway and the assertions decide.
        long until = System.currentTimeMillis() + 10000;
        // The static bluetoothSocket field of ShadowBluetoothDevice is private, so it is read by
        // reflection; null means the reader has taken it.
        while (ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket") != null
                && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
    }

    /** Without accents: some printers get plain ASCII. */
    private static String plain(String text) {
        // NFD splits each accented letter into the base letter plus a combining mark, and \p{M}
        // removes the marks, so 'č' becomes 'c' and 'é' becomes 'e'.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}

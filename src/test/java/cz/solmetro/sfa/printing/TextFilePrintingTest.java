/*
 * Prints every kind of document the app has on the registered text-file printer and checks what
 * the printer wrote to its file: the order, the sales receipt, the receipt cancelling another, the
 * financial statement and the complaint. print takes the file whose name sorts last in
 * TextPrintsRepository, checks that the result's description names it, reads it and deletes it, so
 * each print reads only its own file. assertLine and assertRow look for the expected values in the
 * given order, either within one line or within a window of three lines for table rows.
 */
package cz.solmetro.sfa.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.io.Article;
import cz.solmetro.amber.printing.Printers;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.textprinter.TextFilePrinter;
import cz.solmetro.amber.printing.printer.textprinter.TextPrintsRepository;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.CustomerComplaintItem;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptItem;
import cz.solmetro.sfa.printing.complaint.ComplaintTemplate;
import cz.solmetro.sfa.printing.order.OrderTemplate;
import cz.solmetro.sfa.printing.vanselling.FinancialStatementNonFiscalPrintTemplate;
import cz.solmetro.sfa.printing.vanselling.SalesReceiptNonFiscalPrintTemplate;

/**
 * Job: print each document on the text-file printer. Every template of the app's documents (order,
 * sales receipt, the receipt cancelling it, financial statement, complaint) is printed by the
 * registered text-file printer into its file, which then holds the document's lines and totals.
 */
@RunWith(RobolectricTestRunner.class)
public class TextFilePrintingTest {

    private Application app;
    private Documents documents;
    private IPrinter printer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The constructor writes the data that the loads in the test read.
        documents = new Documents();
        // The printer comes from the registry obtained through the application cast to Chest.
        printer = new Chest.Default((Chest) app).take(Printers.Source.class, app)
                .printer(app, TextFilePrinter.class);
    }

    @Test
    public void printsEachDocumentWithItsLinesAndTotals() throws Exception {
        Order order = load(Order.class, Documents.ORDER);
        String text = print(new OrderTemplate(order.getId()));
        for (OrderItem item : order.getItemCollection()) {
            // An order row holds the name, the code and the price without VAT, in that order,
            // within three lines.
            assertRow(text, item.getSku().getName(), item.getSku().getCode(), TextUtils.formatPrice(item.getTotalPriceWithoutVat()));
        }
        // The order total is printed with VAT and with the currency.
        assertLine(text, TextUtils.formatPriceWithCurrency(order.getTotalPriceWithVat()));

        Receipt receipt = load(Receipt.class, Documents.RECEIPT);
        text = print(new SalesReceiptNonFiscalPrintTemplate(receipt.getId()));
        for (ReceiptItem item : receipt.getActiveItems()) {
            // Receipt rows use the name stored on the item, not the SKU's own name, and the price
            // with VAT.
            assertRow(text, item.getSkuName(), item.getSku().getCode(), TextUtils.formatPrice(item.getTotalPriceWithVat()));
        }
        assertLine(text, receipt.getDocumentNumber());
        assertLine(text, ": " + TextUtils.formatPrice(receipt.getTotalPriceWithVatRounded()));

        Receipt cancelling = load(Receipt.class, Documents.CANCELLING_RECEIPT);
        text = print(new SalesReceiptNonFiscalPrintTemplate(cancelling.getId()));
        // The cancelling receipt names the receipt it cancels by that receipt's document number,
        // after ': '.
        assertLine(text, ": " + load(Receipt.class, Documents.CANCELLED_RECEIPT).getDocumentNumber());
        // Its unrounded total is printed, and it has to be below SfaDecimal.ZERO.
        assertLine(text, ": " + TextUtils.formatPrice(cancelling.getTotalPriceWithVat()));
        assertTrue(cancelling.getTotalPriceWithVat().lessThan(SfaDecimal.ZERO));

        FinancialStatement statement = load(FinancialStatement.class, Documents.FINANCIAL_STATEMENT);
        text = print(new FinancialStatementNonFiscalPrintTemplate(statement.getId()));
        assertLine(text, statement.getFinancialStatementNumber());
        assertLine(text, TextUtils.formatPrice(statement.getTotalTurnoverWithVat()));
        assertLine(text, TextUtils.formatPrice(statement.getTotalVat()));

        CustomerComplaint complaint = load(CustomerComplaint.class, Documents.COMPLAINT);
        text = print(new ComplaintTemplate(complaint.getId()));
        // The complaint's name, then the product name of every item, each somewhere in the text.
        assertLine(text, complaint.getName());
        for (CustomerComplaintItem item : complaint.getItems()) {
            assertLine(text, item.getSku().getName());
        }
    }

    /** Prints on the text-file printer and reads back the file it wrote. */
    private String print(IPrintTemplate template) throws Exception {
        DefaultPrintingResult result = (DefaultPrintingResult) printer.print(template);
        assertTrue(result.getDescription(), result.isSuccess());
        // The repository lists every file the text printer has written; the name that sorts last
        // is taken as the newest, which relies on names sorting in the order the files were
        // written.
        Article[] files = new TextPrintsRepository(() -> app).articles();
        Article last = Arrays.stream(files).max(Comparator.comparing(this::name)).get();
        // This guards that choice: the description has to mention the chosen file, so picking an
        // older file fails here.
        assertTrue(result.getDescription(), result.getDescription().contains(last.name()));
        try (InputStream in = last.get()) {
            String text = new String(in.readAllBytes(), Charset.defaultCharset());
            // Deleted after reading, so the newest file at the next print is that print's own.
            last.delete();
            return text;
        }
    }

    /**
     * Lets name be used with Comparator.comparing: article.name() declares a checked exception,
     * which the comparator cannot throw, so it is rethrown unchecked.
     */
    private String name(Article article) {
        try {
            return article.name();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Some line of the text holds all the parts, in this order. */
    private static void assertLine(String text, String... parts) {
        assertRow(1, text, parts);
    }

    /** A table row (a line and the two after it) holds all the parts, in this order. */
    private static void assertRow(String text, String... parts) {
        assertRow(3, text, parts);
    }

    /**
     * For each start line i, joins it with up to lines - 1 following lines, fewer at the end of
     * the text. Parts are searched left to right, each from the end of the previous match.
     * Example: parts 'Water', 'S001', '12,50' match the window 'Water S001\n 3x 12,50', but not
     * one where the code comes before the name.
     */
    private static void assertRow(int lines, String text, String... parts) {
        String[] all = text.split("\n");
        for (int i = 0; i < all.length; i++) {
            String line = String.join("\n", Arrays.copyOfRange(all, i, Math.min(all.length, i + lines)));
            int at = 0;
            for (String part : parts) {
                // Once a part is missing, at becomes -1 and stays -1 for the remaining parts, so
                // the window is rejected.
                at = at < 0 ? -1 : line.indexOf(part, at);
                at = at < 0 ? -1 : at + part.length();
            }
            if (at >= 0) {
                return;
            }
        }
        // The message can never equal the text, so this always fails, showing the expected parts
        // next to the whole printed file.
        assertEquals("a line with " + Arrays.toString(parts), text);
    }

    private static <T extends SfaEntity> T load(Class<T> type, UUID id) {
        return SfaApp.getInstance().getDao(type).load(id);
    }
}

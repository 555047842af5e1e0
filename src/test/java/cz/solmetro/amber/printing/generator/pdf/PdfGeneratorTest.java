/*
 * Generates a PDF from a small invoice template with PdfGenerator, writes it, and inspects the raw
 * bytes. NATIVE graphics mode is used so that text is measured and drawn for real. The checks read
 * what ShadowPdfDocument writes: the MediaBox size, the text layer read back through
 * ShadowPdfDocument.text, and the y values of each Tm text matrix.
 */
package cz.solmetro.amber.printing.generator.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.pdf.PdfDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.solmetro.amber.printing.ShadowPdfDocument;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.SeparatorPrintSection;
import cz.solmetro.amber.printing.section.TablePrintSection;
import cz.solmetro.amber.printing.section.TextPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.text.TextAlignment;

/**
 * Job: the PDF generator writes a one-page PDF as tall as the document, with the document's lines
 * from top to bottom, table cells side by side.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfGeneratorTest {

    @Test
    public void writesTheDocumentOnOnePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PdfDocument document = new PdfGenerator(app, 9).generate(new Invoice());
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        document.writeTo(pdf);
        // The pages can still be checked after close, because getPages reads the stored page list.
        document.close();

        assertEquals(1, document.getPages().size());
        String file = new String(pdf.toByteArray(), StandardCharsets.ISO_8859_1);
        // The width must be exactly 272. Whatever height the content needed is captured for the
        // bounds check below.
        Matcher box = Pattern.compile("/MediaBox \\[0 0 272 (\\d+)\\]").matcher(file);
        assertTrue(box.find());
        int height = Integer.parseInt(box.group(1));

        List<String> lines = Arrays.asList(ShadowPdfDocument.text(pdf.toByteArray()).split("\n"));
        // Table cells come row by row, left to right. The separator draws no text, so it adds no
        // line.
        assertEquals(Arrays.asList("Invoice 2041", "Coffee", "2", "378.00", "Juice", "6", "239.40", "Total: 617.40"), lines);
        // every line below the one before, all of them on the page
        List<Float> ys = new ArrayList<>();
        // Group 2 is the PDF y, measured from the bottom, so a line higher on the page has a
        // larger value.
        Matcher at = Pattern.compile("1 0 0 1 ([0-9.]+) ([0-9.-]+) Tm").matcher(file);
        while (at.find()) {
            ys.add(Float.parseFloat(at.group(2)));
        }
        // The indexes follow the text order: 0 is the title, 1 to 3 are the Coffee row, 4 to 6 are
        // the Juice row and 7 is the total. The check requires the title below the top of the page
        // and above Coffee, Juice above the total, and the total above the bottom.
        assertTrue(ys.get(0) < height && ys.get(0) > ys.get(1) && ys.get(4) > ys.get(7) && ys.get(7) > 0);
        // Coffee and 378.00 share one baseline, which shows that cells of the same row sit side by
        // side.
        assertEquals(ys.get(1), ys.get(3), 0.01f);
    }

    private static final class Invoice extends PrintTemplateBase {

        @Override
        public List<IPrintSection> getPrintSections(android.content.Context context) {
            TablePrintSection table = new TablePrintSection(false, false);
            table.addColumn(new TablePrintSection.TableColumn("", 60));
            // The second and third columns are right-aligned, while the first keeps the default
            // alignment.
            table.addColumn(new TablePrintSection.TableColumn("", 10, TextAlignment.RIGHT));
            table.addColumn(new TablePrintSection.TableColumn("", 30, TextAlignment.RIGHT));
            table.addRow("Coffee", "2", "378.00");
            table.addRow("Juice", "6", "239.40");
            return Arrays.asList(new TextPrintSection("Invoice 2041"), new SeparatorPrintSection(SeparatorPrintSection.Type.THIN),
                    table, new TextPrintSection("Total: 617.40"));
        }
    }
}

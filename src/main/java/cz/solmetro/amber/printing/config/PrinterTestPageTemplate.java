/*
 * Builds the test page as a list of text sections, one per printed line, in the order they are
 * added.
 */
package cz.solmetro.amber.printing.config;

import android.content.Context;

import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.TextPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrinterTestPageTemplate extends PrintTemplateBase {

    @Override
    public List<IPrintSection> getPrintSections(Context context) {

        List<IPrintSection> sections = new ArrayList<>();

        sections.add(new TextPrintSection("Printer Test Page"));

        // The timestamp uses the default locale's date and time format and is taken when
        // getPrintSections is called, so each print shows when it was built.
        sections.add(new TextPrintSection(SimpleDateFormat.getDateTimeInstance().format(new Date())));

        // Empty text sections produce blank separator lines.
        sections.add(new TextPrintSection(""));

        sections.add(new TextPrintSection("Hello!"));
        // The message is split over three sections, and each becomes its own line.
        sections.add(new TextPrintSection("If you can read this information, your"));
        sections.add(new TextPrintSection("printer with this device is working"));
        sections.add(new TextPrintSection("correctly."));

        sections.add(new TextPrintSection(""));

        sections.add(new TextPrintSection("Sincerely yours,"));
        sections.add(new TextPrintSection("Northwind team"));

        return sections;
    }

}

/*
 * Stands in when no printer is chosen. It reports a localized name, offers no configuration and
 * never sends output anywhere. Every print call, whatever the template, returns a FAIL result
 * carrying a localized description string.
 */
package cz.solmetro.amber.printing.printer.nullprinter;

import android.content.Context;

import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.config.PrinterConfig;
import cz.solmetro.amber.printing.printer.PrinterBase;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.template.IPrintTemplate;

import java.util.ArrayList;
import java.util.List;

public class NullPrinter extends PrinterBase {

    public NullPrinter(Context context) {
        super(context);
    }

    public String name() {
        return getContext().getString(R.string.no_printer_title);
    }

    public List<PrinterConfig> configs()
    {
        // A new empty list is returned on each call, so callers may add to it without affecting
        // later calls.
        return new ArrayList<>();
    }

    @Override
    public IPrintingResult print(IPrintTemplate template) {

        String text = getContext().getString(R.string.null_printer_description);
        return new DefaultPrintingResult(PrintingResultType.FAIL, text);
    }
}

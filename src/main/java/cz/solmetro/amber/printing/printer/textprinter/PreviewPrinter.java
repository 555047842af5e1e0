/*
 * Turns a print template into plain text at a fixed width and returns it as a preview result
 * instead of sending it to a device. Any exception during generation is logged and reported as a
 * FAIL result that carries the exception message.
 */
package cz.solmetro.amber.printing.printer.textprinter;

import android.content.Context;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.config.PrinterConfig;
import cz.solmetro.amber.printing.printer.PrinterBase;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.utils.ToStringHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"ImplicitNullAnnotation", "ClassExplicitlyExtendsObject", "DoubleNegation"})
public class PreviewPrinter extends PrinterBase {
    // Characters per line, handed to each new TextPrintGenerator.
    private int _charCount;

    @Override
    public String name() {
        return getContext().getString(R.string.no_printer_title);
    }

    @Override
    public List<PrinterConfig> configs() {
        // A preview has no settings, so an empty list is returned, a new one on every call.
        return new ArrayList<>();
    }

    public PreviewPrinter(Context context, int charCount) {
        super(context);
        _charCount = charCount;
    }

    @Override
    public IPrintingResult print(IPrintTemplate printTemplate) {
        try {
            // A fresh generator is built on each call, so no state carries over from one print to
            // the next.
            StringBuilder sb = new TextPrintGenerator(getContext(), _charCount).generate(printTemplate);
            return new PreviewPrintingResult(PrintingResultType.SUCCESS, sb.toString());
        } catch (Exception e) {
            LogMessage.logException("PreviewPrinter.print", e);
            return new DefaultPrintingResult(PrintingResultType.FAIL, e.getMessage());
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .add("CharCount", _charCount)
                .toString();
    }
}

/*
 * Writes a template's generated text to a new file in the text prints repository and can then open
 * that file in a viewer app. The line width comes from the page-length setting. A successful save
 * gives a SUCCESS result naming the file. If no app can handle the view intent, the file stays
 * saved but the result is FAIL. Any other exception while naming, saving or opening is logged and
 * returned as FAIL with its message.
 */
package cz.solmetro.amber.printing.printer.textprinter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.CheckedFilename;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.config.PageLengthConfig;
import cz.solmetro.amber.printing.config.PrinterConfig;
import cz.solmetro.amber.printing.config.PrinterTestPageConfig;
import cz.solmetro.amber.printing.config.ShowFileConfig;
import cz.solmetro.amber.printing.printer.PageLengthPrinter;
import cz.solmetro.amber.printing.printer.PrinterBase;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.utils.ToStringHelper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"ClassExplicitlyExtendsObject", "DoubleNegation", "ImplicitNullAnnotation"})
public class TextFilePrinter extends PrinterBase implements PageLengthPrinter {
    private final PageLengthConfig plConfig;
    private final ShowFileConfig sfConfig;
    private final TextPrintsRepository repository;

    // When no show-file setting is given, one is built from the context.
    public TextFilePrinter(Context context, PageLengthConfig plConfig) {
        this(context, plConfig, new ShowFileConfig(context));
    }

    public TextFilePrinter(Context context, PageLengthConfig plConfig, ShowFileConfig sfConfig) {
        super(context);

        this.plConfig = plConfig;
        this.sfConfig = sfConfig;
        // The repository gets getContext as a method reference rather than a Context instance.
        this.repository = new TextPrintsRepository(this::getContext);
    }

    @Override
    public String name() {
        return getContext().getString(R.string.text_file_printer_title);
    }

    @Override
    public PageLengthConfig pageLengthConfig() {
        return plConfig;
    }

    @Override
    public List<PrinterConfig> configs() {
        // The list holds the page length, show-file and test page settings, in that order. The
        // test page config is new on every call.
        List<PrinterConfig> result = new ArrayList<>();
        result.add(plConfig);
        result.add(sfConfig);
        result.add(new PrinterTestPageConfig());
        return result;
    }

    @Override
    public IPrintingResult print(IPrintTemplate printTemplate) {
        // Generation runs outside the try, so an exception from it reaches the caller instead of
        // becoming a FAIL result.
        TextPrintGenerator generator = new TextPrintGenerator(getContext(), plConfig.value());
        StringBuilder sb = generator.generate(printTemplate);

        try {
            String fileName = new CheckedFilename(repository, () -> "print").asString();
            // getBytes encodes with the platform default charset.
            repository.save(new ByteArrayInputStream(sb.toString().getBytes()), fileName);

            // The viewer opens only when the show-file setting is on. The read and write URI
            // grants let the receiving app access the saved file.
            if (sfConfig.value()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(repository.uri(fileName), "text/plain");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // The file is already saved at this point, yet the result is FAIL, with a
                    // message that names the file.
                    return new DefaultPrintingResult(PrintingResultType.FAIL, getContext().getString(R.string.print_to_file_success_no_activity, fileName));
                }
            }

            return new DefaultPrintingResult(PrintingResultType.SUCCESS, getContext().getString(R.string.print_to_file_success, fileName));
        } catch (Exception e) {
            LogMessage.logException("Printing", "TextFilePrinter.print", e);
            return new DefaultPrintingResult(PrintingResultType.FAIL, getContext().getString(R.string.print_to_file_error, e.getMessage()));
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .toString();
    }
}

/*
 * Background loader that renders a print template through a preview printer and delivers the
 * printing result to its caller. Each load builds a new preview printer from the loader's context
 * and the stored template. When no template was given, it returns a successful result with an
 * empty message.
 */
package cz.solmetro.amber.printing.ui;

import android.content.Context;

import cz.solmetro.amber.printing.printer.textprinter.PreviewPrinter;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;

public class PrintPreviewLoader extends AsyncTaskLoaderBase<IPrintingResult>
{
    private IPrintTemplate _template;

    public PrintPreviewLoader( Context context, IPrintTemplate template )
    {
        super(context);

        _template = template;
    }

    @Override
    public IPrintingResult loadInBackground( )
    {
        IPrintingResult retval;

        if ( _template != null )
        {
            // The fixed value 51 is passed to the preview printer along with the context, and the
            // template is printed off the main thread.
            retval = new PreviewPrinter(getContext(), 51).print(_template);
        }
        else
        {
            // no template, nothing to preview
            retval = new DefaultPrintingResult(PrintingResultType.SUCCESS, "");
        }

        return retval;
    }
}

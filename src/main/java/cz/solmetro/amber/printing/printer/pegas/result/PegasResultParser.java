/*
 * Chooses how to represent a printer reply: text with a recognised script ending becomes a
 * PegasResult, and anything else becomes a generic failed result.
 */
package cz.solmetro.amber.printing.printer.pegas.result;

import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;

public final class PegasResultParser
{
    public static IPrintingResult parse(final String text)
    {
        final ScriptResultType scriptResultType = ScriptResultType.get(text);
        // Checking here first means the PegasResult constructor never receives text it would
        // reject with an exception.
        if (scriptResultType == null)
            return new DefaultPrintingResult(PrintingResultType.FAIL, text);
        else
            return new PegasResult(text);
    }
}

/*
 * Immutable holder that carries a journal text as an IResultOutput, so it can travel as a
 * statement's output.
 */
package cz.solmetro.amber.printing.printer.pegas.result;

import cz.solmetro.amber.printing.result.IResultOutput;

public class JournalOutput implements IResultOutput
{
    private final String _journalContent;

    public JournalOutput(final String journalContent)
    {
        _journalContent = journalContent;
    }

    public String getJournalContent()
    {
        return _journalContent;
    }
}

/*
 * Rebuilds a statement object from a journal record's parsed parameters.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public interface IStatementJournalParser
{
    public IPegasStatement createFromJournal(JournalData journalData);
}

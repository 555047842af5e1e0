/*
 * Carries one line of announcement text for a numbered row. JournalParser reads the row from
 * parameter 0 and the text from parameter 1 when present, and getScript passes the text through
 * formatText.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public class PrintAnnouncement implements IPegasStatement {

    public static final int STATEMENT_CODE = 49;
    public static final String STATEMENT_STRING = "printAnnouncement";

    private final int _rowNumber;
    private final String _text;

    /**
     * Returns the raw text, not the formatText result that getScript sends.
     */
    public String getText() {
        return _text;
    }

    public static class JournalParser implements IStatementJournalParser {
        @Override
        public IPegasStatement createFromJournal(final JournalData data) {
            final int rowNumber = Integer.parseInt(data.getParams()[0]);
            // A record with only the row parameter yields empty text rather than null, which
            // checkParameters would reject.
            String text = "";
            if (data.getParams().length > 1) {
                text = data.getParams()[1];
            }

            return new PrintAnnouncement(rowNumber, text);
        }
    }


    public PrintAnnouncement(final int rowNumber, final String text) {
        _rowNumber = rowNumber;
        _text = text;

        checkParameters();
    }

    @Override
    public String getScript() {
        return Utils.getStatement(STATEMENT_STRING, _rowNumber, Utils.formatText(_text));
    }

    private void checkParameters() {
        // Requires a row from 0 to 9 and non-null text.
        if (_rowNumber < 0 || _rowNumber > 9 || _text == null) {
            throw new IllegalArgumentException();
        }
    }


    @Override
    public String toString() {
        return String.format("PrintAnnouncement(%d, %s)", _rowNumber, _text);
    }

}

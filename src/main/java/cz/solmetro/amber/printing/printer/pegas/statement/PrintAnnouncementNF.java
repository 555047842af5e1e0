/*
 * Has the same shape as PrintAnnouncement but is sent under "printAnnouncementNF" and registered
 * for journal code 50. The row comes from parameter 0, the optional text from parameter 1, and
 * getScript formats the text with formatText.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public class PrintAnnouncementNF implements IPegasStatement {

    public static final int STATEMENT_CODE = 50;
    public static final String STATEMENT_STRING = "printAnnouncementNF";

    private final int _rowNumber;
    private final String _text;

    public String getText() {
        return _text;
    }
    public static class JournalParser implements IStatementJournalParser {
        @Override
        public IPegasStatement createFromJournal(final JournalData data) {
            final int rowNumber = Integer.parseInt(data.getParams()[0]);
            // Missing text defaults to an empty string so the null check passes. For example, a
            // record whose params are just "3" yields row 3 with empty text.
            String text = "";
            if (data.getParams().length > 1) {
                text = data.getParams()[1];
            }

            return new PrintAnnouncementNF(rowNumber, text);
        }
    }


    public PrintAnnouncementNF(final int rowNumber, final String text) {
        _rowNumber = rowNumber;
        _text = text;

        checkParameters();
    }

    @Override
    public String getScript() {
        return Utils.getStatement(STATEMENT_STRING, _rowNumber, Utils.formatText(_text));
    }

    private void checkParameters() {
        // Rows outside 0..9 and null text throw IllegalArgumentException.
        if (_rowNumber < 0 || _rowNumber > 9 || _text == null) {
            throw new IllegalArgumentException();
        }
    }


    @Override
    public String toString() {
        return String.format("PrintAnnouncement(%d, %s)", _rowNumber, _text);
    }

}

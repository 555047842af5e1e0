/*
 * Closes a receipt with a row number and a graphics header number. JournalParser reads them from
 * parameters 0 and 1, the constructor validates them, and getScript emits both unchanged.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public class ParagonEnd implements IPegasStatement {

    public static final int STATEMENT_CODE = 34;
    public static final String STATEMENT_STRING = "paragonEnd";

    private final int _rowNumber;
    private final int _graphicsHeaderNumber;

    public static class JournalParser implements IStatementJournalParser {
        @Override
        public IPegasStatement createFromJournal(final JournalData data) {
            // Non-numeric parameters throw NumberFormatException before any range check runs.
            final int rowNumber = Integer.parseInt(data.getParams()[0]);
            final int graphicsHeaderNumber = Integer.parseInt(data.getParams()[1]);

            return new ParagonEnd(rowNumber, graphicsHeaderNumber);
        }
    }


    public ParagonEnd(final int rowNumber, final int graphicsHeaderNumber) {
        _rowNumber = rowNumber;
        _graphicsHeaderNumber = graphicsHeaderNumber;

        checkParameters();
    }

    @Override
    public String getScript() {
        return Utils.getStatement(STATEMENT_STRING, _rowNumber, _graphicsHeaderNumber);
    }

    private void checkParameters() {
        // The limits are the same as for the receipt opening: row 0 to 9 and graphics header 0 to
        // 6. For example, ParagonEnd(0, 7) throws IllegalArgumentException.
        if (_rowNumber < 0 || _rowNumber > 9 ||
            _graphicsHeaderNumber < 0 || _graphicsHeaderNumber > 6) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public String toString() {
        return String.format("ParagonEnd(%d, %d )", _rowNumber, _graphicsHeaderNumber);
    }
}

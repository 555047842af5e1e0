/*
 * Requests journal output between two code strings, both passed unchanged to getStatement in
 * from-then-to order.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public class PrintJournalStructZ implements IPegasStatement {

    public static final int STATEMENT_CODE = 88;
    public static final String STATEMENT_STRING = "printJournalStructZ";

    private final String _codeFrom;
    private final String _codeTo;

    public PrintJournalStructZ(final String codeFrom, final String codeTo) {
        _codeFrom = codeFrom;
        _codeTo = codeTo;

        checkParameters();
    }

    @Override
    public String getScript() {
        return Utils.getStatement(STATEMENT_STRING, _codeFrom, _codeTo);
    }

    private void checkParameters() {
        // Both bounds must be non-null; their length, format and order are not checked, and a null
        // bound throws IllegalArgumentException.
        if (_codeFrom == null || _codeTo == null) {
            throw new IllegalArgumentException();
        }
    }

}

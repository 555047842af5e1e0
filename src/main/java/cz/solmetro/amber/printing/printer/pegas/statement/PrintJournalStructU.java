/*
 * Requests a journal entry by a single code string, passed unchanged to getStatement after the
 * constructor checks it.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public class PrintJournalStructU implements IPegasStatement {

    public static final int STATEMENT_CODE = 89;
    public static final String STATEMENT_STRING = "printJournalStructU";

    private final String _code;

    public PrintJournalStructU(final String code) {
        _code = code;

        checkParameters();
    }

    @Override
    public String getScript() {
        return Utils.getStatement(STATEMENT_STRING, _code);
    }

    private void checkParameters() {
        // The code must be non-null and exactly 10 or 17 characters long; any other length throws
        // IllegalArgumentException.
        if (_code == null || _code.length() != 17 && _code.length() != 10) {
            throw new IllegalArgumentException();
        }
    }

}

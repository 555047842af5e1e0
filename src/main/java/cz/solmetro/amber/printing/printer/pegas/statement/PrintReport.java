/*
 * Requests a report of a given type and number. getScript emits the ReportType code (X or Z)
 * followed by the ReportNumber code (1 to 5).
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public class PrintReport implements IPegasStatement {

    public static final int STATEMENT_CODE = 80;
    public static final String STATEMENT_STRING = "printReport";

    private final ReportType _reportType;
    private final ReportNumber _reportNumber;

    public PrintReport(final ReportType reportType, final ReportNumber reportNumber) {
        _reportType = reportType;
        _reportNumber = reportNumber;

        checkParameters();
    }

    @Override
    public String getScript() {
        return Utils.getStatement(STATEMENT_STRING, _reportType.getCode(), _reportNumber.getCode());
    }

    private void checkParameters() {
        // A null report type throws IllegalArgumentException at construction.
        if (_reportType == null) {
            throw new IllegalArgumentException();
        }
    }

}

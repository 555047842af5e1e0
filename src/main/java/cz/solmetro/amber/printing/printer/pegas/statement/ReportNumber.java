/*
 * Report numbers FDU1 to FDU5, sent as the digit strings "1" to "5" in the report request.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public enum ReportNumber implements IStatemementEnum {
    FDU1("1"),
    FDU2("2"),
    FDU3("3"),
    FDU4("4"),
    FDU5("5");

    private final String _code;

    private ReportNumber(final String code) {
        _code = code;
    }

    @Override
    public String getCode() {
        return _code;
    }
}

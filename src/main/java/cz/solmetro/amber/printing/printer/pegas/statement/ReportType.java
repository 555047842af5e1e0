/*
 * Report kinds X and Z, each sent with its own name as the code string.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public enum ReportType implements IStatemementEnum {
    X("X"),
    Z("Z");

    private final String _code;

    ReportType(final String code) {
        _code = code;
    }

    @Override
    public String getCode() {
        return _code;
    }
}

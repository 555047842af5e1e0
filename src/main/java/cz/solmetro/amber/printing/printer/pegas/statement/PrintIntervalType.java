/*
 * Selects a detailed or summary interval printout, sent as code "0" or "1" through getCode.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public enum PrintIntervalType implements IStatemementEnum {
    DETAILED("0"),
    SUMMARY("1");

    private final String _code;

    private PrintIntervalType(final String code) {
        _code = code;
    }

    @Override
    public String getCode() {
        return _code;
    }
}

/*
 * Receipt categories for the structured journal request, each sent as the single letter returned
 * by getCode; for example, FISCAL_RECEIPT is sent as "U".
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public enum ReceiptType implements IStatemementEnum {
    FISCAL_RECEIPT("U"),
    FISCAL_CLOSING_REPORT("Z"),
    INVALID_RECEIPT("N"),
    DEPOSITE("V"),
    ALL("A");

    private final String _code;

    private ReceiptType(final String code) {
        _code = code;
    }

    @Override
    public String getCode() {
        return _code;
    }

}

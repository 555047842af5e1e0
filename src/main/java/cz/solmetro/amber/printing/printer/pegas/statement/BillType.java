/*
 * Bill type constants carrying the code string that statements emit; POSITIVE_BILL carries the
 * code "0".
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public enum BillType implements IStatemementEnum {
    POSITIVE_BILL("0");

    private final String _code;

    BillType(String code) {
        this._code = code;
    }

    @Override
    public String getCode() {
        return this._code;
    }
}

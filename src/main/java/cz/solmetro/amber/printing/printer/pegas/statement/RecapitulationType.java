/*
 * Recapitulation styles for the receipt opening statement, sent as the codes "0" through "3" in
 * declaration order.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public enum RecapitulationType implements IStatemementEnum {
    TRUNCATED("0"),
    FULL("1"),
    SOFTIP("2"),
    MC_DONALD("3");

    private final String _code;

    private RecapitulationType(final String code) {
        _code = code;
    }

    @Override
    public String getCode() {
        return _code;
    }
}

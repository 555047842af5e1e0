/*
 * Pairs the deposit and withdrawal operations with their statement codes "0" and "1". toEnum scans
 * values() for an exact string match.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public enum OperationType implements IStatemementEnum {
    DEPOSIT("0"),
    WITHDRAWAL("1");

    private final String _code;

    private OperationType(final String code) {
        _code = code;
    }

    @Override
    public String getCode() {
        return _code;
    }

    public static OperationType toEnum(final String sCode) {
        for (OperationType t : OperationType.values()) {
            if (t.getCode().equals(sCode)) {
                return t;
            }
        }

        // Any other input, including null or " 0", throws here rather than returning null.
        throw new IllegalArgumentException("Invalid OperationType value: " + sCode);
    }

}

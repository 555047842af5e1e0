/*
 * Says whether free id data is only saved ("0") or also printed ("1"); toEnum maps a code back to
 * its constant.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public enum FreeIdPrintType implements IStatemementEnum
{
    SAVE_ONLY("0"),
    PRINT_AND_SAVE("1");

    private final String _code;

    FreeIdPrintType(String code)
    {
        _code = code;
    }

    @Override
    public String getCode()
    {
        return _code;
    }

    public static FreeIdPrintType toEnum(String code)
    {
        // An unmatched or null code throws IllegalArgumentException rather than returning null.
        for (FreeIdPrintType type : FreeIdPrintType.values())
        {
            if (type.getCode().equals(code))
                return type;
        }
        throw new IllegalArgumentException("Invalid FreeIdPrintType value: " + code);
    }
}

/*
 * Discount and surcharge kinds for item discounts, each mapped to a one-character code from "0" to
 * "3".
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public enum DiscountOperationType implements IStatemementEnum
{
    VALUE_DISCOUNT("0"),
    VALUE_SUBCHARGE("1"),
    PERCENT_DISCOUNT("2"),
    SUBCHARGE("3");

	private final String _code;

	DiscountOperationType(String code)
	{
		_code = code;
	}

	@Override
	public String getCode()
	{
		return _code;
	}

    public static DiscountOperationType toEnum(String code)
    {
        // Linear search over the constants by code; an unknown code or a null code matches nothing
        // and throws IllegalArgumentException naming the value.
        for (DiscountOperationType operationType : DiscountOperationType.values())
        {
            if (operationType.getCode().equals(code))
                return operationType;
        }
        throw new IllegalArgumentException("Invalid DiscountOperationType value: " + code);
    }
}

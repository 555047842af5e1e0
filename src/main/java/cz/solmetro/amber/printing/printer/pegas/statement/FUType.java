/*
 * Statement enum whose only constant, FISCAL_SALE, carries the code "1".
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public enum FUType implements IStatemementEnum
{
	FISCAL_SALE("1");

	private final String _code;

    FUType(String code)
	{
		_code = code;
	}

	@Override
	public String getCode()
	{
		return _code;
	}
}

/*
 * Maps the two transfer modes, row and block, to codes "0" and "1".
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public enum TransferType implements IStatemementEnum
{
	ROW("0"),
	BLOCK("1");

	private final String _code;

	TransferType(String inCode) {
		this._code = inCode;
	}

	@Override
	public String getCode() { return _code; }
}

/*
 * Lists the sale types a statement can carry, each mapped to a one-digit code string that getCode
 * returns and Utils.getEnumByCode matches back.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public enum SaleType implements IStatemementEnum{
	RETAIL("0"),
	WHOLESALE("1"),
	INTERNAL_DOCUMENT("2"),
	INTERNAL_DOCUMENT_SIMPLIFIED("3"),
	TRAINING_DOCUMENT_RETAIL("4"),
	DEPOSIT_WITHDRAWAL("5"),
	CLEAR_INTERNAL_DOCUMENT("6"),
	RETAIL_CLAIM("7"),
	WHOLESALE_CLAIM("8"),
	CLAIM_FROM_JANUAR_2011("9");

	private final String _code;
	
	SaleType(String inCode) {
		_code = inCode;
	}
	
	@Override
	public String getCode() { return _code; }
}

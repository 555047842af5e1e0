/*
 * Builds the sellingDayBegin statement from an FUType, rejecting null at construction so getScript
 * can always read the type's code.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public class SellingDayBegin implements IPegasStatement {

	public static final int STATEMENT_CODE = 41;
	public static final String STATEMENT_STRING = "sellingDayBegin";

	private final FUType _fuType;

	public SellingDayBegin(FUType in_fuType) {
		_fuType = in_fuType;
		this.checkParameters();
	}

	@Override
	public String getScript() {
		return
				Utils.getStatement(STATEMENT_STRING, _fuType.getCode());
	}

	/**
	 * Throws IllegalArgumentException, without a message, when no FUType is given.
	 */
	private void checkParameters() {
		if (_fuType == null)
		{ throw new IllegalArgumentException(); }
	}
}

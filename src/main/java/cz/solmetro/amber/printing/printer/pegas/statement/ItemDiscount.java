/*
 * Item discount or surcharge statement holding a row number, description, discount operation type,
 * numeric value and VAT string. The constructor checks the row range 0..9 and the non-null text
 * and type fields. getScript formats the description and the value through Utils, and
 * JournalParser rebuilds an instance from five journal params.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public class ItemDiscount implements IPegasStatement {

	public final static int STATEMENT_CODE = 0x26; // 38

	public final static String STATEMENT_STRING = "itemDiscount";


	private final int _rowNumber;
	private final String _description;
    private final DiscountOperationType _operationType;
	/**
	 * The value is kept as a double, so Utils.formatPrice is called with a double here rather than
	 * with an SfaDecimal.
	 */
	private final double _discountValue;
	private final String _vat;

	public ItemDiscount(int rowNumber, String description, DiscountOperationType operationType, double discountValue, String vat)
	{
		_rowNumber = rowNumber;
		_description = description;
		_operationType = operationType;
		_discountValue = discountValue;
		_vat = vat;
		checkParameters();
	}

	@Override
	public String getScript()
	{
		return Utils.getStatement(STATEMENT_STRING, _rowNumber, Utils.formatText(_description),
                _operationType.getCode(), Utils.formatPrice(_discountValue), _vat);
	}

	private void checkParameters()
	{
		if ((_rowNumber < 0) || (_rowNumber > 9) || (_description == null) || (_operationType == null)
				|| (_vat == null)) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public String toString()
	{
		return String.format("ItemDiscount(%d, %s, %s, %s)", _rowNumber, _description, _operationType.getCode(), _vat);
	}

	public static class JournalParser implements IStatementJournalParser {

		@Override
		public IPegasStatement createFromJournal(JournalData journalData) {

			// Params are read in the order row, description, operation code, value, VAT; fewer
			// than five params throw ArrayIndexOutOfBoundsException, and a non-numeric row or
			// value throws NumberFormatException.
			int rowNumber = Integer.parseInt(journalData.getParams()[0]);
			String description = journalData.getParams()[1];
            DiscountOperationType operationType = DiscountOperationType.toEnum(journalData.getParams()[2]);
			double discountValue = Double.parseDouble(journalData.getParams()[3]);
			String vat = journalData.getParams()[4];
			return new ItemDiscount(rowNumber, description, operationType, discountValue, vat);
		}
	}
}

/*
 * Item sale statement holding a row, description, total price, VAT, amount, unit price and unit,
 * built directly or from seven journal params by JournalParser. The constructor validates right
 * away, so an instance always has a row in 0..9, a non-negative amount, non-null description and
 * VAT, and a non-null unit of at most three characters. getScript formats the description and both
 * prices through Utils, passes the amount as the SfaDecimal itself, and the static accessors
 * expose the code and name.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import cz.solmetro.amber.entities.SfaDecimal;

import java.util.Locale;

public class ItemSale implements IPegasStatement
{
	public final static int STATEMENT_CODE = 0x24; // 36
	public final static String STATEMENT_STRING = "itemSale";

	private final int _rowNumber;
	private final String _description;
	private final SfaDecimal _totalPrice;
	private final String _vat;
	private final SfaDecimal _amount;
	private final SfaDecimal _pricePerUnit;
	private final String _unit;

    public int getRowNumber()
    {
        return _rowNumber;
    }

    public String getDescription()
    {
        return _description;
    }

    public SfaDecimal getTotalPrice()
    {
        return _totalPrice;
    }

    public String getVat()
    {
        return _vat;
    }

    public SfaDecimal getAmount()
    {
        return _amount;
    }

    public SfaDecimal getPricePerUnit()
    {
        return _pricePerUnit;
    }

    public String getUnit()
    {
        return _unit;
    }

	/**
	 *
	 * @param rowNumber			0-9
	 * @param amount			must not be negative
	 * @param unit				3 letter limit
	 */
	public ItemSale(int rowNumber, String description, SfaDecimal totalPrice, String vat, SfaDecimal amount, SfaDecimal pricePerUnit, String unit)
	{
		this._rowNumber = rowNumber;
		this._description = description;
		this._totalPrice = totalPrice;
		this._vat = vat;
		this._amount = amount;
		this._pricePerUnit = pricePerUnit;
		this._unit = unit;

		// Validation reads the fields, so it must follow the assignments; a null amount throws
		// NullPointerException from lessThan before the unit is checked.
		checkParameters();
	}

	@Override
	public String getScript()
	{
		String ret = Utils.getStatement(STATEMENT_STRING, _rowNumber, Utils.formatText(_description),
				Utils.formatPrice(_totalPrice), _vat, _amount, Utils.formatPrice(_pricePerUnit), _unit);
		return ret;
	}

	private void checkParameters() {
		// Besides the range and null checks, the unit may have at most three characters, so "pcs"
		// passes and "pieces" throws; an amount of -1 also throws, while 0 passes.
		if ((_rowNumber < 0) || (_rowNumber > 9) 
				|| (_description == null) 
				|| (_vat == null) 
				|| (_amount.lessThan(SfaDecimal.ZERO)) 
				|| (_unit == null) || (_unit.length() > 3)) {
			throw new IllegalArgumentException();
		}
	}


	/**
	 * Locale.US fixes the separator to '.', so a total price of 12.5 prints as 12.500000 whatever
	 * the default locale is.
	 */
	@Override
	public String toString()
	{
		// The SfaDecimal amount is formatted as a decimal, like the prices.
		return String.format(Locale.US, "ItemSale(%d, %s, %f, %s, %f, %f, %s)", _rowNumber, _description,
				_totalPrice.doubleValue(), _vat, _amount.doubleValue(), _pricePerUnit.doubleValue(), _unit);
	}

    /**
     * These static accessors give the statement code and name without needing an instance.
     */
    public static int getStatementCode()
    {
        return STATEMENT_CODE;
    }

    public static String getStatementString()
    {
        return STATEMENT_STRING;
    }

    public static class JournalParser implements IStatementJournalParser
	{

		@Override
		public IPegasStatement createFromJournal(JournalData journalData)
		{

			// Params are read by position: 0 row, 1 description, 2 total price, 3 VAT, 4 amount, 5
			// unit price, 6 unit. Fewer than seven params throw ArrayIndexOutOfBoundsException,
			// and a unit longer than three characters fails in the constructor.
			int rowNumber = Integer.parseInt(journalData.getParams()[0]);
			String description = journalData.getParams()[1];
			SfaDecimal totalPrice = new SfaDecimal(journalData.getParams()[2]);
			String vat = journalData.getParams()[3];
			SfaDecimal amount = new SfaDecimal(journalData.getParams()[4]);
			SfaDecimal pricePerUnit = new SfaDecimal(journalData.getParams()[5]);
			String unit = journalData.getParams()[6];

			return new ItemSale(rowNumber, description, totalPrice, vat, amount, pricePerUnit, unit);
		}
	}
}

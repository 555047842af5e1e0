/*
 * Builds the subTotal statement from a row number and a text, and rebuilds one from a journal
 * entry through JournalParser; the constructor validates both values so every instance can produce
 * a script.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public class SubTotal implements IPegasStatement
{
	public static final int STATEMENT_CODE = 39;
	public static final String STATEMENT_STRING = "subTotal";

	private final int _rowNumber;
	private final String _text;

	public SubTotal(int number, String text)
	{
		this._rowNumber = number;
		this._text = text;
		this.checkParameters();
	}

	@Override
	public String getScript()
	{
		return Utils.getStatement(
			STATEMENT_STRING,
			_rowNumber,
			Utils.formatText(_text));
	}

	/**
	 * Row numbers 0 through 9 are accepted; anything else, or a null text, throws
	 * IllegalArgumentException.
	 */
	private void checkParameters()
	{
		if (_rowNumber < 0 || _rowNumber > 9 || _text == null)
		{ throw new IllegalArgumentException(); }
	}

	@Override
	public String toString() {
		return String.format("SubTotal(%d, %s)", _rowNumber, _text);
	}

	public static class JournalParser implements IStatementJournalParser
	{
		@Override
		public IPegasStatement createFromJournal(JournalData journalData)
		{
			// params[0] must be a decimal integer, else NumberFormatException; an out-of-range
			// number fails in the constructor.
			int number = Integer.parseInt(journalData.getParams()[0]);
			String text = journalData.getParams()[1];
			
			return new SubTotal(number, text);
		}
	}
}

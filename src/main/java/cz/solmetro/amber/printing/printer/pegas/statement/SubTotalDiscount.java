/*
 * Builds the subTotalDiscount statement from a row number and a text, escaping commas in the text,
 * and rebuilds one from the first two parameters of a journal entry through JournalParser.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public class SubTotalDiscount implements IPegasStatement
{
	public static final int STATEMENT_CODE = 44;
	public static final String STATEMENT_STRING = "subTotalDiscount";

	private final int _rowNumber;
	private final String _text;

	public SubTotalDiscount(int rowNumber, String text) {
		this._rowNumber = rowNumber;
		this._text = text;
	}

	@Override
	public String getScript() {
		return Utils.getStatement(STATEMENT_STRING,
				_rowNumber,
				Utils.formatText(_text));
	}

	@Override
	public String toString() {
		return String.format("SubTotalDiscount(%d, %s)", _rowNumber, _text);
	}

	public static class JournalParser implements IStatementJournalParser
	{
		@Override
		public IPegasStatement createFromJournal(JournalData journalData)
		{
			// A non-numeric first parameter throws NumberFormatException, and fewer than two
			// parameters throw ArrayIndexOutOfBoundsException.
			int rowNum = Integer.parseInt(journalData.getParams()[0]);
			String text = journalData.getParams()[1];
			return new SubTotalDiscount(rowNum, text);
		}
	}
}

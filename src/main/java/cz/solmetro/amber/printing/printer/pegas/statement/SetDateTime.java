/*
 * Builds the setDateTime statement, whose single parameter is the given Date written as 14 digits:
 * day, month, four-digit year, hour, minute, second.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SetDateTime implements IPegasStatement {
	
	public static final int STATEMENT_CODE = 191;
	public static final String STATEMENT_STRING = "setDateTime";

	private static final String DATE_TIME_PATTERN = "ddMMyyyyHHmmss";

	private final Date _dateTime;

	public SetDateTime(Date inDateTime) {
		this._dateTime = inDateTime;
	}

	@Override
	public String getScript() {
		// Locale.US keeps the digits ASCII whatever the default locale is, and the default time
		// zone applies.
		String date = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(_dateTime);
		return Utils.getStatement(STATEMENT_STRING, date);
	}
}

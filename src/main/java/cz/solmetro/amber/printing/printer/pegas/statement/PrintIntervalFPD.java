/*
 * Requests a printout over a date range. getScript formats both dates with the ddMMyyyy pattern
 * and emits them after the interval type code.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrintIntervalFPD implements IPegasStatement {

    private final static String DATE_TIME_PATTERN = "ddMMyyyy";
    public static final int STATEMENT_CODE = 82;
    public static final String STATEMENT_STRING = "printIntervalFPD";

    private final PrintIntervalType _type;
    private final Date _from;
    private final Date _to;

    public PrintIntervalFPD(final PrintIntervalType type, final Date from, final Date to) {
        _type = type;
        _from = from;
        _to = to;
    }

    @Override
    public String getScript() {
        // A fresh SimpleDateFormat per call keeps that non-thread-safe formatter unshared. The
        // pattern yields eight digits: day, then month, then four-digit year, each zero-padded.
        final SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US);
        final String sFrom = sdf.format(_from);
        final String sTo = sdf.format(_to);

        return Utils.getStatement(STATEMENT_STRING, _type.getCode(), sFrom, sTo);
    }

}

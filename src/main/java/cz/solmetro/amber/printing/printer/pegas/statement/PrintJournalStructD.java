/*
 * Requests journal records of one receipt type within a date range. getScript emits the receipt
 * type's code followed by both dates formatted as ddMMyyyy. The SimpleDateFormat is created per
 * call, so instances share no formatter.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrintJournalStructD implements IPegasStatement {

    private final static String DATE_TIME_PATTERN = "ddMMyyyy";
    public static final int STATEMENT_CODE = 87;
    public static final String STATEMENT_STRING = "printJournalStructD";

    private final ReceiptType _receiptType;
    private final Date _from;
    private final Date _to;

    public PrintJournalStructD(final ReceiptType receiptType, final Date from, final Date to) {
        _receiptType = receiptType;
        _from = from;
        _to = to;

        checkParameters();
    }

    @Override
    public String getScript() {
        final SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US);
        final String sFrom = sdf.format(_from);
        final String sTo = sdf.format(_to);

        // With ReceiptType.ALL the first field is "A"; the other types send U, Z, N or V.
        return Utils.getStatement(STATEMENT_STRING, _receiptType.getCode(), sFrom, sTo);
    }

    private void checkParameters() {
    }

}

/*
 * Requests journal data for a receipt type over a date range and turns the printer's reply into a
 * JournalOutput. getScript formats both dates with the ddMMyyyy pattern and passes them, after the
 * receipt type code, to Utils.getStatement. The nested ResultParser joins the returned rows into
 * one string.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import cz.solmetro.amber.printing.printer.pegas.result.JournalOutput;
import cz.solmetro.amber.printing.result.IResultOutput;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class GetJournalStructD implements IPegasStatement {

    private final static String DATE_TIME_PATTERN = "ddMMyyyy";
    public final static int STATEMENT_CODE = 0x97;
    public final static String STATEMENT_STRING = "getJournalStructD";

    private final ReceiptType _receiptType;
    private final Date _from;
    private final Date _to;

    public GetJournalStructD(ReceiptType receiptType, Date from, Date to) {
        _receiptType = receiptType;
        _from = from;
        _to = to;
        checkParameters();
    }

    @Override
    public String getScript() {
        // A new formatter is made on each call, so no SimpleDateFormat, which is not thread-safe,
        // is shared. The pattern gives two-digit day and month and a four-digit year with no
        // separators, eight digits in all.
        SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US);
        String from = df.format(_from);
        String to = df.format(_to);

        return Utils.getStatement(STATEMENT_STRING, _receiptType.getCode(), from, to);
    }

    private void checkParameters() {
    }

    public static class ResultParser implements IStatementResultParser {

        @Override
        public IResultOutput createFromResult(Collection<String> statementResult) {
            StringBuilderEx sb = new StringBuilderEx();
            // The separator is set to "\n" before any row is appended, which keeps the printer's
            // line structure in the joined text.
            sb.setSeparator("\n");
            for (String s : statementResult) {
                sb.append(s);
            }

            return new JournalOutput(sb.toString());
        }
    }
}

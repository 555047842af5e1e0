/*
 * Report and receipt code pair; format() pads each to five digits and joins them.
 */
package cz.solmetro.sfa.entities;

import java.util.Locale;

public class FiscalMemorySkReceiptCode {
    public FiscalMemorySkReceiptCode(int reportCode, int receiptCode) {
        this._reportCode = reportCode;
        this._receiptCode = receiptCode;
    }

    private final int _reportCode;
    private final int _receiptCode;

    public int getReportCode() {
        return _reportCode;
    }

    public int getReceiptCode() {
        return _receiptCode;
    }

    public String formatReportCode() {
        return String.format(Locale.US, "%05d", _reportCode);
    }

    public String formatReceiptCode() {
        return String.format(Locale.US, "%05d", _receiptCode);
    }

    /**
     * Report 12 and receipt 345 give "00012" + "00345" = "0001200345"; values above 99999 produce
     * longer parts.
     */
    public String format()
    {
        return formatReportCode() + formatReceiptCode();
    }

    /**
     * Returns Object's default text, not the formatted codes.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}

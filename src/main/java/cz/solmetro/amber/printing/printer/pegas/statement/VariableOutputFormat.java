/*
 * Turns one already-split record of string fields into typed, read-only values and renders them
 * back as labelled text. The abstract base keeps the associated Variable and offers helpers:
 * fixed-position date and time parsing, and a label/value joiner. Each nested subclass reads its
 * own fixed layout from the field array, starting at index 1 so that fields[0] is never read. It
 * converts the fields into ints, SfaDecimal, SfaDate, SfaTime, PegasState or raw strings once, in
 * the constructor. getDescription then re-emits those stored values through
 * getDescriptionInternal, so all parsing errors surface at construction and never later.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.printing.printer.pegas.PegasState;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.amber.utils.TextUtils;

/**
 * Base for every record layout; subclasses must call the constructor with their Variable and must
 * implement getDescription, and every value they hold is final and set before the constructor
 * returns.
 */
public abstract class VariableOutputFormat {
    /**
     * Kept only to be handed back by getVariable; nothing in this class reads it otherwise.
     */
    private final Variable<?> _variable;

    public VariableOutputFormat(Variable<?> variable) {
        _variable = variable;
    }

    public Variable<?> getVariable() {
        return _variable;
    }

    /**
     * Reads a fixed-width eight-digit text laid out as two day digits, two month digits and four
     * year digits. An empty input, as judged by TextUtils.isEmpty, yields null instead of a date,
     * and callers below turn that null into an empty label value.
     */
    protected SfaDate parseDate(String input) {
        if (TextUtils.isEmpty(input))
            return null;

        // Positions are absolute: input shorter than eight characters throws
        // StringIndexOutOfBoundsException, and any non-digit slice throws NumberFormatException,
        // both of which propagate out of the subclass constructor.
        int day = Integer.parseInt(input.substring(0, 2));
        int month = Integer.parseInt(input.substring(2, 4));
        int year = Integer.parseInt(input.substring(4, 8));

        // convert 1-12 to 0-11 format
        return new SfaDate(year, month - 1, day);
    }

    /**
     * Reads a four-character hour-minute text, for example "0930" gives hour 9 and minute 30.
     * Empty input yields null, and shorter or non-numeric input throws just like parseDate.
     */
    protected SfaTime parseTime(String input) {
        if (TextUtils.isEmpty(input))
            return null;

        int hour = Integer.parseInt(input.substring(0, 2));
        int minute = Integer.parseInt(input.substring(2, 4));

        return new SfaTime(hour, minute);
    }

    // args are label/value pairs, one "label: value" line per pair
    protected String getDescriptionInternal(String... args) {
        // The newline separator is set before anything is appended so that it is already in place
        // for the first pair.
        StringBuilderEx text = new StringBuilderEx();
        text.setSeparator("\n");

        for (int i = 0; i < args.length; i++) {
            // Only odd indices append, pairing args[i - 1] as label with args[i] as value. With
            // six arguments, i takes the values 1, 3 and 5 and three entries are produced. An
            // odd-length array leaves its final label unpaired and silently dropped, and a null
            // value would be concatenated as the text "null".
            if (i % 2 != 0) {
                text.append(args[i - 1] + ": " + args[i]);
            }
        }

        return text.toString();
    }

    /**
     * Each subclass returns its stored values as label/value text, built from the already-parsed
     * fields so that no parsing happens here.
     */
    public abstract String getDescription();

    /**
     * Two-integer layout: fields[1] and fields[2] are both parsed with Integer.parseInt, so an
     * empty or non-numeric entry fails construction.
     */
    public static class FC28 extends VariableOutputFormat {
        private final int _firmwareVersion;
        private final int _revisionVersion;

        public FC28(Variable<?> variable, String[] fields) {
            super(variable);

            _firmwareVersion = Integer.parseInt(fields[1]);
            _revisionVersion = Integer.parseInt(fields[2]);
        }

        public int getFirmwareVersion() {
            return _firmwareVersion;
        }

        public int getRevisionVersion() {
            return _revisionVersion;
        }

        @Override
        public String getDescription() {
            return getDescriptionInternal("FirmwareVersion", String.valueOf(getFirmwareVersion()), "RevisionVersion", String.valueOf(getRevisionVersion()));
        }
    }

    /**
     * Six-field layout of three amount/count pairs, in the order price then count. Amounts go
     * through the SfaDecimal string constructor, and counts go through Integer.parseInt.
     */
    public static class FC15 extends VariableOutputFormat {
        private final SfaDecimal _negativeItemPrice;
        private final int _negativeItemCount;
        private final SfaDecimal _negativeTurnoverPrice;
        private final int _negativeTurnoverCount;
        private final SfaDecimal _invalidReceiptPrice;
        private final int _invalidReceiptCount;

        public FC15(Variable<?> variable, String[] fields) {
            super(variable);

            // The order of reads fixes the layout: odd indices carry amounts and even indices
            // carry counts, so shifting one field misaligns every later pair.
            _negativeItemPrice = new SfaDecimal(fields[1]);
            _negativeItemCount = Integer.parseInt(fields[2]);

            _negativeTurnoverPrice = new SfaDecimal(fields[3]);
            _negativeTurnoverCount = Integer.parseInt(fields[4]);

            _invalidReceiptPrice = new SfaDecimal(fields[5]);
            _invalidReceiptCount = Integer.parseInt(fields[6]);
        }

        public SfaDecimal getNegativeItemPrice() {
            return _negativeItemPrice;
        }

        public int getNegativeItemCount() {
            return _negativeItemCount;
        }

        public SfaDecimal getNegativeTurnoverPrice() {
            return _negativeTurnoverPrice;
        }

        public int getNegativeTurnoverCount() {
            return _negativeTurnoverCount;
        }

        public SfaDecimal getInvalidReceiptPrice() {
            return _invalidReceiptPrice;
        }

        public int getInvalidReceiptCount() {
            return _invalidReceiptCount;
        }

        @Override
        public String getDescription() {
            return getDescriptionInternal("NegativeItemPrice", String.valueOf(getNegativeItemPrice()), "NegativeItemCount", String.valueOf(getNegativeItemCount()),
                    "NegativeTurnoverPrice", String.valueOf(getNegativeTurnoverPrice()), "NegativeTurnoverCount", String.valueOf(getNegativeTurnoverCount()),
                    "InvalidReceiptPrice", String.valueOf(getInvalidReceiptPrice()), "InvalidReceiptCount", String.valueOf(getInvalidReceiptCount()));
        }
    }

    /**
     * Keeps fields[1] to fields[3] as raw strings with no validation, and only fields[4] is
     * converted, into a date.
     */
    public static class FC24 extends VariableOutputFormat {
        private final String _numberOfLastMadeFiscalReport;
        private final String _dateAndTimeOfLastMadeFiscalReport;
        private final String _fiscalReportWasPrintedOnActualDate;
        private final SfaDate _dateOfTheLastOpenDay;

        public FC24(Variable<?> variable, String[] fields) {
            super(variable);

            _numberOfLastMadeFiscalReport = fields[1];
            _dateAndTimeOfLastMadeFiscalReport = fields[2];
            _fiscalReportWasPrintedOnActualDate = fields[3];
            // An empty fourth field leaves this null rather than failing, and getDescription
            // relies on that by printing an empty value.
            _dateOfTheLastOpenDay = parseDate(fields[4]);
        }

        public String getNumberOfLastMadeFiscalReport() {
            return _numberOfLastMadeFiscalReport;
        }

        public String getDateAndTimeOfLastMadeFiscalReport() {
            return _dateAndTimeOfLastMadeFiscalReport;
        }

        public String getFiscalReportWasPrintedOnActualDate() {
            return _fiscalReportWasPrintedOnActualDate;
        }

        public SfaDate getDateOfTheLastOpenDay() {
            return _dateOfTheLastOpenDay;
        }

        @Override
        public String getDescription() {
            // Fetched once so that the null check and the toString call see the same reference; a
            // null date becomes an empty string instead of the text "null".
            SfaDate date_of_the_last_open_day = getDateOfTheLastOpenDay();
            return getDescriptionInternal("NumberOfLastMadeFiscalReport", getNumberOfLastMadeFiscalReport(),
                    "DateAndTimeOfLastMadeFiscalReport", getDateAndTimeOfLastMadeFiscalReport(),
                    "FiscalReportWasPrintedOnActualDate", getFiscalReportWasPrintedOnActualDate(),
                    "DateOfTheLastOpenDay", (date_of_the_last_open_day == null) ? "" : date_of_the_last_open_day.toString());
        }
    }

    /**
     * Seven-integer layout. All seven fields are parsed as int, and the fifth is additionally
     * mapped to a PegasState through getByCode, so its numeric code is not kept.
     */
    public static class FC11 extends VariableOutputFormat {
        private final int _sdcState;
        private final int _prnState;
        private final int _pcState;
        private final int _rowNumber;
        private final PegasState _sState;
        private final int _fState;
        private final int _fVersion;

        public FC11(Variable<?> variable, String[] fields) {
            super(variable);

            _sdcState = Integer.parseInt(fields[1]);
            _prnState = Integer.parseInt(fields[2]);
            _pcState = Integer.parseInt(fields[3]);
            _rowNumber = Integer.parseInt(fields[4]);
            // The code in fields[5] is converted here; whatever getByCode returns for the code is
            // what getSState later exposes.
            _sState = PegasState.getByCode(Integer.parseInt(fields[5]));
            _fState = Integer.parseInt(fields[6]);
            _fVersion = Integer.parseInt(fields[7]);
        }

        public int getSdcState() {
            return _sdcState;
        }

        public int getPrnState() {
            return _prnState;
        }

        public int getPcState() {
            return _pcState;
        }

        public int getRowNumber() {
            return _rowNumber;
        }

        public PegasState getSState() {
            return _sState;
        }

        public int getFState() {
            return _fState;
        }

        public int getFVersion() {
            return _fVersion;
        }

        @Override
        public String getDescription() {
            // The SState entry calls name() directly on the stored PegasState, so this method
            // needs getByCode to have returned a non-null constant during construction.
            return getDescriptionInternal("SdcState", String.valueOf(getSdcState()), "PrnState", String.valueOf(getPrnState()),
                    "PcState", String.valueOf(getPcState()), "RowNumber", String.valueOf(getRowNumber()),
                    "SState", getSState().name(), "FState", String.valueOf(getFState()), "FVersion", String.valueOf(getFVersion()));
        }
    }

    /**
     * Two-field layout: fields[1] goes through parseDate and fields[2] through parseTime, so
     * either may be null when its text was empty.
     */
    public static class FC10 extends VariableOutputFormat {
        private final SfaDate _date;
        private final SfaTime _time;

        public FC10(Variable<?> variable, String[] fields) {
            super(variable);

            _date = parseDate(fields[1]);
            _time = parseTime(fields[2]);
        }

        public SfaDate getDate() {
            return _date;
        }

        public SfaTime getTime() {
            return _time;
        }

        @Override
        public String getDescription() {
            SfaDate date = getDate();
            SfaTime time = getTime();
            // Each value falls back to an empty string when null. Otherwise the date uses
            // toStringFormatted and the time uses toStringFriendly, not the plain toString used by
            // FC24.
            return getDescriptionInternal("Date", (date == null) ? "" : date.toStringFormatted(), "Time", (time == null) ? "" : time.toStringFriendly());
        }
    }

    /**
     * Four-field layout whose values are stored exactly as received, with no trimming or parsing,
     * so construction fails only when the array has fewer than five entries.
     */
    public static class FC9 extends VariableOutputFormat {
        private final String _serialDeviceNumber;
        private final String _ico;
        private final String _dic;
        private final String _dkp;

        public FC9(Variable<?> variable, String[] fields) {
            super(variable);

            _serialDeviceNumber = fields[1];
            _ico = fields[2];
            _dic = fields[3];
            _dkp = fields[4];
        }

        public String getSerialDeviceNumber() {
            return _serialDeviceNumber;
        }

        public String getIco() {
            return _ico;
        }

        public String getDic() {
            return _dic;
        }

        public String getDkp() {
            return _dkp;
        }

        @Override
        public String getDescription() {
            return getDescriptionInternal("SerialDeviceNumber", getSerialDeviceNumber(), "Ico", getIco(), "Dic", getDic(), "Dkp", getDkp());
        }
    }

    /**
     * Single integer at fields[1]; any other entries in the array are ignored.
     */
    public static class FC8 extends VariableOutputFormat {
        private final int _lastReceiptNumber;

        public FC8(Variable<?> variable, String[] fields) {
            super(variable);

            _lastReceiptNumber = Integer.parseInt(fields[1]);
        }

        public int getLastReceiptNumber() {
            return _lastReceiptNumber;
        }

        @Override
        public String getDescription() {
            return getDescriptionInternal("LastReceiptNumber", String.valueOf(getLastReceiptNumber()));
        }
    }

    /**
     * Two integers at fields[1] and fields[2], each parsed independently with Integer.parseInt.
     */
    public static class FC7 extends VariableOutputFormat {
        private final int _z1Count;
        private final int _z2Count;

        public FC7(Variable<?> variable, String[] fields) {
            super(variable);

            _z1Count = Integer.parseInt(fields[1]);
            _z2Count = Integer.parseInt(fields[2]);
        }

        public int getZ1Count() {
            return _z1Count;
        }

        public int getZ2Count() {
            return _z2Count;
        }

        @Override
        public String getDescription() {
            return getDescriptionInternal("Z1Count", String.valueOf(getZ1Count()), "Z2Count", String.valueOf(getZ2Count()));
        }
    }

    /**
     * Eight-field layout of four amount/count pairs read in the order in which they are declared,
     * covering indices 1 to 8.
     */
    public static class FC5 extends VariableOutputFormat {
        private final SfaDecimal _cancelledItemPrice;
        private final int _cancelledItemCount;
        private final SfaDecimal _returnableItemPrice;
        private final int _returnableItemCount;
        private final SfaDecimal _cancelledReceiptPrice;
        private final int _cancelledReceiptCount;
        private final SfaDecimal _roundingPrice;
        private final int _roundingReceiptCount;

        public FC5(Variable<?> variable, String[] fields) {
            super(variable);

            _cancelledItemPrice = new SfaDecimal(fields[1]);
            _cancelledItemCount = Integer.parseInt(fields[2]);

            _returnableItemPrice = new SfaDecimal(fields[3]);
            _returnableItemCount = Integer.parseInt(fields[4]);

            _cancelledReceiptPrice = new SfaDecimal(fields[5]);
            _cancelledReceiptCount = Integer.parseInt(fields[6]);

            _roundingPrice = new SfaDecimal(fields[7]);
            _roundingReceiptCount = Integer.parseInt(fields[8]);
        }

        public SfaDecimal getCancelledItemPrice() {
            return _cancelledItemPrice;
        }

        public int getCancelledItemCount() {
            return _cancelledItemCount;
        }

        public SfaDecimal getReturnableItemPrice() {
            return _returnableItemPrice;
        }

        public int getReturnableItemCount() {
            return _returnableItemCount;
        }

        public SfaDecimal getCancelledReceiptPrice() {
            return _cancelledReceiptPrice;
        }

        public int getCancelledReceiptCount() {
            return _cancelledReceiptCount;
        }

        public SfaDecimal getRoundingPrice() {
            return _roundingPrice;
        }

        public int getRoundingReceiptCount() {
            return _roundingReceiptCount;
        }

        @Override
        public String getDescription() {
            return getDescriptionInternal("NegativeItemPrice", String.valueOf(getCancelledItemPrice()), "NegativeItemCount", String.valueOf(getCancelledItemCount()),
                    "NegativeTurnoverPrice", String.valueOf(getReturnableItemPrice()), "NegativeTurnoverCount", String.valueOf(getReturnableItemCount()),
                    "InvalidReceiptPrice", String.valueOf(getCancelledReceiptPrice()), "InvalidReceiptCount", String.valueOf(getCancelledReceiptCount()),
                    "RoundingPrice", String.valueOf(getRoundingPrice()), "RoundingReceiptCount", String.valueOf(getRoundingReceiptCount()));

        }
    }

    /**
     * Either a full four-amount record or an unset one, which is decided only by the first field.
     */
    public static class FC2 extends VariableOutputFormat {
        private final boolean _isSet;
        private final SfaDecimal _vat;
        private final SfaDecimal _turnoverIncludeVAT;
        private final SfaDecimal _turnoverVAT;
        private final SfaDecimal _turnoverWithoutVAT;

        public FC2(Variable<?> variable, String[] fields) {
            super(variable);

            // A first field that is exactly empty or a single space marks the record unset. In
            // that case all four amounts become SfaDecimal.ZERO, and fields[2] to fields[4] are
            // never read, so a short array is accepted here. Any other whitespace, such as two
            // spaces, falls through to the parsing branch.
            if (fields[1].equals("") || fields[1].equals(" ")) {
                _isSet = false;
                _vat = SfaDecimal.ZERO;
                _turnoverIncludeVAT = SfaDecimal.ZERO;
                _turnoverVAT = SfaDecimal.ZERO;
                _turnoverWithoutVAT = SfaDecimal.ZERO;
            } else {
                // Set case: all four fields from index 1 to 4 must be present and parseable by
                // SfaDecimal.
                _isSet = true;
                _vat = new SfaDecimal(fields[1]);
                _turnoverIncludeVAT = new SfaDecimal(fields[2]);
                _turnoverVAT = new SfaDecimal(fields[3]);
                _turnoverWithoutVAT = new SfaDecimal(fields[4]);
            }
        }

        public boolean isSet() {
            return _isSet;
        }

        public SfaDecimal getVAT() {
            return _vat;
        }

        public SfaDecimal getTurnoverIncludeVAT() {
            return _turnoverIncludeVAT;
        }

        public SfaDecimal getTurnoverVAT() {
            return _turnoverVAT;
        }

        public SfaDecimal getTurnoverWithoutVAT() {
            return _turnoverWithoutVAT;
        }

        @Override
        public String getDescription() {
            // isSet is not consulted, so an unset record is described with its four zero amounts,
            // indistinguishable in text from a set record whose amounts are zero.
            return getDescriptionInternal("VAT", String.valueOf(getVAT()), "TurnoverIncludeVAT", String.valueOf(getTurnoverIncludeVAT()), "TurnoverVAT", String.valueOf(getTurnoverVAT()),
                    "TurnoverWithoutVAT", String.valueOf(getTurnoverWithoutVAT()));
        }
    }

    /**
     * Three-amount layout: fields[1] to fields[3] are each converted with the SfaDecimal string
     * constructor, with no blank check like FC2's.
     */
    public static class FC1 extends VariableOutputFormat {
        private final SfaDecimal _gt1;
        private final SfaDecimal _gt2;
        private final SfaDecimal _gt3;

        public FC1(Variable<?> variable, String[] fields) {
            super(variable);

            _gt1 = new SfaDecimal(fields[1]);
            _gt2 = new SfaDecimal(fields[2]);
            _gt3 = new SfaDecimal(fields[3]);
        }

        public SfaDecimal getGT1() {
            return _gt1;
        }

        public SfaDecimal getGT2() {
            return _gt2;
        }

        public SfaDecimal getGT3() {
            return _gt3;
        }

        @Override
        public String getDescription() {
            return getDescriptionInternal("GT1", String.valueOf(getGT1()), "GT2", String.valueOf(getGT2()), "GT3", String.valueOf(getGT3()));
        }
    }

}

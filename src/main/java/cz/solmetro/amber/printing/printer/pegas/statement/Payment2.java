/*
 * Payment statement that can also be rebuilt from journal records. JournalParser reads positional
 * parameters, the constructor checks the row range and the description, and getScript emits seven
 * fields ending with the formatted totalZ. getTotal exposes the paid total.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import cz.solmetro.amber.entities.SfaDecimal;

public class Payment2 implements IPegasStatement {

    /**
     * Shares code 48 with Payment; the journal parser map binds that code to this class.
     */
    public static final int STATEMENT_CODE = 48;
    public static final String STATEMENT_STRING = "payment2";

    private final int _rowNumber;
    private final int _currencyNumber;
    private final SfaDecimal _total;
    private final SfaDecimal _offeredSum;
    private final SfaDecimal _rate;
    private final String _description;
    private final SfaDecimal _totalZ;

    public static class JournalParser implements IStatementJournalParser {

        @Override
        public IPegasStatement createFromJournal(final JournalData data) {
            // Parameter order: 0 row, 1 currency number, 2 total, 3 offered sum, 4 rate, 5
            // description. An entry at index 6 is optional, but when present it must parse as a
            // double or NumberFormatException is thrown.
            final int rowNumber = Integer.parseInt(data.getParams()[0]);
            final int currencyNumber = Integer.parseInt(data.getParams()[1]);
            final SfaDecimal total = new SfaDecimal(data.getParams()[2]);
            final SfaDecimal offeredSum = new SfaDecimal(data.getParams()[3]);
            final SfaDecimal rate = new SfaDecimal(data.getParams()[4]);
            final String description = data.getParams()[5];
            final SfaDecimal totalZ = SfaDecimal.ZERO;
            if (data.getParams().length > 6) {
                Double.parseDouble(data.getParams()[6]);
            }

            return new Payment2(rowNumber, currencyNumber, total, offeredSum, rate, description, totalZ);
        }
    }


    public Payment2(final int rowNumber,
                    final int currencyNumber,
                    final SfaDecimal total,
                    final SfaDecimal offeredSum,
                    final SfaDecimal rate,
                    final String description,
                    final SfaDecimal totalZ) {
        _rowNumber = rowNumber;
        _currencyNumber = currencyNumber;
        _total = total;
        _offeredSum = offeredSum;
        _rate = rate;
        _description = description;
        _totalZ = totalZ;

        checkParameters();
    }

    public SfaDecimal getTotal() {
        return _total;
    }

    @Override
    public String getScript() {
        // As in Payment, a zero rate is sent as "0" rather than formatted. totalZ always goes
        // through formatPrice, so it must be non-null.
        return Utils.getStatement(STATEMENT_STRING, _rowNumber, _currencyNumber, Utils.formatPrice(_total), Utils.formatPrice(_offeredSum), _rate.equals(SfaDecimal.ZERO) ? "0" : Utils.formatPrice(_rate), _description, Utils.formatPrice(_totalZ));
    }

    private void checkParameters() {
        // Besides the 0..9 row range, a null description is rejected with
        // IllegalArgumentException.
        if (_rowNumber < 0 || _rowNumber > 9 || _description == null) {
            throw new IllegalArgumentException();
        }
    }


    @Override
    public String toString() {
        return String.format("Payment2(%d, %d, %f, %f, %f, %s, %f)", _rowNumber, _currencyNumber, _total.doubleValue(), _offeredSum.doubleValue(), _rate.doubleValue(), _description, _totalZ.doubleValue());
    }

}

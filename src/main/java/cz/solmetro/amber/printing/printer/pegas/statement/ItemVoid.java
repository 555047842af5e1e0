/*
 * Models one voided receipt line in two directions. JournalParser builds it from the positional
 * parameters of a JournalData record, and getScript renders it back into a statement string
 * through Utils. The constructor runs checkParameters after storing the fields, so an instance
 * with an out-of-range row or null text fields never exists.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import cz.solmetro.amber.entities.SfaDecimal;

import java.util.Locale;

/**
 * A voided sale line on the receipt, parsed from journal code 37; it is sent under the "itemVoid"
 * statement name.
 */
public class ItemVoid implements IPegasStatement {

    public static final int STATEMENT_CODE = 37;
    public static final String STATEMENT_STRING = "itemVoid";

    private final int _rowNumber;
    private final String _description;
    private final SfaDecimal _totalPrice;
    private final String _vat;
    private final SfaDecimal _amount;
    private final SfaDecimal _pricePerUnit;
    private final String _unit;

    public static class JournalParser implements IStatementJournalParser {
        @Override
        public IPegasStatement createFromJournal(final JournalData data) {
            // Parameters are positional: 0 row, 1 description, 2 total price, 3 VAT, 4 amount, 5
            // unit price, 6 unit. Fewer than seven entries throws ArrayIndexOutOfBoundsException,
            // and a non-integer row throws NumberFormatException.
            final int rowNumber = Integer.parseInt(data.getParams()[0]);
            final String description = data.getParams()[1];
            final SfaDecimal totalPrice = new SfaDecimal(data.getParams()[2]);
            final String vat = data.getParams()[3];
            final SfaDecimal amount = new SfaDecimal(data.getParams()[4]);
            final SfaDecimal pricePerUnit = new SfaDecimal(data.getParams()[5]);
            final String unit = data.getParams()[6];

            return new ItemVoid(rowNumber, description, totalPrice, vat, amount, pricePerUnit, unit);
        }
    }

    public ItemVoid(final int rowNumber,
                    final String description,
                    final SfaDecimal totalPrice,
                    final String vat,
                    final SfaDecimal amount,
                    final SfaDecimal pricePerUnit,
                    final String unit) {

        _rowNumber = rowNumber;
        _description = description;
        _totalPrice = totalPrice;
        _vat = vat;
        _amount = amount;
        _pricePerUnit = pricePerUnit;
        _unit = unit;

        // Validation has to follow the assignments because checkParameters reads the fields, not
        // the constructor arguments.
        checkParameters();
    }

    @Override
    public String getScript() {
        // The description goes through formatText and both prices through formatPrice. Row number,
        // VAT code, amount and unit are passed to getStatement unchanged.
        return Utils.getStatement(STATEMENT_STRING, _rowNumber, Utils.formatText(_description), Utils.formatPrice(_totalPrice), _vat, _amount, Utils.formatPrice(_pricePerUnit), _unit);
    }

    private void checkParameters() {
        // The row must be 0 to 9 and the amount must not be below zero, so a row of 10 or an
        // amount of -1 throws IllegalArgumentException. A null amount throws NullPointerException
        // from lessThan instead.
        if (_rowNumber < 0 || _rowNumber > 9 ||
            _description == null ||
            _vat == null ||
            _amount.lessThan(SfaDecimal.ZERO) ||
            _unit == null) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public String toString() {
        // Locale.US keeps the decimal point as '.', so a total of 12.5 prints as 12.500000.
        return String.format(Locale.US, "ItemVoid(%d, %s, %f, %s, %f, %f, %s)", _rowNumber, _description, _totalPrice.doubleValue(), _vat, _amount.doubleValue(), _pricePerUnit.doubleValue(), _unit);
    }
}

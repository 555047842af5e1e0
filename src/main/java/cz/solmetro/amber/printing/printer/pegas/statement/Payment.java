/*
 * Builds a payment statement from values supplied in code. Unlike Payment2 it has no journal
 * parser, and getScript emits six fields.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import cz.solmetro.amber.entities.SfaDecimal;

public class Payment implements IPegasStatement {

    public static final int STATEMENT_CODE = 48;
    public static final String STATEMENT_STRING = "payment";

    private final int _rowNumber;
    private final int _paymentTypeId;
    private final SfaDecimal _total;
    private final SfaDecimal _offeredPrice;
    private final SfaDecimal _exchangeRate;
    private final String _description;

    public Payment(final int rowNumber,
                   final int paymentTypeId,
                   final SfaDecimal total,
                   final SfaDecimal offeredPrice,
                   final SfaDecimal exchangeRate,
                   final String description) {
        _rowNumber = rowNumber;
        _paymentTypeId = paymentTypeId;
        _total = total;
        _offeredPrice = offeredPrice;
        _exchangeRate = exchangeRate;
        _description = description;

        checkParameters();
    }

    @Override
    public String getScript() {
        // An exchange rate equal to SfaDecimal.ZERO is sent as the literal "0" instead of going
        // through formatPrice. Total and offered price always use formatPrice, and the description
        // is passed unformatted.
        return Utils.getStatement(STATEMENT_STRING, _rowNumber, _paymentTypeId, Utils.formatPrice(_total), Utils.formatPrice(_offeredPrice), _exchangeRate.equals(SfaDecimal.ZERO) ? "0" : Utils.formatPrice(_exchangeRate), _description);
    }

    private void checkParameters() {
        // The row range 0..9 is the sole check here.
        if (_rowNumber < 0 || _rowNumber > 9) {
            throw new IllegalArgumentException();
        }
    }


    @Override
    public String toString() {
        // Only the row and the total appear in the text form.
        return String.format("Payment(%d, %f)", _rowNumber, _total.doubleValue());
    }

}

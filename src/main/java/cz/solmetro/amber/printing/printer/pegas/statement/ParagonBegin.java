/*
 * Describes the opening statement of a receipt. JournalParser decodes six positional journal
 * parameters and maps four of them onto enum types via Utils.getEnumByCode. The constructor
 * validates the values, and getScript serializes each enum through getCode. getSaleType exposes
 * the parsed sale type.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public class ParagonBegin implements IPegasStatement {

    public static final int STATEMENT_CODE = 32;
    public static final String STATEMENT_STRING = "paragonBegin";

    private final int _rowNumber;
    private final SaleType _saleType;
    private final TransferType _transferType;
    private final BillType _billType;
    private final RecapitulationType _recapitulationType;
    private final int _graphicsHeaderNumber;

    public SaleType getSaleType() {
        return _saleType;
    }

    public static class JournalParser implements IStatementJournalParser {
        @Override
        public IPegasStatement createFromJournal(final JournalData data) {
            // Parameter order: 0 row, 1 sale type, 2 transfer type, 3 bill type, 4 recapitulation
            // type, 5 graphics header number. A non-integer in slot 0 or 5 throws
            // NumberFormatException.
            final int rowNumber = Integer.parseInt(data.getParams()[0]);
            // If getEnumByCode yields null for any of the four enums, checkParameters rejects it
            // with IllegalArgumentException.
            final SaleType saleType = Utils.getEnumByCode(SaleType.class, data.getParams()[1]);
            final TransferType transferType = Utils.getEnumByCode(TransferType.class, data.getParams()[2]);
            final BillType billType = Utils.getEnumByCode(BillType.class, data.getParams()[3]);
            final RecapitulationType recapitulationType = Utils.getEnumByCode(RecapitulationType.class, data.getParams()[4]);
            final int graphicsHeaderNumber = Integer.parseInt(data.getParams()[5]);

            return new ParagonBegin(rowNumber, saleType, transferType, billType, recapitulationType, graphicsHeaderNumber);
        }
    }


    public ParagonBegin(final int rowNumber,
                        final SaleType saleType,
                        final TransferType transferType,
                        final BillType billType,
                        final RecapitulationType recapitulationType,
                        final int graphicsHeaderNumber) {

        _rowNumber = rowNumber;
        _saleType = saleType;
        _transferType = transferType;
        _billType = billType;
        _recapitulationType = recapitulationType;
        _graphicsHeaderNumber = graphicsHeaderNumber;

        checkParameters();
    }

    @Override
    public String getScript() {
        // Enums are emitted as their code strings, so a FULL recapitulation goes out as "1".
        return Utils.getStatement(STATEMENT_STRING, _rowNumber, _saleType.getCode(), _transferType.getCode(), _billType.getCode(), _recapitulationType.getCode(), _graphicsHeaderNumber);
    }

    private void checkParameters() {
        // The row is limited to 0..9 and the graphics header number to 0..6. All four enums must
        // be non-null, which also keeps getScript and toString from dereferencing null.
        if (_rowNumber < 0 || _rowNumber > 9 ||
            _saleType == null ||
            _transferType == null ||
            _billType == null ||
            _recapitulationType == null ||
            _graphicsHeaderNumber < 0 || _graphicsHeaderNumber > 6) {

            throw new IllegalArgumentException();
        }
    }

    @Override
    public String toString() {
        return String.format("ParagonBegin(%d, %s, %s, %s, %s, %d )", _rowNumber, _saleType.getCode(), _transferType.getCode(), _billType.getCode(), _recapitulationType.getCode(), _graphicsHeaderNumber);
    }
}

/*
 * Represents a drawer deposit statement, built either directly or from a journal record by the
 * nested JournalParser. The constructor stores the five values and validates them at once, so any
 * instance that exists has a row number in 0..9 and a non-null description and operation type.
 * getScript then renders the values through Utils.getStatement, using the operation type's code
 * for the type and Utils.formatPrice for the sum.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import cz.solmetro.amber.entities.SfaDecimal;

public class DepositeInDrawer implements IPegasStatement
{
    public final static int STATEMENT_CODE = 0x2E;
    public final static String STATEMENT_STRING = "depositeInDrawer";

    private final int _rowNumber;
    private final String _description;
    private final OperationType _operationType;
    private final SfaDecimal _sumTotal;
    private final int _paymentTypeId;

    public OperationType getOperationType()
    {
        return _operationType;
    }

    public SfaDecimal getSumTotal()
    {
        return _sumTotal;
    }

    public DepositeInDrawer(int rowNumber, String description, OperationType operationType, SfaDecimal sumTotal, int paymentTypeId)
    {
        _rowNumber = rowNumber;
        _description = description;
        _operationType = operationType;
        _sumTotal = sumTotal;
        _paymentTypeId = paymentTypeId;
        // Validation runs after every field is assigned because checkParameters reads the fields,
        // not the constructor arguments.
        checkParameters();
    }

    @Override
    public String getScript()
    {
        return Utils.getStatement(STATEMENT_STRING, _rowNumber, _description, _operationType.getCode(),
                Utils.formatPrice(_sumTotal), _paymentTypeId);
    }

    private void checkParameters()
    {
        // Only row numbers 0 through 9 are accepted, so 9 passes and 10 throws; the sum and the
        // payment type id are not checked here.
        if ((_rowNumber < 0) || (_rowNumber > 9) || (_description == null) || (_operationType == null))
        {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public String toString()
    {
        return String.format("DepositeInDrawer(%d, %s, %s, %s, %d)", _rowNumber, _description, _operationType.getCode(),
                _sumTotal, _paymentTypeId);
    }

    public static class JournalParser implements IStatementJournalParser
    {

        @Override
        public IPegasStatement createFromJournal(JournalData journalData)
        {
            // Params: rowNumber, description, operationType, sumTotal, optional paymentTypeId
            int rowNumber = Integer.parseInt(journalData.getParams()[0]);
            String description = journalData.getParams()[1];
            OperationType operationType = OperationType.toEnum(journalData.getParams()[2]);
            SfaDecimal sumTotal = new SfaDecimal(journalData.getParams()[3]);
            int paymentTypeID;

            // With only four params the payment type id defaults to 0, and a fifth param is parsed
            // as an int; fewer than four params throw ArrayIndexOutOfBoundsException before this
            // point.
            if (journalData.getParams().length > 4)
                paymentTypeID = Integer.parseInt(journalData.getParams()[4]);
            else
                paymentTypeID = 0;

            return new DepositeInDrawer(rowNumber, description, operationType, sumTotal, paymentTypeID);
        }

    }
}

/*
 * Wraps the freeID statement, which holds a print type and an id data string; the constructor
 * requires both to be non-null. The nested JournalParser rebuilds instances from journal params,
 * and getScript hands both stored values to Utils.getStatement.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public class FreeId implements IPegasStatement
{
	public final static int STATEMENT_CODE = 0x38; // 56
	public final static String STATEMENT_STRING = "freeID";

    private final FreeIdPrintType _printType;
    private final String _idData;

    public String getIdData()
    {
        return _idData;
    }

    public FreeId(FreeIdPrintType printType, String idData)
    {
        this._printType = printType;
        _idData = idData;
        checkParameters();
    }

    @Override
	public String getScript()
    {
        return Utils.getStatement(STATEMENT_STRING, _printType, _idData);
    }

    private void checkParameters()
    {
        if((_printType == null) || (_idData == null))
        {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public String toString()
    {
        return String.format("FreeId(%s)", _idData);
    }

    public static class JournalParser implements IStatementJournalParser
    {

        @Override
        public IPegasStatement createFromJournal(JournalData journalData)
        {
            // A single parameter holds only the id data and means save only
            FreeIdPrintType printType;
            String idData;

            // With two or more params, the first must be a constant name such as PRINT_AND_SAVE,
            // because valueOf matches names, so a code like "1" throws IllegalArgumentException;
            // the second param is the id data.
            if (journalData.getParams().length == 1)
            {
                printType = FreeIdPrintType.SAVE_ONLY;
                idData = journalData.getParams()[0];
            }
            else
            {
                printType = FreeIdPrintType.valueOf(journalData.getParams()[0]);
                idData = journalData.getParams()[1];
            }

            return new FreeId(printType, idData);
        }
    }

}

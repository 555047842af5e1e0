/*
 * Builds the destroyParagon statement from a row number and a description, and the constructor
 * rejects rows outside 0..9 or a null description.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public class DestroyParagon implements IPegasStatement
{
	public final static int STATEMENT_CODE = 0x2B; // 43
	public final static String STATEMENT_STRING = "destroyParagon";

    private final int _rowNumber;
    private final String _description;

    public DestroyParagon(int rowNumber, String description)
    {
        _rowNumber = rowNumber;
        _description = description;
        checkParameters();
    }

	@Override
	public String getScript()
    {
       return Utils.getStatement(STATEMENT_STRING, _rowNumber, _description);
	}

    private void checkParameters()
    {
        if ((_rowNumber < 0) || (_rowNumber > 9) || (_description == null))
        {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public String toString()
    {
        // toString calls getScript, so it shows the exact rendered statement text after the class
        // name and the hexadecimal hash code.
        return getClass().getSimpleName()
                + '@'
                + Integer.toHexString(hashCode())
                + " [" + getScript() + "]";
    }
}

/*
 * Builds the confirmNote statement, which takes no parameters: getScript passes only the statement
 * name to Utils.getStatement, and toString reports that name through ToStringHelper.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import cz.solmetro.amber.utils.ToStringHelper;

public class ConfirmNote implements IPegasStatement
{
    public final static int STATEMENT_CODE = 0xE1;
    public final static String STATEMENT_STRING = "confirmNote";

    public ConfirmNote()
    {
    }

    @Override
    public String getScript()
    {
        return Utils.getStatement(STATEMENT_STRING);
    }

    @Override
    public String toString()
    {
        return new ToStringHelper(this)
                .add("Command name", STATEMENT_STRING)
                .toString();
    }
}

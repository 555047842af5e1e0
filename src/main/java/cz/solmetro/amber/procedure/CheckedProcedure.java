/*
 * Runs a wrapped procedure and, if it throws any exception, passes that exception to an
 * alternative procedure instead of propagating it. Anything the alternative throws is discarded,
 * so execute declares no checked exception.
 */
package cz.solmetro.amber.procedure;

import cz.solmetro.amber.Procedure;

public final class CheckedProcedure<ARG> implements Procedure<ARG>
{
    private final Procedure<ARG> origin;
    private final Procedure<Exception> alternative;

    public CheckedProcedure(Procedure<ARG> origin, Procedure<Exception> alternative)
    {
        this.origin = origin;
        this.alternative = alternative;
    }

    @Override
    public void execute(ARG arg)
    {

        try
        {
            origin.execute(arg);
        }
        catch (Exception e)
        {
            try
            {
                alternative.execute(e);
            }
            catch (Exception ignored)
            {
                return;
            }
        }
    }
}

/*
 * Runs a wrapped procedure and rethrows any exception, checked or not, wrapped in a
 * RuntimeException. Callers must unwrap getCause() to see the original.
 */
package cz.solmetro.amber.procedure;

import cz.solmetro.amber.Procedure;

public final class UncheckedProcedure<ARG> implements Procedure<ARG>
{
    private final Procedure<ARG> origin;

    public UncheckedProcedure(Procedure<ARG> origin)
    {
        this.origin = origin;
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
            throw  new RuntimeException(e);
        }
    }
}

/*
 * Runs a sequence of procedures in iteration order, passing the same argument to each. The first
 * exception stops the loop and propagates, so the remaining procedures do not run.
 */
package cz.solmetro.amber.procedure;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.iterable.IterableOf;

public class MultiProcedure<ARG> implements Procedure<ARG>
{
    private final Iterable<Procedure<ARG>> procedures;

    @SafeVarargs
    public MultiProcedure(Procedure<ARG>... procedures)
    {
        // The varargs form wraps the array as an iterable.
        this(new IterableOf<>(procedures));
    }

    public MultiProcedure(Iterable<Procedure<ARG>> procedures)
    {
        this.procedures = procedures;
    }

    @Override
    public void execute(ARG arg) throws Exception
    {
        for (Procedure<ARG> p : procedures)
        {
            p.execute(arg);
        }

    }
}

/*
 * Guards a wrapped procedure with a flag that is checked both before and inside a lock, so
 * concurrent callers run it at most once.
 */
package cz.solmetro.amber.procedure;

import cz.solmetro.amber.Procedure;

/**
 * Thread safe procedure that executes its origin only once.
 */
public final class OneTimeProcedure<ARG> implements Procedure<ARG>
{
    private final Procedure<ARG> origin;
    private boolean done;
    private final Object lock;

    public OneTimeProcedure(Procedure<ARG> origin)
    {
        this.origin = origin;
        this.lock = new Object();
    }

    @Override
    public void execute(ARG arg) throws Exception
    {
        // The unlocked check avoids locking once the work is done. The check inside the lock stops
        // a thread that was waiting from running origin again.
        if(!done)
        {
            synchronized (lock)
            {
                if(!done)
                {
                    origin.execute(arg);
                    // Set only after origin succeeds, so if origin throws, a later call runs it
                    // again.
                    done = true;
                }
            }
        }
    }
}

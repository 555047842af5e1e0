/*
 * Chooses between two procedures on each call by reading a boolean value: true runs the first and
 * false runs the second, both with the same argument.
 */
package cz.solmetro.amber.procedure;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;

public class TernaryProcedure<ARG> implements Procedure<ARG>
{
    private final Value<Boolean> condition;
    private final Procedure<ARG> first;
    private final Procedure<ARG> second;

    public TernaryProcedure(Value<Boolean> condition, Procedure<ARG> first, Procedure<ARG> second)
    {
        this.condition = condition;
        this.first = first;
        this.second = second;
    }

    @Override
    public void execute(ARG argument) throws Exception
    {
        // The condition is read on every execute, not once at construction. A null Boolean throws
        // on unboxing.
        if(condition.value())
        {
            first.execute(argument);
        }
        else
        {
            second.execute(argument);
        }
    }
}

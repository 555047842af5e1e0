/*
 * Abstract base that forwards execute to the procedure given at construction; subclasses supply
 * that procedure through the protected constructor.
 */
package cz.solmetro.amber.procedure;

import cz.solmetro.amber.Procedure;

public abstract class ProcedureWrap<ARG> implements Procedure<ARG>
{
	final private Procedure<ARG> origin;

	protected ProcedureWrap(Procedure<ARG> origin)
	{
		this.origin = origin;
	}

	@Override
	public void execute(ARG arg) throws Exception
	{
		this.origin.execute(arg);
	}
}

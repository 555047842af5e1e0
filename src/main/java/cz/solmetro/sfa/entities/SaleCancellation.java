/*
 * Passes a sale id and the id of its cancellation to the base class, which holds all the state.
 * Both constructors forward the same two ids.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.entities.base.SaleCancellationBase;

import java.util.UUID;

public class SaleCancellation extends SaleCancellationBase
	{
	private static final long serialVersionUID = 1L;

	public SaleCancellation(UUID saleId, UUID saleCancellationId)
		{
		super(saleId, saleCancellationId);
		}

	// both flags are ignored
	public SaleCancellation(UUID saleId, UUID saleCancellationId, boolean firstFlag, boolean secondFlag)
		{
		super(saleId, saleCancellationId);
		}
	}

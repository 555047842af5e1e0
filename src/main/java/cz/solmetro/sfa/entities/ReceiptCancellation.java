/*
 * Cancellation record built from the id of the receipt it cancels; all behaviour lives in
 * ReceiptCancellationBase.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.entities.base.ReceiptCancellationBase;

import java.util.UUID;

public class ReceiptCancellation extends ReceiptCancellationBase
{
	private static final long	serialVersionUID	= 1L;

	public ReceiptCancellation(UUID receiptId)
	{
		super(receiptId);
	}
}

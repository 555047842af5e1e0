/*
 * Menu action offered only while the sale is in CANCELATION_REQUESTED. It calls the listener's
 * cancellation hook with true, whereas the plain cancel action passes false.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.sfa.R;

public class SaleActionFinishCancel extends SaleAction
	{
	public static final SaleAction INSTANCE = new SaleActionFinishCancel();
	
	protected SaleActionFinishCancel()
		{
		super(R.id.sale_action_finish_cancel, new StrRes(R.string.finish_cancel_of_sale), 0, 0);
		}
	
	@Override
	public boolean isAvailable(Sale sale, ActivitySfa currentSfa)
		{
		return (sale.getState() == SaleState.CANCELATION_REQUESTED);
		}
	
	@Override
	public void onAction(Sale sale, ISaleActionListener saleActionListener)
		{
		saleActionListener.onSaleCancellationRequired(true);
		}
	}

/*
 * Cancel-sale menu action, offered when the sale itself allows the current activity to cancel it.
 * Choosing it calls the listener's cancellation hook with false.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.sfa.R;

public class SaleActionCancel extends SaleAction
	{
	public static final SaleAction INSTANCE = new SaleActionCancel();
	
	protected SaleActionCancel()
		{
		super(R.id.sale_action_cancel_sale, new StrRes(R.string.cancel_of_sale), 0, 0);
		}
	
	@Override
	public boolean isAvailable(Sale sale, ActivitySfa currentSfa)
		{
		return sale.isCancelAllowed(currentSfa);
		}
	
	@Override
	public void onAction(Sale sale, ISaleActionListener saleActionListener)
		{
		saleActionListener.onSaleCancellationRequired(false);
		}
	}

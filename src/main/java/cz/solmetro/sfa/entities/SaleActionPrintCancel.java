/*
 * Menu action offered only in READY_TO_PRINT_CANCELATION. Like the finish-cancel action it calls
 * the listener's cancellation hook with true, so both states lead into the same listener path.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.sfa.R;

public class SaleActionPrintCancel extends SaleAction
	{
	public static final SaleAction INSTANCE = new SaleActionPrintCancel();
	
	protected SaleActionPrintCancel()
		{
		super(R.id.sale_action_print_cancel, new StrRes(R.string.print_cancel_of_sale), 0, 0);
		}
	
	@Override
	public boolean isAvailable(Sale sale, ActivitySfa currentSfa)
		{
		return (sale.getState() == SaleState.READY_TO_PRINT_CANCELATION);
		}
	
	@Override
	public void onAction(Sale sale, ISaleActionListener saleActionListener)
		{
		saleActionListener.onSaleCancellationRequired(true);
		}
	}

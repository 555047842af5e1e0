/*
 * Menu action offered only for READY_TO_PRINT sales. Its handler does the same as the
 * finish-confirmation action: it builds an EET registration job from the sale id with the
 * configured timeout and starts the printing activity on it.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.eet.RegistrationJob;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.printing.vanselling.SaleEetEntity;

public class SaleActionPrintConfirmation extends SaleAction
	{
	public static final SaleAction INSTANCE = new SaleActionPrintConfirmation();
	
	protected SaleActionPrintConfirmation()
		{
		super(R.id.sale_action_print_confirmation, new StrRes(R.string.print_confirmation_of_sale), 0, 0);
		}
	
	@Override
	public boolean isAvailable(Sale sale, ActivitySfa currentSfa)
		{
		return (sale.getState() == SaleState.READY_TO_PRINT);
		}
	
	@Override
	public void onAction(Sale sale, ISaleActionListener saleActionListener)
		{
		Context context = saleActionListener.getContext();
		
		SaleEetEntity printingEntity = new SaleEetEntity(sale.getId());
		
		// The timeout is read from Setting each time the action runs, so a changed setting applies
		// to the next job.
		RegistrationJob eetRegistrationJob = new RegistrationJob(printingEntity, Setting.getVanSellingEETRegisterSaleTimeoutMs());
		
		context.startActivity(new PrintingActivity.IntentBuilder().setContext(context).setPrintingJob(eetRegistrationJob).build());
		}
	}

/*
 * Menu action offered only for CONFIRMED sales. Choosing it builds an EET registration job for the
 * sale's id, using the van-selling timeout in milliseconds from Setting, and opens the printing
 * activity with that job.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.eet.RegistrationJob;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.printing.vanselling.SaleEetEntity;

public class SaleActionFinishConfirmation extends SaleAction
	{
	public static final SaleAction INSTANCE = new SaleActionFinishConfirmation();
	
	protected SaleActionFinishConfirmation()
		{
		super(R.id.sale_action_finish_confirmation, new StrRes(R.string.finish_confirmation_of_sale), 0, 0);
		}
	
	@Override
	public boolean isAvailable(Sale sale, ActivitySfa currentSfa)
		{
		return (sale.getState() == SaleState.CONFIRMED);
		}
	
	@Override
	public void onAction(Sale sale, ISaleActionListener saleActionListener)
		{
		// The listener's Context is used both to build the intent and to start it.
		Context context = saleActionListener.getContext();
		
		SaleEetEntity printingEntity = new SaleEetEntity(sale.getId());
		
		RegistrationJob eetRegistrationJob = new RegistrationJob(printingEntity, Setting.getVanSellingEETRegisterSaleTimeoutMs());
		
		context.startActivity(new PrintingActivity.IntentBuilder().setContext(context).setPrintingJob(eetRegistrationJob).build());
		}
	}

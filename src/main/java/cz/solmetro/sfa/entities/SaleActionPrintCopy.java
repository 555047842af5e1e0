/*
 * Menu action that prints an invoice copy. It is offered when the sale is FINALIZED or REALIZED
 * and needs no receipt. Choosing it gets the invoice template for the sale id from the configured
 * provider and builds a template printing job. The job is titled with the document number and
 * tagged with the invoice-copy report id, and the printing activity is then opened with it.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.printing.job.IPrintingJob;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.printing.vanselling.TemplatePrintingJob;

public class SaleActionPrintCopy extends SaleAction
	{
	public static final SaleAction INSTANCE = new SaleActionPrintCopy();
	
	protected SaleActionPrintCopy()
		{
		super(R.id.sale_action_print_copy, new StrRes(R.string.print_copy_of_sale), 0, 0);
		}
	
	@Override
	public boolean isAvailable(Sale sale, ActivitySfa currentSfa)
		{
		// Both conditions must hold. For example, a REALIZED sale that requires a receipt is not
		// offered a copy, and neither is a NEW sale.
		return ((sale.getState() == SaleState.FINALIZED || sale.getState() == SaleState.REALIZED) && (!sale.isReceiptRequired()));
		}
	
	@Override
	public void onAction(Sale sale, ISaleActionListener saleActionListener)
		{
		Context context = saleActionListener.getContext();
		
		startInvoicePrintActivity(context, sale);
		}

	private void startInvoicePrintActivity(Context ctx, Sale sale)
		{
		IPrintTemplate printTemplate = SfaConfig.invoicePrintTemplateProvider.getInvoicePrintTemplate(sale.getId());
		// The sale's document number fills the format argument of the title string resource.
		String activityTitle = ctx.getString(R.string.invoice_sale_title, sale.getDocumentNumber());
		
		// The invoice-copy report id is attached to the job together with the title.
		IPrintingJob printingJob = new TemplatePrintingJob.Builder(printTemplate).setActivityTitle(activityTitle).setPrintReportId(CatalogContainer.PrintReports.INVOICE_COPY).build();
		
		startPrintingActivity(ctx, printingJob);
		}

	private void startPrintingActivity(Context ctx, IPrintingJob printingJob)
		{
		ctx.startActivity(new PrintingActivity.IntentBuilder().setContext(ctx).setPrintingJob(printingJob).build());
		}
	}

/*
 * Van-selling job that prints the deposit/withdrawal copy for a date range once per requested copy
 * and acts as its own result executor. Each pass converts the SfaDate bounds with toDate, builds a
 * fresh template and sends it to the printer. Results come back through processResult, which logs
 * them and sets whether printing may be retried.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;
import cz.solmetro.amber.printing.printer.pegas.result.ScriptResultType;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResultExecutor;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.sfa.R;

public class DepositWithdrawalCopyPrintingJob extends VanSellingPrintingJob implements IPrintingResultExecutor {

	private static final long serialVersionUID = 1L;
	
	private final SfaDate _from;
	private final SfaDate _to;
	private boolean _printAllowed;
	
	public DepositWithdrawalCopyPrintingJob(SfaDate from, SfaDate to) {
		_from = from;
		_to = to;
		_printAllowed = true;
	}

	@Override
	public String getActivityTitle(Context context) {
		return context.getString(R.string.print_from_to_deposit_withdrawal);
	}
	
	@Override
	public boolean isPrintAllowed() {
		return _printAllowed;
	}
	
	@Override
	protected VanSellingJobCheckParams getCheckParams() {
		return new VanSellingJobCheckParams()
			.enableRestoreFromServiceState();
	}
	
	@Override
	public void processResult(DefaultPrintingResult result) {
		// After a default result, printing may be tried again only when it failed.
		_printAllowed = result.getType() == PrintingResultType.FAIL;
		if (result.getType() == PrintingResultType.FAIL) {
			addError(result.getDescription());
		} else {
			addInfo(result.getDescription());
		}
	}

	@Override
	public void processResult(PegasResult result) {
		addInfo(result.getScriptResult().getDescripsionResId());
		// Any Pegas result blocks reprinting, and the first error's description is added only for
		// SCRIPT_ERROR.
		_printAllowed = false;
		if (result.getScriptResult() == ScriptResultType.SCRIPT_ERROR) {
			addError(result.getFirstError().getType().getDescripsionResId());
		}
	}
	
	@Override
	protected void print(IPrinter printer, int copies) {
		int copyNumber = 1;
		// Example: with copies = 2 and isSuccess holding throughout, two templates are printed,
		// the lines for copies 1 and 2 are logged, and then the finish line with count 2 is added.
		while (isSuccess() && copyNumber <= copies){
			addInfo(printer.getContext().getString(R.string.print_number_copy, copyNumber));
			// The template is rebuilt on each pass; its constructor throws if either toDate
			// conversion yields null.
			final DepositWithdrawalCopyPrintTemplate template = new DepositWithdrawalCopyPrintTemplate(_from.toDate(), _to.toDate());
			printer.print(template, this);
			addInfo("");
			copyNumber++;
		}
		
		if (isSuccess()) {
			addInfo(printer.getContext().getString(R.string.print_finish_copies_count, copies));
		}
	}

	@Override
	public IPrintTemplate getPreviewTemplate(Context context) {
		// This job supplies no preview template.
		return null;
	}
	
}

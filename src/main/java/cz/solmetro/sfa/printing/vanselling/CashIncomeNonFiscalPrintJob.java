/*
 * Prints the non-fiscal cash-income slip for one receipt as a van-selling job and acts as its own
 * result executor. The print method steps through copy numbers while isSuccess holds, but sends
 * the template to the printer only on the first pass. The printer reports back through
 * processResult, which logs info or errors and decides whether printing may be retried. A
 * non-failing default result also marks the receipt's print as finished.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;
import cz.solmetro.amber.printing.printer.pegas.result.ScriptResultType;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResultExecutor;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Receipt;

import java.sql.SQLException;
import java.util.UUID;

public class CashIncomeNonFiscalPrintJob extends VanSellingPrintingJob implements IPrintingResultExecutor{

	private static final long serialVersionUID = 1L;
	
	private final UUID _receiptId;
	/**
	 * Starts true; after each printer result it records whether another print attempt may be made.
	 */
	private boolean _printAllowed;
	
	public CashIncomeNonFiscalPrintJob(UUID receiptId) {
		_receiptId = receiptId;
		_printAllowed = true;
	}

	@Override
	public String getActivityTitle(Context context) {
		// Reloads the receipt on each call to put its document number into the title.
		return context.getString(R.string.receipt_title, getReceipt().getDocumentNumber());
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
	protected void print(IPrinter printer, int copies) throws SQLException {
		int copyNumber = 1;
		
		// Example: with copies = 3, lines for copies 1, 2 and 3 are logged, each followed by an
		// empty line, while printOriginal runs once; with copies = 0 no pass runs, but the finish
		// line with count 0 is still added if isSuccess holds.
		while(isSuccess() && copyNumber <= copies) {
			addInfo(printer.getContext().getString(R.string.print_number_copy, copyNumber));
			// only the first pass prints the document itself
			if (copyNumber == 1){
				printOriginal(printer);
			}
			addInfo("");
			copyNumber++;
		}
		
		if (isSuccess()) {
			addInfo(printer.getContext().getString(R.string.print_finish_copies_count, copies));
		}
	}
	
	private void printOriginal(IPrinter printer) {
		final CashIncomeNonFiscalPrintTemplate template = new CashIncomeNonFiscalPrintTemplate(getReceipt().getId());
		// Passing this as the executor routes the printer's result into the processResult
		// overloads below.
		printer.print(template, this);
	}

	@Override
	public void processResult(DefaultPrintingResult result) {
		// After a default result, printing is allowed again only when it failed; a success blocks
		// reprinting.
		_printAllowed = result.getType() == PrintingResultType.FAIL;
		if (result.getType() == PrintingResultType.FAIL) {
			addError(result.getDescription());
		} else {
			// The receipt is reloaded and finishPrint is called only on a non-failing default
			// result.
			getReceipt().finishPrint();
			addInfo(result.getDescription());
		}
	}

	@Override
	public void processResult(PegasResult result) {
		addInfo(result.getScriptResult().getDescripsionResId());
		// Any Pegas result blocks further printing, and the first error's description is added
		// only for SCRIPT_ERROR.
		_printAllowed = false;
		if (result.getScriptResult() == ScriptResultType.SCRIPT_ERROR) {
			addError(result.getFirstError().getType().getDescripsionResId());
		}
	}
	
	private Receipt getReceipt() {
		return SfaApp.getInstance().getDao(Receipt.class).load(_receiptId);
	}
	
	@Override
	public boolean autoRun() {
		return true;
	}
}

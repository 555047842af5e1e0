/*
 * Prints copies of receipts that are already stored. For each requested copy it loads every
 * receipt by id, logs the receipt's document number and sends a ReceiptCopyPrintTemplate to the
 * printer. It passes itself as the result executor, so the printer reports back through the
 * processResult overloads. Those callbacks fill the job's message lists and update the
 * _printAllowed flag that isPrintAllowed reports. The text-copy flag, which must be set before
 * print runs, is copied into every template the job creates.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;
import cz.solmetro.amber.printing.printer.pegas.result.ScriptResultType;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResultExecutor;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Receipt;

import java.util.List;
import java.util.UUID;

public class ReceiptsCopyPrintingJob extends VanSellingPrintingJob implements IPrintingResultExecutor {
	
	private static final long serialVersionUID = 1L;
	
	private final List<UUID> _receiptIds;
	private final String _activityTitle;

	/**
	 * Starts true. A generic result leaves it true only when that result is a FAIL, so a failed
	 * run can be started again and a successful one cannot. Any Pegas result clears it.
	 */
	private boolean _printAllowed;
	private boolean _isTextCopyPrinted;
	
	public ReceiptsCopyPrintingJob(List<UUID> receiptIds, String activityTitle) {
		super();
		this._receiptIds = receiptIds;
		this._activityTitle = activityTitle;
		this._isTextCopyPrinted = true;
		this._printAllowed = true;
	}

	public boolean isTextCopyPrinted() {
		return _isTextCopyPrinted;
	}

	public void setTextCopyPrinted(boolean isTextCopyPrinted) {
		this._isTextCopyPrinted = isTextCopyPrinted;
	}

	@Override
	public String getActivityTitle(Context context) {
		return _activityTitle;
	}

	@Override
	public boolean isPrintAllowed() {
		return _printAllowed;
	}

	@Override
	protected VanSellingJobCheckParams getCheckParams() {
		return new VanSellingJobCheckParams().enableRestoreFromServiceState();
	}
	
	@Override
	public void processResult(DefaultPrintingResult result) {
		_printAllowed = result.getType() == PrintingResultType.FAIL;
		if (result.getType() == PrintingResultType.FAIL) {
			addError(result.getDescription());
		}
		else {
			addInfo(result.getDescription());
		}
	}

	@Override
	public void processResult(PegasResult result) {
		// The script result's description is always logged as info. On SCRIPT_ERROR, the
		// description of the first error's type is added as an error as well.
		addInfo(result.getScriptResult().getDescripsionResId());
		_printAllowed = false;
		if (result.getScriptResult() == ScriptResultType.SCRIPT_ERROR) {
			addError(result.getFirstError().getType().getDescripsionResId());
		}
	}


	@Override
	protected void print(IPrinter printer, int copiesCount) {

		ReceiptCopyPrintTemplate template;
		Receipt receipt;
		// isSuccess is checked only before each copy starts, so a failure partway through a copy
		// still lets that copy's remaining receipts be sent. For example, 2 copies of 3 receipts
		// make 6 print calls when all succeed.
		for(int i=1; isSuccess() && i<=copiesCount; i++) {
			addInfo(printer.getContext().getString(R.string.print_number_copy, i));
			for (UUID id : _receiptIds) {
				receipt = SfaApp.getInstance().getDao(Receipt.class).load(id);
				addInfo(printer.getContext().getString(R.string.receipt_title, receipt.getDocumentNumber()));
				template = new ReceiptCopyPrintTemplate(id);
				template.setTextCopyPrinted(_isTextCopyPrinted);
				printer.print(template, this);
			}
			// An empty info line separates the log output of one copy from the next.
			addInfo("");
		}

		// The closing count is logged only when no copy stopped the loop on failure.
		if (isSuccess()) {
			addInfo(printer.getContext().getString(R.string.print_finish_copies_count, copiesCount));			
		}
	}

	@Override
	public IPrintTemplate getPreviewTemplate(Context context) {
		// This job offers no preview, so callers get null.
		return null;
	}
}

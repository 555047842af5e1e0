/*
 * Prints an existing receipt on the non-fiscal path and marks it printed. Copy count, count
 * visibility and auto-run all come from the cash-receipt-original PrintReport. A missing report or
 * direct print means one copy, a hidden count and an automatic run. Copy 1 uses the non-fiscal
 * template with the job itself as result executor, so processResult updates _printAllowed and
 * finishes the receipt. Later copies use the copy template with a DefaultPrintingExecutor, whose
 * outcome is only logged as info or error.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;
import cz.solmetro.amber.printing.printer.pegas.result.ScriptResultType;
import cz.solmetro.amber.printing.result.DefaultPrintingExecutor;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResultExecutor;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.PrintReport;
import cz.solmetro.sfa.entities.Receipt;

import java.sql.SQLException;
import java.util.UUID;

public class SalesReceiptNonFiscalPrintJob extends VanSellingPrintingJob implements IPrintingResultExecutor {

	private static final long serialVersionUID = 1L;

	private final UUID _receiptId;

	private boolean _printAllowed;

	public SalesReceiptNonFiscalPrintJob(UUID receiptId) {
		_receiptId = receiptId;
		_printAllowed = true;
	}

	@Override
	public String getActivityTitle(Context context) {
		return context.getString(R.string.receipt_title, getReceipt().getDocumentNumber());
	}

	@Override
	public int getDefaultNumberOfCopies() {
		PrintReport report = SfaApp.getInstance().getDao(PrintReport.class).load(CatalogContainer.PrintReports.CASH_RECEIPT_ORIGINAL);
		// For example, a report with direct print off and a default of 2 copies yields 2, while a
		// missing report yields 1.
		return report == null || report.getDirectPrint() ? 1 : report.getDefaultCopiesCount();
	}
	
	@Override
	public boolean isNumberOfCopiesVisible() {
		PrintReport report = SfaApp.getInstance().getDao(PrintReport.class).load(CatalogContainer.PrintReports.CASH_RECEIPT_ORIGINAL);
		return report == null || report.getDirectPrint() ? false : true;
	}

	@Override
	public boolean isPrintAllowed() {
		return _printAllowed;
	}

	@Override
	public boolean autoRun() {
		PrintReport report = SfaApp.getInstance().getDao(PrintReport.class).load(CatalogContainer.PrintReports.CASH_RECEIPT_ORIGINAL);
		return report == null || report.getDirectPrint() ? true : false;
	}

	@Override
	protected VanSellingJobCheckParams getCheckParams() {
		return new VanSellingJobCheckParams().enableRestoreFromServiceState();
	}

	@Override
	protected void print(IPrinter printer, int copiesCount) throws SQLException {
		DefaultPrintingExecutor printResultExecutor;
		// The loop stops at the first error. An error from processResult on the original therefore
		// prevents any copies.
		for (int i = 1; isSuccess() && i <= copiesCount; i++) {
			addInfo(printer.getContext().getString(R.string.print_number_copy, i));
			if (i == 1) {
				SalesReceiptNonFiscalPrintTemplate template = new SalesReceiptNonFiscalPrintTemplate(getReceipt().getId());
				printer.print(template, this);
			}
			else {
				ReceiptCopyPrintTemplate template = new ReceiptCopyPrintTemplate(getReceipt().getId());

				printResultExecutor = new DefaultPrintingExecutor(printer.getContext());
				printer.print(template, printResultExecutor);
				if (printResultExecutor.isSuccess()) {
					addInfo(printResultExecutor.getResultDescription());
				}
				else {
					addError(printResultExecutor.getResultDescription());
				}
			}

			addInfo("");
		}

		if (isSuccess()) {
			addInfo(printer.getContext().getString(R.string.print_finish_copies_count, copiesCount));
		}
	}

	@Override
	public void processResult(DefaultPrintingResult result) {
		// Printing stays allowed only after a FAIL. Any other type finishes the receipt and closes
		// printing, so a reprint of the original is blocked.
		_printAllowed = result.getType() == PrintingResultType.FAIL;

		if (result.getType() == PrintingResultType.FAIL) {
			addError(result.getDescription());
		}
		else {
			getReceipt().finishPrint();
			addInfo(result.getDescription());
		}
	}

	@Override
	public void processResult(PegasResult result) {
		// A Pegas result closes printing and finishes the receipt even on a script error. In that
		// case the first error's description is also added.
		addInfo(result.getScriptResult().getDescripsionResId());
		_printAllowed = false;
		getReceipt().finishPrint();

		if (result.getScriptResult() == ScriptResultType.SCRIPT_ERROR) {
			addError(result.getFirstError().getType().getDescripsionResId());
		}
	}

	/**
	 * The job keeps only the receipt id, and each call loads the receipt anew through the DAO.
	 */
	private Receipt getReceipt() {
		return SfaApp.getInstance().getDao(Receipt.class).load(_receiptId);
	}
}

/*
 * Prints an existing cash dispensing receipt on a non-fiscal printer, with the job itself acting
 * as the result executor. print prints only the first copy through printOriginal, which reloads
 * the receipt and hands CashDispensingNonFiscalPrintTemplate to the printer. The printer reports
 * back through processResult. A generic success calls finishPrint on the receipt, a generic
 * failure records an error and allows a repeat, and a PegasResult always disables repeats.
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

public class CashDispensingNonFiscalPrintJob extends VanSellingPrintingJob implements IPrintingResultExecutor
{
	private static final long serialVersionUID = 1L;

	private final UUID _receiptId;
	/**
	 * True until a result arrives. After that it is true only following a generic FAIL.
	 */
	private boolean _printAllowed;

	public CashDispensingNonFiscalPrintJob(UUID receiptId)
	{
		_receiptId = receiptId;
		_printAllowed = true;
	}

	@Override
	public String getActivityTitle(Context ctx)
	{
		Receipt receipt = getReceipt();
		return ctx.getString(R.string.receipt_title, receipt.getDocumentNumber());
	}

	@Override
	public boolean isPrintAllowed()
	{
		return _printAllowed;
	}

	@Override
	protected VanSellingJobCheckParams getCheckParams()
	{
		return new VanSellingJobCheckParams().enableRestoreFromServiceState();
	}

	@Override
	protected void print(final IPrinter printer, int copiesCount) throws SQLException
	{
		// Stops after the first recorded error. Passes after the first only add messages.
		for (int i = 1; isSuccess() && i <= copiesCount; i++)
		{
			addInfo(printer.getContext().getString(R.string.print_number_copy, i));
			if (i == 1)
			{
				printOriginal(printer);
			}
			addInfo("");
		}
		if (isSuccess())
		{
			addInfo(printer.getContext().getString(R.string.print_finish_copies_count, copiesCount));
		}
	}

	private void printOriginal(final IPrinter printer)
	{
		Receipt receipt = getReceipt();
		// Passing this job as executor routes the printer's answer into the processResult methods
		// below.
		printer.print(new CashDispensingNonFiscalPrintTemplate(receipt.getId()), this);
	}

	@Override
	public void processResult(DefaultPrintingResult result)
	{
		_printAllowed = result.getType() == PrintingResultType.FAIL;
		if (result.getType() == PrintingResultType.FAIL)
		{
			addError(result.getDescription());
		}
		else
		{
			addInfo(result.getDescription());
			// The receipt is loaded again rather than reused from printOriginal, so finishPrint
			// acts on its stored state at the time the result arrives.
			Receipt receipt = getReceipt();
			receipt.finishPrint();
		}
	}

	@Override
	public void processResult(PegasResult result)
	{
		// This path never calls finishPrint, even when the script succeeded.
		addInfo(result.getScriptResult().getDescripsionResId());
		_printAllowed = false;
		if (result.getScriptResult() == ScriptResultType.SCRIPT_ERROR)
		{
			addError(result.getFirstError().getType().getDescripsionResId());
		}
	}

	private Receipt getReceipt()
	{
		return SfaApp.getInstance().getDao(Receipt.class).load(_receiptId);
	}

	@Override
	public boolean autoRun()
	{
		return true;
	}
}

/*
 * Prints a fiscal cash income for an amount given to the constructor. The first copy runs
 * printOriginalInternal inside a database transaction. That method creates a Receipt on the cash
 * register for that amount, prints it through CashIncomeFiscalPrintTemplate with a
 * DefaultPrintingExecutor, and throws if the printer reports failure. Once the transaction
 * returns, printing is disabled and finishPrint is called on the receipt. The processResult
 * methods set the repeat flag and messages in the same way as CashDispensingFiscalPrintJob.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;
import cz.solmetro.amber.printing.printer.pegas.result.ScriptResultType;
import cz.solmetro.amber.printing.result.DefaultPrintingExecutor;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResultExecutor;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.Receipt;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class CashIncomeFiscalPrintJob extends VanSellingPrintingJob implements IPrintingResultExecutor
{
	private static final long serialVersionUID = 1L;

	/**
	 * Held by the job and used as the amount of the receipt created for the first copy.
	 */
	private final SfaDecimal _amount;
	private boolean _printAllowed;

	public CashIncomeFiscalPrintJob(SfaDecimal amount)
	{
		_amount = amount;
		_printAllowed = true;
	}

	@Override
	public String getActivityTitle(Context ctx)
	{
		return ctx.getString(R.string.cash_income);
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
		// Only i == 1 prints. An error stops the loop and suppresses the finish message.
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
		try
		{
			Receipt receipt = DbAdapter.getInstance().getDb().doTransaction(new Callable<Receipt>()
			{
				@Override
				public Receipt call() throws Exception
				{
					return printOriginalInternal(printer);
				}
			});
			// A committed receipt must not be printed again.
			_printAllowed = false;
			// finishPrint runs only after the transaction committed. Any exception is logged,
			// reported as an error and leaves the receipt unmarked.
			receipt.finishPrint();
		}
		catch (Exception ex)
		{
			LogMessage.logException(ex);
			// The exception message becomes the job error. Failures thrown by
			// printOriginalInternal carry the printer's result description.
			addError(ex.getMessage());
		}
	}

	private Receipt printOriginalInternal(final IPrinter printer) throws Exception
	{
		CashRegister cashRegister = getCashRegister();
		// The stored amount is used unchanged: with an amount of 200 the receipt is created for
		// 200, whereas the dispensing job negates its amount.
		Receipt receipt = new Receipt(cashRegister, _amount);
		CashIncomeFiscalPrintTemplate template = new CashIncomeFiscalPrintTemplate(receipt.getId());
		DefaultPrintingExecutor executor = new DefaultPrintingExecutor(printer.getContext());
		printer.print(template, executor);

		// Throwing ends doTransaction with the exception, so printOriginal skips both disabling
		// printing and finishPrint.
		if (!executor.isSuccess())
		{
			throw new Exception(executor.getResultDescription());
		}

		return receipt;
	}

	@Override
	public void processResult(DefaultPrintingResult result)
	{
		// Repeating stays allowed only after a FAIL result.
		_printAllowed = result.getType() == PrintingResultType.FAIL;
		if (result.getType() == PrintingResultType.FAIL)
		{
			addError(result.getDescription());
		}
		else
		{
			addInfo(result.getDescription());
		}
	}

	@Override
	public void processResult(PegasResult result)
	{
		addInfo(result.getScriptResult().getDescripsionResId());
		// Any PegasResult disables repeating. Only SCRIPT_ERROR adds the first error's type
		// description as an error.
		_printAllowed = false;
		if (result.getScriptResult() == ScriptResultType.SCRIPT_ERROR)
		{
			addError(result.getFirstError().getType().getDescripsionResId());
		}
	}

	@Override
	public boolean autoRun()
	{
		return true;
	}
}

/*
 * Cancels a stored receipt and prints the resulting cancelling receipt on a fiscal printer. print
 * walks the copies, and the first copy goes through printOriginal, which runs
 * printOriginalInternal inside a database transaction. That method calls cancel on the receipt,
 * picks a fiscal template by the cancelling receipt's type and prints it through an
 * OriginalExecutor. The executor records the printer's answer, whether a repeat is allowed and,
 * for sales receipts, a fiscal code built from printer output. When the transaction hands back a
 * successful executor, finishPrint is called on the cancelling receipt with that code.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;
import cz.solmetro.amber.printing.printer.pegas.result.ScriptResultType;
import cz.solmetro.amber.printing.printer.pegas.result.VariablesOutput;
import cz.solmetro.amber.printing.printer.pegas.statement.Variable;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResultExecutor;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.FiscalMemorySkReceiptCode;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptType;

import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.Callable;

public class CancellingReceiptFiscalPrintJob extends VanSellingPrintingJob
{
	private static final long serialVersionUID = 1L;

	private final UUID _receiptId;
	/**
	 * Starts true and is changed only when printing the cancelling receipt fails; it then takes
	 * the executor's repeat flag, so a failure that forbids repeats disables printing.
	 */
	private boolean _printAllowed;

	public CancellingReceiptFiscalPrintJob(UUID receiptId)
	{
		_receiptId = receiptId;
		_printAllowed = true;
	}

	@Override
	public String getActivityTitle(Context ctx)
	{
		// The receipt is reloaded by id on each call, so the title shows its currently stored
		// document number.
		Receipt receipt = getReceipt();
		return ctx.getString(R.string.cancel_of_receipt, receipt.getDocumentNumber());
	}

	@Override
	public CharSequence getButtonText(Context ctx)
	{
		return ctx.getString(R.string.cancel_of_receipt);
	}

	@Override
	public boolean isPrintAllowed()
	{
		return _printAllowed;
	}

	@Override
	public VanSellingJobCheckParams getCheckParams()
	{
		// Unlike the cash jobs, this job enables the fiscal parameter check and start day as well
		// as restoring from service state.
		return new VanSellingJobCheckParams().enableFiscalParamsCheck().enableRestoreFromServiceState().enableStartDay();
	}

	@Override
	protected void print(final IPrinter printer, int copiesCount) throws SQLException
	{
		// The loop stops as soon as an error has been recorded: with copiesCount 3 and a failed
		// original, it exits before copy 2 and no finish message is added.
		for (int i = 1; isSuccess() && i <= copiesCount; i++)
		{
			addInfo(printer.getContext().getString(R.string.print_number_copy, i));
			if (i == 1)
			{
				printOriginal(printer);
			}
			else
			{
				printCopy(printer);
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
		// Declared outside the try so that a returned executor can still be used after the
		// transaction.
		OriginalExecutor executor = null;
		try
		{
			executor = DbAdapter.getInstance().getDb().doTransaction(new Callable<OriginalExecutor>()
			{
				@Override
				public OriginalExecutor call() throws Exception
				{
					return printOriginalInternal(printer);
				}
			});
		}
		catch (Exception ex)
		{
			// Failures are logged here. A failed print has already added its error text in
			// printOriginalInternal; any other failure adds one here, so the job reports failure.
			LogMessage.logException(ex);
			if (isSuccess())
			{
				addError(ex.toString());
			}
		}

		// executor stays null when cancel failed (printOriginalInternal then returns null) or when
		// the transaction threw; in both cases finishPrint is skipped.
		if (executor != null && executor.isSuccess())
		{
			FiscalMemorySkReceiptCode fiscalCode = executor.getReturnedFiscalCode();
			// fiscalCode is null unless the printer answered with a PegasResult for a
			// SALES_RECEIPT, so every other case finishes with null.
			executor.getReceipt().finishPrint(fiscalCode);
		}
	}

	private OriginalExecutor printOriginalInternal(final IPrinter printer) throws Exception
	{
		Receipt printedReceipt = getReceipt();
		// cancel must run before the cancelling receipt is looked up. If it fails, its
		// descriptions become the job error and null is returned without printing.
		ResultCollection result = printedReceipt.cancel(printer.getContext());

		if (result.isSuccess())
		{
			Receipt cancellingReceipt = printedReceipt.getCancellingReceipt();
			PrintTemplateBase template;
			// The template follows the cancelling receipt's type: SALES_RECEIPT uses the sales
			// template, CASH_INCOME the cash dispensing template and CASH_DISPENSING the cash
			// income template. Any other type throws.
			switch (cancellingReceipt.getType())
			{
			case SALES_RECEIPT:
				template = new SalesReceiptFiscalPrintTemplate(cancellingReceipt.getId());
				break;
			case CASH_INCOME:
				template = new CashDispensingFiscalPrintTemplate(cancellingReceipt.getId());
				break;
			case CASH_DISPENSING:
				template = new CashIncomeFiscalPrintTemplate(cancellingReceipt.getId());
				break;
			default:
				throw new Exception("Unknown receipt type " + cancellingReceipt.getType());
			}

			OriginalExecutor executor = new OriginalExecutor(printer.getContext(), cancellingReceipt);
			// The printer reports its outcome to the executor through one of its processResult
			// methods during this call.
			printer.print(template, executor);

			if (!executor.isSuccess())
			{
				// The error is recorded before throwing, so the catch in printOriginal sees
				// isSuccess false and does not add it again. The throw makes doTransaction end
				// with an exception instead of returning the executor.
				_printAllowed = executor.isRepeatAllowed();
				addError(executor.getResultDescription());
				throw new Exception(executor.getResultDescription());
			}

			return executor;
		}
		else
		{
			addError(result.getDescriptions());
		}
		return null;
	}

	private void printCopy(final IPrinter printer)
	{
	}

	private Receipt getReceipt()
	{
		return SfaApp.getInstance().getDao(Receipt.class).load(_receiptId);
	}

	@Override
	public boolean isNumberOfCopiesEditable()
	{
		return false;
	}

	@Override
	public boolean autoRun()
	{
		return true;
	}

	/**
	 * Receives the printer's answer for one cancelling receipt. A processResult method must run
	 * before isSuccess or getResultDescription is called, because _result stays null until then.
	 */
	public static final class OriginalExecutor implements IPrintingResultExecutor
	{
		private final Context _context;
		private final Receipt _receipt;

		private Result _result;
		private boolean _repeatAllowed;
		private FiscalMemorySkReceiptCode _returnedFiscalCode;

		public OriginalExecutor(Context context, Receipt receipt)
		{
			_context = context;
			_receipt = receipt;
		}

		public Receipt getReceipt()
		{
			return _receipt;
		}

		public boolean isSuccess()
		{
			return _result.isSuccess();
		}

		public String getResultDescription()
		{
			return _result.getDescription();
		}

		public boolean isRepeatAllowed()
		{
			return _repeatAllowed;
		}

		public FiscalMemorySkReceiptCode getReturnedFiscalCode()
		{
			return _returnedFiscalCode;
		}

		@Override
		public void processResult(DefaultPrintingResult result)
		{
			// A generic printer result never carries a fiscal code. A failure allows a repeat and
			// a success does not.
			_returnedFiscalCode = null;
			if (result.getType() == PrintingResultType.SUCCESS)
			{
				_result = new Result(Result.ResultType.SUCCESS, result.getComment(_context));
				_repeatAllowed = false;
			}
			else
			{
				_result = new Result(Result.ResultType.ERROR, result.getComment(_context));
				_repeatAllowed = true;
			}
		}

		@Override
		public void processResult(PegasResult result)
		{
			// A PegasResult never allows a repeat, whether the script succeeded or not.
			_repeatAllowed = false;
			_returnedFiscalCode = null;
			if (result.getScriptResult() == ScriptResultType.SUCCESS)
			{
				_result = new Result(Result.ResultType.SUCCESS, result.getComment(_context));

				// The fiscal code is read from the first VariablesOutput: the Z1 count comes from
				// the E11 value and the last receipt number from the E21 value. The casts require
				// the printer to return the FC7 and FC8 formats for those variables.
				if (getReceipt().getType() == ReceiptType.SALES_RECEIPT)
				{
					// fis kod
					VariablesOutput output = result.getOutput(VariablesOutput.class).get(0);
					VariableOutputFormat.FC7 e11Output = (VariableOutputFormat.FC7) output.getFor(Variable.E11);
					VariableOutputFormat.FC8 e21Output = (VariableOutputFormat.FC8) output.getFor(Variable.E21);

					int z1ReceiptNumber = e11Output.getZ1Count();
					int lastReceiptNumber = e21Output.getLastReceiptNumber();
					_returnedFiscalCode = new FiscalMemorySkReceiptCode(z1ReceiptNumber, lastReceiptNumber);
				}
			}
			else
			{
				_result = new Result(Result.ResultType.ERROR, result.getComment(_context));
			}
		}
	}
}

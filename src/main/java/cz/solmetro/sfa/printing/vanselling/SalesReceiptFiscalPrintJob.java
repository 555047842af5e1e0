/*
 * Runs a sale's confirm or cancel action and prints the resulting receipt on a fiscal printer,
 * with the action and the print inside one doTransaction call. print loops over copies, and copy 1
 * goes through printOriginal, which runs printOriginalInternal in the transaction.
 * printOriginalInternal performs the Action, builds the fiscal template for the receipt the Action
 * selects, and passes an OriginalExecutor to the printer. That executor records the outcome and,
 * for a Pegas result, the fiscal code read back. Once the transaction returns a successful
 * executor, the receipt is finished with that code. A failed print throws, and the executor's
 * repeat flag decides whether isPrintAllowed still permits printing.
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
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.FiscalMemorySkReceiptCode;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.Sale;

import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.Callable;

public class SalesReceiptFiscalPrintJob extends VanSellingPrintingJob {

	private static final long serialVersionUID = 1L;

	/**
	 * Pairs each sale operation with the receipt to print: CONFIRM prints the sale's valid
	 * receipt, CANCEL its cancelling receipt. getReceipt is called only after doAction succeeds,
	 * so it reads the state that action left on the freshly loaded sale.
	 */
	public static enum Action {
		CONFIRM {
			@Override
			public ResultCollection doAction(Context context, Sale sale, ActivitySfa activitySfa) throws Exception {
				return sale.confirm(context);
			}

			@Override
			public Receipt getReceipt(Sale sale) {
				return sale.getValidReceipt();
			}
		},
		CANCEL {
			@Override
			public ResultCollection doAction(Context context, Sale sale, ActivitySfa activitySfa) throws Exception {
				return sale.cancel(context, activitySfa);
			}

			@Override
			public Receipt getReceipt(Sale sale) {
				return sale.getCancellingReceipt();
			}
		};

		public abstract ResultCollection doAction(Context context, Sale sale, ActivitySfa activitySfa) throws Exception;

		public abstract Receipt getReceipt(Sale sale);
	}

	private final Action _action;
	private final UUID _saleId;
	private final UUID _activityId;
	
	/**
	 * Starts true and changes only when an original print fails, taking the executor's repeat
	 * flag.
	 */
	private boolean _printAllowed;

	public SalesReceiptFiscalPrintJob(Action action, UUID saleId, UUID activityId) {
		_action = action;
		_saleId = saleId;
		_activityId = activityId;

		_printAllowed = true;
	}

	@Override
	public String getActivityTitle(Context context) {
		return context.getString(R.string.sale_title, getSale().getDocumentNumber());
	}

	@Override
	protected VanSellingJobCheckParams getCheckParams() {
		return new VanSellingJobCheckParams().enableFiscalParamsCheck().enableRestoreFromServiceState().enableStartDay();
	}

	@Override
	public boolean isNumberOfCopiesEditable() {
		return false;
	}
	
	@Override
	public boolean autoRun() {
		return true;
	}
	
	@Override
	public boolean isPrintAllowed() {
		return _printAllowed;
	}

	@Override
	protected void print(IPrinter printer, int copiesCount) throws SQLException {
		// Copy number i starts at 1, so the first pass prints the original and later passes go to
		// printCopy. The isSuccess check ends the loop at the first error, so a failed original
		// stops all further copies.
		for (int i = 1; isSuccess() && i <= copiesCount; i++) {
			addInfo(printer.getContext().getString(R.string.print_number_copy, i));
			if (i == 1) { // original
				printOriginal(printer);
			}
			else {
				printCopy(printer);
			}
			addInfo("");
		}

		if (isSuccess()) {
			addInfo(printer.getContext().getString(R.string.print_finish_copies_count, copiesCount));
		}

	}

	private void printOriginal(final IPrinter printer) {
		// Stays null when the transaction throws or when the action failed and
		// printOriginalInternal returned null; in both cases finishPrint is skipped.
		OriginalExecutor printResultExecutor = null;
		try {
			printResultExecutor = DbAdapter.getInstance().getDb().doTransaction(new Callable<OriginalExecutor>() {
				@Override
				public OriginalExecutor call() throws Exception {
					return printOriginalInternal(printer);
				}
			});
		} 
		catch (Exception e) {
			LogMessage.logException(e);
			// The message thrown by printOriginalInternal after a failed print carries the
			// printer's result description, so it becomes the job's error here.
			addError(e.getMessage());
		}
		
		// finishPrint runs after doTransaction has returned without an exception, not inside the
		// callable.
		if (printResultExecutor != null && printResultExecutor.isSuccess()) {
			FiscalMemorySkReceiptCode returnedFiscalCode = printResultExecutor.getReturnedFiscalCode();
			Receipt receipt = printResultExecutor.getReceipt();
			receipt.finishPrint(returnedFiscalCode);
		}
	}

	/**
	 * Returns the executor after a successful print, or null after adding the action's
	 * descriptions as errors when the action fails. It throws when the printer reports failure,
	 * after first updating _printAllowed so the caller learns whether a retry is offered.
	 */
	protected OriginalExecutor printOriginalInternal(final IPrinter printer) throws Exception {
		Sale sale = getSale();
		ResultCollection doActionResult = _action.doAction(printer.getContext(), sale, getActivitySfa());
		if (doActionResult.isSuccess()) {
			Receipt receipt = _action.getReceipt(sale);
			SalesReceiptFiscalPrintTemplate template = new SalesReceiptFiscalPrintTemplate(receipt.getId());
			OriginalExecutor printResultExecutor = new OriginalExecutor(printer.getContext(), receipt);
			printer.print(template, printResultExecutor);

			if (!printResultExecutor.isSuccess()) {
				// A failed DefaultPrintingResult sets the repeat flag to true, while a failed
				// PegasResult sets it to false, so only the default path keeps printing allowed.
				_printAllowed = printResultExecutor.isRepeatAllowed();
				throw new Exception(printResultExecutor.getResultDescription());
			}

			return printResultExecutor;
		}
		else {
			addError(doActionResult.getDescriptions());
			return null;
		}
	}

	private void printCopy(IPrinter printer) {
	}

	private Sale getSale() {
		// The job stores only ids, so the sale is loaded through the DAO each time it is needed.
		return SfaApp.getInstance().getDao(Sale.class).load(_saleId);
	}

	private ActivitySfa getActivitySfa() {
		return SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
	}

	/**
	 * Collects the printer's outcome for the original. Each processResult overload sets _result,
	 * so isSuccess and getResultDescription work only after the printer has delivered a result. A
	 * null _result would fail on dereference.
	 */
	public static final class OriginalExecutor implements IPrintingResultExecutor {

		private final Context _context;
		private Result _result;
		private boolean _repeatAllowed;
		
		private FiscalMemorySkReceiptCode _returnedFiscalCode;
		
		private final Receipt _receipt;

		public OriginalExecutor(Context context, Receipt receipt) {
			_context = context;
			_receipt = receipt;
		}
		
		public Receipt getReceipt() {
			return _receipt;
		}
		
		public boolean isSuccess() {
			return _result.isSuccess();
		}

		public String getResultDescription() {
			return _result.getDescription();
		}

		public boolean isRepeatAllowed() {
			return _repeatAllowed;
		}

		public FiscalMemorySkReceiptCode getReturnedFiscalCode() {
			return _returnedFiscalCode;
		}

		@Override
		public void processResult(DefaultPrintingResult result) {
			// A default result carries no fiscal code. Repeat is allowed only when the type is not
			// SUCCESS.
			_returnedFiscalCode = null;
			
			if (result.getType() == PrintingResultType.SUCCESS) {
				_result = new Result(Result.ResultType.SUCCESS, result.getComment(_context));
				_repeatAllowed = false;
			}
			else {
				_result = new Result(Result.ResultType.ERROR, result.getComment(_context));
				_repeatAllowed = true;
			}
		}

		@Override
		public void processResult(PegasResult result) {
			// A Pegas result never allows a repeat, whether the script succeeded or not.
			_repeatAllowed = false;
			
			if (result.getScriptResult() == ScriptResultType.SUCCESS) {
				_result = new Result(Result.ResultType.SUCCESS, result.getComment(_context));
				
				// Reads the variables requested by the template's GetVariableSection. E11 is cast
				// to FC7 for the Z1 count and E21 to FC8 for the last receipt number. The code
				// takes the first VariablesOutput and expects at least one to exist.
				VariablesOutput variablesOutput = result.getOutput(VariablesOutput.class).get(0);
				VariableOutputFormat.FC7 fc7 = (VariableOutputFormat.FC7)variablesOutput.getFor(Variable.E11);
				VariableOutputFormat.FC8 fc8 = (VariableOutputFormat.FC8)variablesOutput.getFor(Variable.E21);
				
				/*
				 * PEGAS - zpravidla bude pocet odevzdanych dnu v ramci nastroje 
				 * menší nez aktuální evidencní císlo uctenky
				 * 
				 *  z1 -> documentNumber
				 *  fiscalCode -> receiptNumber
				 */
				int z1Count = fc7.getZ1Count();
				int lastReceiptNumber = fc8.getLastReceiptNumber();
				_returnedFiscalCode = new FiscalMemorySkReceiptCode(z1Count, lastReceiptNumber);
			}
			else {
				_result = new Result(Result.ResultType.ERROR, result.getComment(_context));
				_returnedFiscalCode = null;
			}
		}
	}

}

/*
 * Prints the daily financial statement on a fiscal printer in two printer passes. printOriginal
 * first runs a check template whose CheckExecutor reads the Z1 counter from the printer. Then,
 * inside one database transaction call, it creates the FinancialStatement record with that counter
 * and prints FinancialStatementFiscalPrintTemplate; OriginalExecutor collects the turnover totals
 * and the receipt code the printer returns. FinancialStatement.finishPrint receives those values
 * only after that transaction call has returned a successful executor. Progress and errors go
 * through addInfo and addError, and isSuccess is what stops the copy loop.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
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
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.entities.FinancialStatementPrices;
import cz.solmetro.sfa.entities.FiscalMemorySkReceiptCode;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FinancialStatementFiscalPrintJob extends VanSellingPrintingJob {
	private static final long serialVersionUID = 1L;

	/**
	 * Business date handed to createFinancialStatement when the statement record is created.
	 */
	private final SfaDate _date;
	private boolean _printAllowed;

	public FinancialStatementFiscalPrintJob(SfaDate date) {
		_date = date;
	}

	@Override
	public String getActivityTitle(Context context) {
		return context.getString(R.string.financial_statement);
	}

	@Override
	public boolean isPrintAllowed() {
		return _printAllowed;
	}

	@Override
	protected VanSellingJobCheckParams getCheckParams() {
		return new VanSellingJobCheckParams()
				.enableFiscalParamsCheck()
				.enableRestoreFromServiceState()
				.enableStartDay();
	}

	@Override
	protected void print(IPrinter printer, int copiesCount) throws SQLException {
		// Copy 1 is the fiscal original and later copies go to printCopy. The loop re-checks
		// isSuccess before every copy, so a failed original ends the run early: with copiesCount 2
		// and a failing original, the loop stops after index 1 and the closing message below is
		// not added.
		for (int index = 1; isSuccess() && index <= copiesCount; index++) {
			addInfo(printer.getContext().getString(R.string.print_number_copy, index));
			if (index == 1) {
				printOriginal(printer);
			} else {
				printCopy(printer);
			}
			addInfo("");
		}

		if (isSuccess()) {
			addInfo(printer.getContext().getString(R.string.print_finish_copies_count, copiesCount));
		}
	}
	
	private void printOriginal(final IPrinter printer) {
		CheckFinancialStatementTemplate checkTemplate = new CheckFinancialStatementTemplate();
		// The check pass must succeed before anything is written, because its result supplies the
		// fiscal code that the new statement is created with.
		CheckExecutor checkExecutor = new CheckExecutor(printer.getContext());
		printer.print(checkTemplate, checkExecutor);
		if (!checkExecutor.isSuccess()) {
			addError(checkExecutor.getResultDescription());
			return;
		}

		// The Z1 counter read by the check pass becomes the statement's fiscal code.
		final int statementFiscalCode = checkExecutor.getStatementFiscalCode();
		OriginalExecutor originalExecutor = null;
		try {
			// Creating the record and printing both happen inside one doTransaction callable. On a
			// printer failure, printOriginalInternal throws, so the exception leaves the callable
			// and is handled by the catch below.
			originalExecutor = DbAdapter.getInstance().getDb().doTransaction(new Callable<OriginalExecutor>() {
				@Override
				public OriginalExecutor call() throws Exception {
					return printOriginalInternal(printer, statementFiscalCode);
				}
			});
		} catch (Exception e) {
			// A failure is logged here; when the printer reported failure printOriginalInternal has
			// already added the error text, otherwise the exception message is added.
			LogMessage.logException(e);
			if (isSuccess()) {
				addError(String.valueOf(e.getMessage()));
			}
		}
		
		// originalExecutor stays null when the transaction call threw, so finishPrint runs only
		// after a successful original, and it runs outside the transaction.
		if (originalExecutor != null && originalExecutor.isSuccess()) {
			FinancialStatement financialStatement = originalExecutor.getFinancialStatement();
			FiscalMemorySkReceiptCode returnedFiscalCode = originalExecutor.getReturnedFiscalCode();
			FinancialStatementPrices financialStatementPrices = originalExecutor.getFinancialStatementPrices();
			financialStatement.finishPrint(printer.getContext(), returnedFiscalCode, financialStatementPrices);
		}
	}

	/**
	 * Creates the statement first so that the template and the executor can both carry its new id;
	 * the executor later uses that id to reload the statement.
	 */
	protected OriginalExecutor printOriginalInternal(IPrinter printer, int statementFiscalCode) throws Exception {
		FinancialStatement financialStatement = getCashRegister().createFinancialStatement(_date, statementFiscalCode);
		FinancialStatementFiscalPrintTemplate template = new FinancialStatementFiscalPrintTemplate(financialStatement.getId());
		OriginalExecutor originalExecutor = new OriginalExecutor(printer.getContext(), financialStatement.getId());
		printer.print(template, originalExecutor);
		if (!originalExecutor.isSuccess()) {
			addError(originalExecutor.getResultDescription());
			throw new Exception(originalExecutor.getResultDescription());
		}

		return originalExecutor;
	}

	private void printCopy(IPrinter printer) {
	}

	@Override
	public boolean autoRun() {
		return true;
	}

	@Override
	public boolean isNumberOfCopiesEditable() {
		return false;
	}
	
	/**
	 * Result holder for the check pass. _result is set only in processResult, so isSuccess and
	 * getResultDescription are meaningful only after the printer has delivered a result.
	 */
	private static final class CheckExecutor implements IPrintingResultExecutor {
		private final Context _context;
		private Result _result;
		private Integer _statementFiscalCode;
		
		public CheckExecutor(Context context) {
			_context = context;
		}
		
		public boolean isSuccess() {
			return _result.isSuccess();
		}
		
		public String getResultDescription() {
			return _result.getDescription();
		}
		
		public Integer getStatementFiscalCode() {
			return _statementFiscalCode;
		}

		@Override
		public void processResult(DefaultPrintingResult result) {
			// A default-format result carries no printer variables, so no fiscal code is kept from
			// it.
			_statementFiscalCode = null;
			if (result.getType() == PrintingResultType.SUCCESS) {
				_result = new Result(Result.ResultType.SUCCESS, result.getComment(_context));
			} else {
				_result = new Result(Result.ResultType.ERROR, result.getComment(_context));
			}
		}

		@Override
		public void processResult(PegasResult result) {
			if (result.getScriptResult() == ScriptResultType.SUCCESS) {
				_result = new Result(Result.ResultType.SUCCESS, result.getComment(_context));
				List<VariablesOutput> variablesOutputs = result.getOutput(VariablesOutput.class);
				// Takes variable E11 from the first variables output and reads its Z1 counter as
				// the statement fiscal code.
				VariableOutputFormat.FC7 fc7 = (VariableOutputFormat.FC7)variablesOutputs.get(0).getFor(Variable.E11);
				_statementFiscalCode = fc7.getZ1Count();
			} else {
				_result = new Result(Result.ResultType.ERROR, result.getComment(_context));
				_statementFiscalCode = null;
			}
		}
	}
	
	/**
	 * Result holder for the fiscal original. On a successful PegasResult it builds
	 * FinancialStatementPrices and the returned FiscalMemorySkReceiptCode from the variables that
	 * FinancialStatementFiscalPrintTemplate asks the printer for.
	 */
	public static final class OriginalExecutor implements IPrintingResultExecutor {
		private final Context _context;
		private final UUID _financialStatementId;
		private Result _result;
		private boolean _repeatAllowed;
		private FiscalMemorySkReceiptCode _returnedFiscalCode;
		private FinancialStatementPrices _financialStatementPrices;
		
		public OriginalExecutor(Context context, UUID financialStatementId) {
			_context = context;
			_financialStatementId = financialStatementId;
		}
		
		/**
		 * Reloads the statement from the DAO by id on every call rather than holding the entity.
		 */
		public FinancialStatement getFinancialStatement() {
			return SfaApp.getInstance().getDao(FinancialStatement.class).load(_financialStatementId);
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
		
		public FinancialStatementPrices getFinancialStatementPrices() {
			return _financialStatementPrices;
		}

		@Override
		public void processResult(DefaultPrintingResult result) {
			// _repeatAllowed becomes true only after a failed default-format result; every
			// PegasResult clears it.
			_returnedFiscalCode = null;
			if (result.getType() == PrintingResultType.SUCCESS) {
				_result = new Result(Result.ResultType.SUCCESS, result.getComment(_context));
				_repeatAllowed = false;
			} else {
				_result = new Result(Result.ResultType.ERROR, result.getComment(_context));
				_repeatAllowed = true;
			}
		}

		@Override
		public void processResult(PegasResult result) {
			_repeatAllowed = false;
			if (result.getScriptResult() == ScriptResultType.SUCCESS) {
				_result = new Result(Result.ResultType.SUCCESS, result.getComment(_context));
				// The indexes follow the order of the GetVariableSection entries in
				// FinancialStatementFiscalPrintTemplate. Index 0 is the E11 read, index 1 is the
				// turnover block (V011, V131 to V135, V1B2, V1D2), and index 2 is the E11/E21/E31
				// read placed after the Z report section.
				List<VariablesOutput> variablesOutputs = result.getOutput(VariablesOutput.class);
				
				VariablesOutput fc1Outputs = variablesOutputs.get(1);
				_financialStatementPrices = new FinancialStatementPrices();
				VariableOutputFormat.FC1 fc1 = (VariableOutputFormat.FC1)fc1Outputs.getFor(Variable.V011);
				_financialStatementPrices.gt1 = fc1.getGT1();
				_financialStatementPrices.gt2 = fc1.getGT2();
				_financialStatementPrices.gt3 = fc1.getGT3();
				
				// Each of the five VAT-rate variables goes through setVat, which copies it into
				// the zero, reduced or basic group depending on the rate it carries; rates that
				// are not set are skipped.
				setVat((VariableOutputFormat.FC2)fc1Outputs.getFor(Variable.V131), _financialStatementPrices);
				setVat((VariableOutputFormat.FC2)fc1Outputs.getFor(Variable.V132), _financialStatementPrices);
				setVat((VariableOutputFormat.FC2)fc1Outputs.getFor(Variable.V133), _financialStatementPrices);
				setVat((VariableOutputFormat.FC2)fc1Outputs.getFor(Variable.V134), _financialStatementPrices);
				setVat((VariableOutputFormat.FC2)fc1Outputs.getFor(Variable.V135), _financialStatementPrices);
				
				VariableOutputFormat.FC5 fc5 = (VariableOutputFormat.FC5)fc1Outputs.getFor(Variable.V1B2);
				_financialStatementPrices.returnedItemPrice = fc5.getReturnableItemPrice();
				
				VariableOutputFormat.FC15 fc15 = (VariableOutputFormat.FC15)fc1Outputs.getFor(Variable.V1D2);
				_financialStatementPrices.negativeItemPrice = fc15.getNegativeItemPrice();
				_financialStatementPrices.negativeTurnover = fc15.getNegativeTurnoverPrice();
				
				
				// Counters come from the last variable section, which the template places after
				// the Z report section.
				VariablesOutput fc7Outputs = variablesOutputs.get(2);
				VariableOutputFormat.FC7 fc7 = (VariableOutputFormat.FC7)fc7Outputs.getFor(Variable.E11);
				VariableOutputFormat.FC8 fc8 = (VariableOutputFormat.FC8)fc7Outputs.getFor(Variable.E21);
				
				int fiscalZCount = fc7.getZ1Count();
				int fiscalReceiptNumber = fc8.getLastReceiptNumber();
				// Pairs the Z1 count with the last receipt number; finishPrint receives this pair
				// as the statement's returned fiscal code.
				_returnedFiscalCode = new FiscalMemorySkReceiptCode(fiscalZCount, fiscalReceiptNumber);
				
			} else {
				_result = new Result(Result.ResultType.ERROR, result.getComment(_context));
				_returnedFiscalCode = null;
			}
		}

		/**
		 * An FC2 whose isSet is false leaves every field untouched. The three independent checks
		 * each copy the rate and its three turnover amounts into one group, and a rate that
		 * matches none of them is ignored.
		 */
		private void setVat(VariableOutputFormat.FC2 fc2, FinancialStatementPrices financialStatementPrices) {
			if (!fc2.isSet()) {
				return;
			}
			
			if (fc2.getVAT().equals(SfaDecimal.ZERO)) {
				financialStatementPrices.zeroVAT = fc2.getVAT();
				financialStatementPrices.zeroTurnoverIncludeVAT = fc2.getTurnoverIncludeVAT();
				financialStatementPrices.zeroTurnoverVAT = fc2.getTurnoverVAT();
				financialStatementPrices.zeroTurnoverWithoutVAT = fc2.getTurnoverWithoutVAT();
			}
			if (fc2.getVAT().equals(10)) {
				financialStatementPrices.reducedVAT = fc2.getVAT();
				financialStatementPrices.reducedTurnoverIncludeVAT = fc2.getTurnoverIncludeVAT();
				financialStatementPrices.reducedTurnoverVAT = fc2.getTurnoverVAT();
				financialStatementPrices.reducedTurnoverWithoutVAT = fc2.getTurnoverWithoutVAT();
			}
			if (fc2.getVAT().equals(20)) {
				financialStatementPrices.basicVAT = fc2.getVAT();
				financialStatementPrices.basicTurnoverIncludeVAT = fc2.getTurnoverIncludeVAT();
				financialStatementPrices.basicTurnoverVAT = fc2.getTurnoverVAT();
				financialStatementPrices.basicTurnoverWithoutVAT = fc2.getTurnoverWithoutVAT();
			}
		}
	}
}

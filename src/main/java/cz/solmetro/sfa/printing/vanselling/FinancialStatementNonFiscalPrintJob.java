/*
 * Prints an existing financial statement as a plain non-fiscal document. The job is its own result
 * executor: printOriginal sends FinancialStatementNonFiscalPrintTemplate with this as the
 * callback, and the processResult overloads log the outcome and set _printAllowed. Only copy 1
 * actually prints; later iterations just add their copy-number lines.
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
import cz.solmetro.sfa.entities.FinancialStatement;

import java.sql.SQLException;
import java.util.UUID;

public class FinancialStatementNonFiscalPrintJob extends VanSellingPrintingJob implements IPrintingResultExecutor {
	private static final long serialVersionUID = 1L;
	
	private final UUID _financialStatementId;
	/**
	 * Starts true; after a result it stays true only when a default-format result failed, which
	 * lets the print be started again.
	 */
	private boolean _printAllowed;
	
	public FinancialStatementNonFiscalPrintJob(UUID financialStatementId) {
		_financialStatementId = financialStatementId;
		_printAllowed = true;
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
		// Only the restore-from-service-state check is enabled, without the fiscal-parameter check
		// or day start that the fiscal job uses.
		return new VanSellingJobCheckParams().enableRestoreFromServiceState();
	}

	@Override
	protected void print(IPrinter printer, int copiesCount) throws SQLException {
		for (int index = 1; isSuccess() && index <= copiesCount; index++) {
			addInfo(printer.getContext().getString(R.string.print_number_copy, index));
			if (index == 1) {
				printOriginal(printer);
			}
			addInfo("");
		}
		
		if (isSuccess()) {
			addInfo(printer.getContext().getString(R.string.print_finish_copies_count, copiesCount));
		}
	}
	
	private void printOriginal(IPrinter printer) {
		// Loads the statement through the DAO and passes its id to the template.
		printer.print(new FinancialStatementNonFiscalPrintTemplate(getFinancialStatement().getId()), this);
	}

	@Override
	public void processResult(DefaultPrintingResult result) {
		_printAllowed = result.getType() == PrintingResultType.FAIL;
		
		if (result.getType() == PrintingResultType.FAIL) {
			addError(result.getDescription());
		} else {
			addInfo(result.getDescription());
		}
	}

	@Override
	public void processResult(PegasResult result) {
		// Any PegasResult disables further printing, whether or not it succeeded; a script error
		// also adds the description of the first error.
		addInfo(result.getScriptResult().getDescripsionResId());
		_printAllowed = false;
		if (result.getScriptResult() == ScriptResultType.SCRIPT_ERROR) {
			addError(result.getFirstError().getType().getDescripsionResId());
		}
	}

	private FinancialStatement getFinancialStatement() {
		return SfaApp.getInstance().getDao(FinancialStatement.class).load(_financialStatementId);
	}
	
	@Override
	public boolean autoRun() {
		return true;
	}
}

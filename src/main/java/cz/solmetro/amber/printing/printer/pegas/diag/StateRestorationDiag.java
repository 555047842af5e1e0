/*
 * Offers a diagnostic command whose job restores the device state in two printer round trips.
 * First a FISKAL template queries variable F11, and VariableExecutor pulls the device state out of
 * the reply. Only if that read succeeds is a StateRestorationPrintTemplate built from that state
 * and sent. StateRestorationExecutor then turns the reply into lines showing the previous and the
 * actual state. If the read fails, the job reports that failure and no restoration is sent.
 */
package cz.solmetro.amber.printing.printer.pegas.diag;

import android.content.Context;

import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.diag.IPrinterDiagCommand;
import cz.solmetro.amber.printing.job.PrintingJobBase;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.pegas.PegasState;
import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;
import cz.solmetro.amber.printing.printer.pegas.result.ScriptResultType;
import cz.solmetro.amber.printing.printer.pegas.result.VariablesOutput;
import cz.solmetro.amber.printing.printer.pegas.statement.Variable;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResultExecutor;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.section.GetVariableSection;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.template.TemplateType;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.util.ArrayList;
import java.util.List;

public class StateRestorationDiag implements IPrinterDiagCommand {

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.restoration_state);
	}

	@Override
	public void start(Context context) {
		context.startActivity(new PrintingActivity.IntentBuilder()
			.setContext(context)
			.setPrintingJob(new StateRestorationPrintingJob())
			.build()
		);
	}
	
	/**
	 * Hides the copies field and ignores numberOfCopies; _result ends up holding either the read
	 * failure or the restoration outcome.
	 */
	private static class StateRestorationPrintingJob extends PrintingJobBase {

		private static final long serialVersionUID = 5812272322864274495L;
		private IPrintingResult _result;

		@Override
		public String getActivityTitle(Context context) {
			return context.getString(R.string.restoration_state);
		}
		
		@Override
		public CharSequence getButtonText(Context context) {
			return context.getString(R.string.restore_state);
		}

		@Override
		public void runOnBackground(IPrinter printer, int numberOfCopies) {
			VariableExecutor executor = new VariableExecutor(printer.getContext());
			printer.print(new VariablesPrintTemplate(), executor);
			
			// Requires the printer to have called one of VariableExecutor's processResult
			// overloads; otherwise getResult is null and this line throws NullPointerException.
			if (executor.getResult().isSuccess()) {
				// Non-null here only when the read came through the PegasResult overload with a
				// successful script; a success passed in through the DefaultPrintingResult
				// overload leaves it null.
				PegasState fromState = executor.getReturnedState();
				
				StateRestorationExecutor stateExecutor = new StateRestorationExecutor(printer.getContext());
				printer.print(new StateRestorationPrintTemplate(fromState), stateExecutor);
				_result = stateExecutor.getResult();
			} else {
				_result = executor.getResult();
			}
			
		}

		@Override
		public IPrintingResult getPrintResult(Context context) {
			return _result;
		}
		
		@Override
		public boolean isNumberOfCopiesVisible() {
			return false;
		}
		
	}
	
	private static class VariablesPrintTemplate extends PrintTemplateBase {

		@Override
		public TemplateType getTemplateType() {
			return TemplateType.FISKAL;
		}

		@Override
		public List<IPrintSection> getPrintSections(Context context) {
			List<IPrintSection> sections = new ArrayList<>();
			
			sections.add(new GetVariableSection(Variable.F11.getCode()));
			
			return sections;
		}
		
	}
	
	/**
	 * Turns the restoration reply into two lines built from F11: the state before and the state
	 * after.
	 */
	private static class StateRestorationExecutor implements IPrintingResultExecutor {
		private DefaultPrintingResult _result;
		private final Context _context;
		
		public StateRestorationExecutor(Context context) {
			_context = context;
		}
		
		public DefaultPrintingResult getResult() {
			return _result;
		}
		
		@Override
		public void processResult(DefaultPrintingResult result) {
			_result = result;
		}

		@Override
		public void processResult(PegasResult result) {
			if (result.getScriptResult() == ScriptResultType.SUCCESS) {
				StringBuilderEx sb = new StringBuilderEx(_context);
				sb.setSeparator("\n");
				
				List<VariablesOutput> outputs = result.getOutput(VariablesOutput.class);
				
				// Expects at least two VariablesOutput blocks, the first read as before and the
				// second as after, each with F11 in FC11 format; fewer blocks throw
				// IndexOutOfBoundsException and another format throws ClassCastException. For
				// example, states S113 then S0 give the previous_state text plus ": S113", a
				// newline, then the actual_state text plus ": S0".
				VariablesOutput varsBefore = outputs.get(0);
				VariableOutputFormat.FC11 fc11Before = (VariableOutputFormat.FC11) varsBefore.getFor(Variable.F11);
				sb.append(_context.getString(R.string.previous_state) + ": " + fc11Before.getSState().name());
				
				VariablesOutput varsAfter = outputs.get(1);
				VariableOutputFormat.FC11 fc11After = (VariableOutputFormat.FC11) varsAfter.getFor(Variable.F11);
				
				sb.append(_context.getString(R.string.actual_state) + ": " + fc11After.getSState().name());
				
				_result = new DefaultPrintingResult(PrintingResultType.SUCCESS, sb.toString());
			} else {
				_result = new DefaultPrintingResult(PrintingResultType.FAIL, result.getComment(_context));
			}
		}
		
	}
	
	private static class VariableExecutor implements IPrintingResultExecutor {
		private DefaultPrintingResult _result;
		private final Context _context;
		
		/**
		 * Set only by a successful PegasResult; stays null after a failure or when a
		 * DefaultPrintingResult is passed in.
		 */
		private PegasState _returnedState;
		
		public VariableExecutor(Context context) {
			_context = context;
		}
		
		public DefaultPrintingResult getResult() {
			return _result;
		}
		
		public PegasState getReturnedState() {
			return _returnedState;
		}

		@Override
		public void processResult(DefaultPrintingResult result) {
			_result = result;
		}

		@Override
		public void processResult(PegasResult result) {
			if (result.getScriptResult() == ScriptResultType.SUCCESS) {
				List<VariablesOutput> outputs = result.getOutput(VariablesOutput.class);
				
				VariablesOutput vars = outputs.get(0);
				// Only the first VariablesOutput block is read, and its F11 entry must be in FC11
				// format or the cast throws ClassCastException.
				VariableOutputFormat.FC11 f11 = (VariableOutputFormat.FC11) vars.getFor(Variable.F11);
				
				_returnedState = f11.getSState();
				// The job reports this result only on failure; on success it replaces it with the
				// restoration result, so the empty text is never shown.
				_result = new DefaultPrintingResult(PrintingResultType.SUCCESS, "");
			} else {
				_result = new DefaultPrintingResult(PrintingResultType.FAIL, result.getComment(_context));
			}
		}
		
	}
}

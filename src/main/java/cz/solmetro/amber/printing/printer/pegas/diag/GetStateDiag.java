/*
 * Offers a diagnostic command that opens PrintingActivity with a job that reads the device state.
 * The job runs in the background and sends the printer a FISKAL template of seven variable
 * queries. A GetStateExecutor collects the reply, and its result is stored on the job and returned
 * by getPrintResult. On success the text is the description of every returned variable block, one
 * per line; on failure it is the result's comment.
 */
package cz.solmetro.amber.printing.printer.pegas.diag;

import android.content.Context;

import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.diag.IPrinterDiagCommand;
import cz.solmetro.amber.printing.job.PrintingJobBase;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;
import cz.solmetro.amber.printing.printer.pegas.result.ScriptResultType;
import cz.solmetro.amber.printing.printer.pegas.result.VariablesOutput;
import cz.solmetro.amber.printing.printer.pegas.statement.Variable;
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

public class GetStateDiag implements IPrinterDiagCommand {

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.printer_state);
	}

	@Override
	public void start(Context context) {
		context.startActivity(new PrintingActivity.IntentBuilder()
			.setContext(context)
			.setPrintingJob(new GetStatePrintingJob())
			.build()
		);
	}
	
	/**
	 * Reports autoRun as true and hides the copies field; numberOfCopies is ignored because the
	 * query is sent once.
	 */
	private static class GetStatePrintingJob extends PrintingJobBase {
		private static final long serialVersionUID = 3054782192204805348L;
		
		private DefaultPrintingResult _result;

		@Override
		public String getActivityTitle(Context context) {
			return context.getString(R.string.printer_state);
		}
		
		@Override
		public CharSequence getButtonText(Context context) {
			return context.getString(R.string.retrieve_print_status);
		}
		
		@Override
		public void runOnBackground(IPrinter printer, int numberOfCopies) {
			GetStateExecutor executor = new GetStateExecutor(printer.getContext());
			printer.print(new GetStatePrintTemplate(), executor);
			// Read after print returns, so it relies on the printer having called one of the
			// executor's processResult overloads; if neither was called, the job's result is null.
			_result = executor.getResult();
		}

		@Override
		public IPrintingResult getPrintResult(Context context) {
			return _result;
		}
		
		@Override
		public boolean autoRun() {
			return true;
		}

		@Override
		public boolean isNumberOfCopiesVisible() {
			return false;
		}
	}
	
	private static class GetStatePrintTemplate extends PrintTemplateBase {

		@Override
		public TemplateType getTemplateType() {
			return TemplateType.FISKAL;
		}

		@Override
		public List<IPrintSection> getPrintSections(Context context) {
			List<IPrintSection> sections = new ArrayList<>();
			
			sections.add(new GetVariableSection(Variable.E31.getCode()));
			sections.add(new GetVariableSection(Variable.F11.getCode()));
			sections.add(new GetVariableSection(Variable.E11.getCode()));
			sections.add(new GetVariableSection(Variable.E21.getCode()));
			sections.add(new GetVariableSection(Variable.F71.getCode()));
			sections.add(new GetVariableSection(Variable.E51.getCode()));
			sections.add(new GetVariableSection(Variable.E81.getCode()));
			
			return sections;
		}
		
	}
	
	/**
	 * Either overload may set the result: a ready DefaultPrintingResult is kept as is, a
	 * PegasResult is converted by the other overload, and whichever call comes last wins.
	 */
	private static class GetStateExecutor implements IPrintingResultExecutor {
		private DefaultPrintingResult _result;
		private final Context _context;
		
		public GetStateExecutor(Context context) {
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
			// For a successful script each VariablesOutput description is appended with a newline
			// separator, so two blocks give "desc1\ndesc2"; any other script result becomes a FAIL
			// result carrying the localized comment.
			if (result.getScriptResult() == ScriptResultType.SUCCESS) {
				StringBuilderEx sb = new StringBuilderEx(_context);
				sb.setSeparator("\n");
				
				for (VariablesOutput vars : result.getOutput(VariablesOutput.class)) {
					sb.append(vars.getDescription());
				}
				
				_result = new DefaultPrintingResult(PrintingResultType.SUCCESS, sb.toString());
			} else {
				_result = new DefaultPrintingResult(PrintingResultType.FAIL, result.getComment(_context));
			}
		}
		
	}
}

/*
 * Offers a diagnostic command that opens PrintingActivity with a job that prints a test report. In
 * the background the job sends a FISKAL template holding one X report section for FDU1. It reads
 * the outcome through a DefaultPrintingExecutor and turns it into a SUCCESS or FAIL result
 * carrying the executor's description.
 */
package cz.solmetro.amber.printing.printer.pegas.diag;

import android.content.Context;

import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.diag.IPrinterDiagCommand;
import cz.solmetro.amber.printing.job.PrintingJobBase;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.pegas.statement.ReportNumber;
import cz.solmetro.amber.printing.printer.pegas.statement.ReportType;
import cz.solmetro.amber.printing.result.DefaultPrintingExecutor;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.ReportSection;
import cz.solmetro.amber.printing.section.TextPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.template.TemplateType;
import cz.solmetro.amber.printing.ui.PrintingActivity;

import java.util.ArrayList;
import java.util.List;

public class PrintTestReportDiag implements IPrinterDiagCommand {

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.print_test_report);
	}

	@Override
	public void start(Context context) {
		context.startActivity(new PrintingActivity.IntentBuilder()
			.setContext(context)
			.setPrintingJob(new PrintTestReportPrintingJob())
			.build()
		);
	}
	
	/**
	 * Reports autoRun as true and hides the copies field; the template is sent once whatever
	 * numberOfCopies is.
	 */
	private static class PrintTestReportPrintingJob extends PrintingJobBase {
		private static final long serialVersionUID = -2956404159492028909L;
		
		private DefaultPrintingResult _result;

		@Override
		public String getActivityTitle(Context context) {
			return context.getString(R.string.print_test_report);
		}

		@Override
		public void runOnBackground(IPrinter printer, int numberOfCopies) {
			DefaultPrintingExecutor executor = new DefaultPrintingExecutor(printer.getContext());
			printer.print(new PrintTestReportPrintTemplate(), executor);
			// The outcome is read from the executor only after print returns; isSuccess picks the
			// result type, and getResultDescription supplies the text in both cases.
			_result = new DefaultPrintingResult(executor.isSuccess() ? PrintingResultType.SUCCESS : PrintingResultType.FAIL, executor.getResultDescription());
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
	
	private static class PrintTestReportPrintTemplate extends PrintTemplateBase {

		@Override
		public TemplateType getTemplateType() {
			return TemplateType.FISKAL;
		}

		@Override
		public List<IPrintSection> getPrintSections(Context context) {
			List<IPrintSection> sections = new ArrayList<>();
			
			// The nested template holds a single text line stating, in Czech, that the report is
			// not supported on a non-fiscal printer; it goes to the ReportSection together with
			// the report type and number.
			sections.add(new ReportSection(ReportType.X, ReportNumber.FDU1, new PrintTemplateBase() {
				
				@Override
				public List<IPrintSection> getPrintSections(Context context) {
					List<IPrintSection> sections = new ArrayList<>();
					
					sections.add(new TextPrintSection("Není podporováno na nefiskální tiskárně"));
					
					return sections;
				}
			}));
			
			return sections;
		}
		
	}
}

/*
 * Runs a van-selling print job for any IPrintTemplate. An optional print report record decides the
 * copy count, whether the copy selector is shown and whether printing starts on its own. The
 * _printAllowed flag links the steps: it starts true, print results update it, and while it is
 * true, leaving the printing activity asks the user to confirm cancellation. print sends the
 * template once per copy and stops as soon as the job no longer reports success.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;
import cz.solmetro.amber.printing.printer.pegas.result.ScriptResultType;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResultExecutor;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.printing.ui.IPrintingActivity;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.PrintReport;

import java.util.UUID;

public class TemplatePrintingJob extends VanSellingPrintingJob implements IPrintingResultExecutor {

	private static final long serialVersionUID = 1L;

	private final IPrintTemplate _template;
	private final String _activityTitle;
	private final UUID _printReportId;
	private final boolean _autoPrint;
	/**
	 * Only mutable field. It is true before any print and after a FAIL result, and false after any
	 * other default result or after any Pegas result.
	 */
	private boolean _printAllowed;

	public TemplatePrintingJob(IPrintTemplate template, String activityTitle) {
		// The shorter constructors chain with a null report id and autoPrint false.
		this(template, activityTitle, null);
	}

	public TemplatePrintingJob(IPrintTemplate template, String activityTitle, UUID printReportId) {
		this(template, activityTitle, printReportId, false);
	}

	public TemplatePrintingJob(IPrintTemplate template, String activityTitle, UUID printReportId, boolean autoPrint) {
		_activityTitle = activityTitle;
		_template = template;
		_printReportId = printReportId;
		_autoPrint = autoPrint;
		_printAllowed = true;
	}

	@Override
	public String getActivityTitle(Context context) {
		return _activityTitle == null ? super.getActivityTitle(context) : _activityTitle;
	}

	@Override
	public int getDefaultNumberOfCopies() {
		// Keeps the inherited default unless a report id is set and the report loads. In that case
		// a direct-print report forces 1 copy, and any other report supplies its own default
		// count.
		int copies = super.getDefaultNumberOfCopies();

		if (_printReportId != null) {
			PrintReport printReport = SfaApp.getInstance().getDao(PrintReport.class).load(_printReportId);

			if (printReport != null) {
				copies = printReport.getDirectPrint() ? 1 : printReport.getDefaultCopiesCount();
			}
		}

		return copies;
	}

	@Override
	public boolean isNumberOfCopiesVisible() {
		// False when no report loads and for direct-print reports, which print a single copy.
		PrintReport printReport = SfaApp.getInstance().getDao(PrintReport.class).load(_printReportId);
		return printReport != null && !printReport.getDirectPrint();
	}

	@Override
	public boolean autoRun() {
		// A loaded report's direct-print flag overrides the autoPrint constructor value; without a
		// report, _autoPrint decides.
		if (_printReportId != null) {
			PrintReport printReport = SfaApp.getInstance().getDao(PrintReport.class).load(_printReportId);

			if (printReport != null) {
				return printReport.getDirectPrint();
			}
		}

		return _autoPrint;
	}

	@Override
	public boolean isPrintAllowed() {
		return _printAllowed;
	}

	@Override
	public boolean isPrintRequired() {
		// Uses the same flag as isPrintAllowed, so printing stays required until a result clears
		// it.
		return _printAllowed;
	}

	@Override
	public IPrintTemplate getPreviewTemplate(Context context) {
		return _template;
	}

	@Override
	protected VanSellingJobCheckParams getCheckParams() {
		return new VanSellingJobCheckParams().enableRestoreFromServiceState();
	}

	@Override
	public Boolean beforeActivityFinish(final IPrintingActivity printingActivity) {
		// While printing is still allowed (nothing printed yet, or the last print failed), closing
		// shows a confirmation and returns false to keep the activity open. The positive button
		// then finishes the activity directly.
		if (_printAllowed) {
			final String title = printingActivity.getContext().getString(R.string.canceling_print_title);
			final String message = printingActivity.getContext().getString(R.string.canceling_print_question);

			Dialog dialog = new AlertDialog.Builder(printingActivity.getContext())
				.setTitle(title)
				.setMessage(message.toString())
				.setPositiveButton(R.string.cancel_print, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						printingActivity.finishActivity(); //make force finish activity without asking again
					}
				})
				.setNegativeButton(R.string.back, null)
				.create();

			printingActivity.showConfirmationDialog((AlertDialog)dialog);
			return false; //do not finish activity, insted send user back
		}
		return true; //allow to exit printing activity if printing is successful
	}

	@Override
	public void processResult(DefaultPrintingResult defaultPrintingResult) {
		// Only a FAIL result leaves printing allowed, so the user can retry. The description is
		// logged as an error for FAIL and as info otherwise.
		_printAllowed = defaultPrintingResult.getType() == PrintingResultType.FAIL;
		if(defaultPrintingResult.getType() == PrintingResultType.FAIL)
			addError(defaultPrintingResult.getDescription());
		else
			addInfo(defaultPrintingResult.getDescription());
	}

	@Override
	public void processResult(PegasResult printingResult) {
		addInfo(printingResult.getScriptResult().getDescripsionResId());
		// Any Pegas result disables further printing, including SCRIPT_ERROR, whose first error is
		// also logged.
		_printAllowed = false;

		if (printingResult.getScriptResult() == ScriptResultType.SCRIPT_ERROR) {
			addError(printingResult.getFirstError().getType().getDescripsionResId());
		}
	}

	@Override
	protected void print(IPrinter printer, int copiesCount) {
		// Copies are numbered from 1 and isSuccess is rechecked before each one. With copiesCount
		// 3, if isSuccess turns false after copy 2, copy 3 is not sent and the finish message is
		// skipped.
		for (int i = 1; isSuccess() && i <= copiesCount; i++) {
			addInfo(printer.getContext().getString(R.string.print_number_copy, i));
			printer.print(_template, this);
			// An empty info line separates the log output of consecutive copies.
			addInfo("");
		}

		if (isSuccess()) {
			addInfo(printer.getContext().getString(R.string.print_finish_copies_count, copiesCount));
		}
	}

	/**
	 * Collects the four constructor arguments. Unset fields stay null or false, so a bare build
	 * matches the shorter constructors, and a null title falls back to the inherited activity
	 * title.
	 */
	public static class Builder {
		private IPrintTemplate _template;
		private String _activityTitle;
		private UUID _printReportId;
		private boolean _autoPrint;

		public Builder(IPrintTemplate template) {
			_template = template;
		}

		public Builder setTemplate(IPrintTemplate template) {
			_template = template;
			return this;
		}

		public Builder setActivityTitle(String activityTitle) {
			_activityTitle = activityTitle;
			return this;
		}

		public Builder setPrintReportId(UUID printReportId) {
			_printReportId = printReportId;
			return this;
		}

		public Builder setAutoPrint(boolean autoPrint) {
			_autoPrint = autoPrint;
			return this;
		}

		public TemplatePrintingJob build() {
			return new TemplatePrintingJob(_template, _activityTitle, _printReportId, _autoPrint);
		}
	}

}

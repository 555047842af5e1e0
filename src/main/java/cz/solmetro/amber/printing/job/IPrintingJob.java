/*
 * Describes a serializable print task that a printing activity drives. It supplies the texts, the
 * copy-count defaults and an optional preview template that the activity shows. It then runs the
 * print on a background thread with a chosen printer and copy count, reports its result, and
 * receives finish and cancel callbacks from the activity.
 */
package cz.solmetro.amber.printing.job;

import android.content.Context;

import cz.solmetro.amber.job.ProgressSegment;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.printing.ui.IPrintingActivity;

import java.io.Serializable;
import java.util.List;

public interface IPrintingJob extends Serializable
{
	// called on a background thread to do the actual printing
	void runOnBackground(IPrinter printer, int numberOfCopies);
	IPrintingResult getPrintResult(Context context);

	CharSequence getDescription(Context context);
	int getDefaultNumberOfCopies();
	boolean isNumberOfCopiesVisible();
	boolean isNumberOfCopiesEditable();
	CharSequence getButtonText(Context context);
	CharSequence getCancelButtonText(Context context);
	String getActivityTitle(Context context);

	boolean isPrintRequired();
	boolean isPrintAllowed();
	
	boolean autoRun();

	IPrintTemplate getPreviewTemplate(Context context);

	/**
	 * The return type is a boxed Boolean, so an implementation may return null as well as true or
	 * false, and PrintingJobBase does return null.
	 */
	Boolean beforeActivityFinish(IPrintingActivity activity);
	void onPrintFinished(IPrintingActivity activity);
	void onCancelPrint(IPrintingActivity activity);

	List<ProgressSegment> getAdvancedPrintResult();
}

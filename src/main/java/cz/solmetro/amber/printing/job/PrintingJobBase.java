/*
 * Gives print jobs default behaviour, so a subclass only has to implement runOnBackground and
 * getPrintResult. By default copies are visible and editable with one copy, printing is allowed
 * but not required, and nothing runs automatically. There is no description, preview or advanced
 * result, and the activity callbacks do nothing. It also offers a check of the printer argument
 * and sends progress text as a local broadcast.
 */
package cz.solmetro.amber.printing.job;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.job.ProgressSegment;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.printing.ui.IPrintingActivity;
import cz.solmetro.amber.utils.Result;

import java.util.List;

public abstract class PrintingJobBase implements IPrintingJob, IProgressUpdater
{
	private static final long serialVersionUID = 1L;
	
	public PrintingJobBase()
	{
	}

	@Override
	public boolean isNumberOfCopiesVisible()
	{
		return true;
	}
	
	@Override
	public boolean isNumberOfCopiesEditable()
	{
		return true;
	}

	@Override
	public CharSequence getDescription(Context context)
	{
		return "";
	}

	@Override
	public int getDefaultNumberOfCopies()
	{
		return 1;
	}

	@Override
	public String getActivityTitle(Context context)
	{
		// The title and the main button both use the same print string.
		return context.getString(R.string.print);
	}

	@Override
	public CharSequence getCancelButtonText(Context context)
	{
		return context.getString(R.string.cancel);
	}
	
	@Override
	public CharSequence getButtonText(Context context)
	{
		return context.getString(R.string.print);
	}
	
	@Override
	public boolean isPrintAllowed()
	{
		return true;
	}
	
	@Override
	public boolean isPrintRequired()
	{
		return false;
	}

	@Override
	public IPrintTemplate getPreviewTemplate(Context context)
	{
		return null;
	}
	
	/**
	 * Checks that a printer was given and then that it has a context. The first failing check
	 * returns an ERROR result with its message; otherwise it returns a Result built with the
	 * default constructor.
	 */
	protected Result checkPrinterParam(IPrinter printer)
	{
		if (printer == null)
		{
			return new Result(Result.ResultType.ERROR, "Unknown printer");
		}
		
		if (printer.getContext() == null)
		{
			return new Result(Result.ResultType.ERROR, "Printer does not assigned context");
		}

		return new Result();
	}

	@Override
	public boolean autoRun()
	{
		return false;
	}

	@Override
	public Boolean beforeActivityFinish(IPrintingActivity activity)
	{
		// Returns null rather than true or false.
		return null;
	}

	@Override
	public void onPrintFinished(IPrintingActivity activity)
	{
	}

	@Override
	public void onCancelPrint(IPrintingActivity activity)
	{
	}

	@Override
	public List<ProgressSegment> getAdvancedPrintResult()
	{
		return null;
	}

	@Override
	public void updateProgress(Context context, String progressText)
	{
		// This action string and the extra key must match what the receiver registers for.
		Intent broadcast = new Intent("cz.solmetro.amber.printing.PrintingActivity.PrintProgress");

		broadcast.putExtra("cz.solmetro.amber.printing.PrintingActivity.ProgressText", progressText);

		// The broadcast goes through the application-wide LocalBroadcastManager, not the given
		// context, and is sent synchronously, so registered receivers run before this returns.
		LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcastSync(broadcast);
	}
}

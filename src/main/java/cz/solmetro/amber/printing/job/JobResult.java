/*
 * Collects the messages produced while a print job runs and turns them into one printing result.
 * Infos and errors go into the same list in call order, and any error also sets a flag that makes
 * the final result FAIL instead of SUCCESS. A Result is sorted by its type, so ERROR counts as an
 * error and every other type counts as info. The combined result exists only after
 * setPrintFinished is called, and reset starts everything over.
 */
package cz.solmetro.amber.printing.job;

import android.content.Context;

import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JobResult implements Serializable
{
	private static final long serialVersionUID = 4784587233220973661L;

	private boolean _printFinished;
	private boolean _errorOccured;
	
	private List<StrRes> _printingResults;
	
	public JobResult()
	{
		initialize();
	}

	public void addInfo(String description)
	{
		addInfo(new StrRes(description));
	}

	public void addInfo(int stringRes)
	{
		addInfo(new StrRes(stringRes));
	}
	
	public void addInfo(StrRes res)
	{
		_printingResults.add(res);
	}
	
	public void addError(String description)
	{
		addError(new StrRes(description));
	}

	public void addError(int stringRes)
	{
		addError(new StrRes(stringRes));
	}
	
	public void addError(StrRes res)
	{
		// The error text is kept in the shared list, so the final description shows errors in
		// order among the infos.
		addInfo(res);
		_errorOccured = true;
	}

	public void addResult(Result result)
	{
		if (result.getType() == Result.ResultType.ERROR)
		{
			addError(result.getDescription());
		}
		else
		{
			addInfo(result.getDescription());
		}
	}
	
	public void addResult(ResultCollection results)
	{
		for (Result result : results)
		{
			addResult(result);
		}
	}
	
	private String prepareResult(Context context)
	{
		StringBuilderEx builder = new StringBuilderEx(context);

		// Entries are joined with newline as the separator, giving one line of text per added
		// message.
		builder.setSeparator("\n");

		for (StrRes item : _printingResults)
		{
			builder.append(item);
		}

		return builder.toString();
	}

	public DefaultPrintingResult getPrintingResult(Context context)
	{
		// Until setPrintFinished is called this returns null, even when messages or errors were
		// already added.
		if (!_printFinished)
		{
			// print is not finished so we don't have any result now
			return null;
		}

		String resultDescription = prepareResult(context);
		
		return new DefaultPrintingResult(_errorOccured ? PrintingResultType.FAIL : PrintingResultType.SUCCESS, resultDescription);
	}

	/**
	 * This depends only on the error flag, so it is true before the print finishes and also when
	 * no messages were added.
	 */
	public boolean isSuccess()
	{
		return !_errorOccured;
	}
	
	/**
	 * Clears both flags and replaces the message list with a new empty one, so the job can be run
	 * again.
	 */
	public void reset()
	{
		initialize();
	}
	
	public void setPrintFinished()
	{
		_printFinished = true;
	}
	
	private void initialize()
	{
		_printFinished = false;
		_errorOccured = false;

		_printingResults = new ArrayList<StrRes>();
	}
}

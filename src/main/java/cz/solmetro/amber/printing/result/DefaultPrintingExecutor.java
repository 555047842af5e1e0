/*
 * Turns either kind of printing result into one common Result whose type is SUCCESS or ERROR and
 * whose description is the result's comment. A result calls back the overload that matches its own
 * class from its processResult(executor) method. isSuccess and getResultDescription read whatever
 * processResult stored last. Before the first processResult call, _result is null and both methods
 * throw NullPointerException.
 */
package cz.solmetro.amber.printing.result;

import android.content.Context;

import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;
import cz.solmetro.amber.utils.Result;

public class DefaultPrintingExecutor implements IPrintingResultExecutor
{
	private final Context _context;

	public DefaultPrintingExecutor(Context context)
	{
		_context = context;
	}

	/**
	 * Each processResult call replaces this, so only the most recent result is kept.
	 */
	private Result _result;
	
	public boolean isSuccess()
	{
		return _result.isSuccess();
	}

	public String getResultDescription()
	{
		return _result.getDescription();
	}

	@Override
	public void processResult(DefaultPrintingResult defaultPrintingResult)
	{
		// The context is passed so the result can build its comment text. Anything other than
		// success maps to ERROR.
		_result = new Result(defaultPrintingResult.isSuccess() ? Result.ResultType.SUCCESS : Result.ResultType.ERROR, defaultPrintingResult.getComment(_context));
	}
	
	@Override
	public void processResult(PegasResult pegasResult)
	{
		_result = new Result(pegasResult.isSuccess() ? Result.ResultType.SUCCESS : Result.ResultType.ERROR, pegasResult.getComment(_context));
	}
}

/*
 * A fixed result made of a type and a description. The comment it gives is always that
 * description, whatever context is passed. It hands itself to an executor's DefaultPrintingResult
 * overload. It shows itself as a scrollable TextView that is red for FAIL and blue otherwise.
 * getOutput returns null for every requested class, so callers must check for null before using
 * the list.
 */
package cz.solmetro.amber.printing.result;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Dummy simple implementation of {@link IPrintingResult}
 * 
 */
public class DefaultPrintingResult implements IPrintingResult
{

	private final PrintingResultType _type;
	private final String _description;
	
	/**
	 * Create default printing result
	 * @param type type of result (SUCCESS/FAIL)
	 * @param description description of result
	 */
	public DefaultPrintingResult(PrintingResultType type, String description)
	{
		_type = type;
		_description = description;
	}

	public boolean isSuccess()
	{
		return _type == PrintingResultType.SUCCESS;
	}

	public PrintingResultType getType()
	{
		return _type;
	}
	
	public String getDescription() 
	{
		return _description;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getComment(Context context)
	{
		return getDescription();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processResult(IPrintingResultExecutor executor)
	{
			// Because the static type of this is DefaultPrintingResult, the compiler selects the
			// executor's processResult(DefaultPrintingResult) overload.
			executor.processResult(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T extends IResultOutput> List<T> getOutput(Class<T> outputClass)
	{
		return null;
	}
	
	@Override
	public View getResultView(Context context)
	{
		TextView viewForPrintingResult = new TextView(context);
		// The scrolling movement method lets a long description scroll inside the view instead of
		// being cut off.
		viewForPrintingResult.setMovementMethod(new ScrollingMovementMethod());
		viewForPrintingResult.setText(this.getComment(context));
		// Only FAIL gives red. SUCCESS, and a null type, give blue.
		viewForPrintingResult.setTextColor((_type == PrintingResultType.FAIL) ? Color.RED : Color.BLUE);
		
		return viewForPrintingResult;
	}
	
}

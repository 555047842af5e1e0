package cz.solmetro.amber.printing.result;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Represents information about job result and provides 
 * information stored in it in several formats.
 * 
 */
public interface IPrintingResult
{
	/**
	 * Get result comment
	 */
	public String getComment(Context context);
	
	/**
	 * Process result by given executor
	 */
	public void processResult(IPrintingResultExecutor executor);
	
	/**
	 * Create and fill view containing stored information
	 */
	public View getResultView(Context context);
	
	/**
	 * Get printing job output of given type.
	 *
	 * @param <T> Type of printer output wanted to get
	 * @param outputClass class of output wanted to get
	 */
	public <T extends IResultOutput> List<T> getOutput(Class<T> outputClass);
}

/*
 * Base for printers. It holds the Android Context each printer was built with, offers
 * string-resource helpers, and gives lifecycle hooks that do nothing and let the activity proceed.
 * The two-argument print calls the subclass's one-argument print and then hands the result to the
 * executor.
 */
package cz.solmetro.amber.printing.printer;

import android.content.Context;

import cz.solmetro.amber.printing.diag.IPrinterDiagCommand;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResultExecutor;
import cz.solmetro.amber.printing.template.IPrintTemplate;

import java.util.List;

public abstract class PrinterBase implements IPrinter
{
	private Context _context;

	public PrinterBase(Context context)
	{
		_context = context;
	}

	@Override
	public Context getContext()
	{
		return _context;
	}
	
	public String getResString(int resourceId)
	{
		return _context.getString(resourceId);
	}

	public String getResString(int resourceId, Object... formatArgs)
	{
		return _context.getString(resourceId, formatArgs);
	}
	
	@Override
	public IPrintingResult print(IPrintTemplate printBlock, IPrintingResultExecutor resultExecutor)
	{
		IPrintingResult printingResult = print(printBlock);
		
		// The printing result must not be null here, or this call throws.
		printingResult.processResult(resultExecutor);

		return printingResult;
	}

	@Override
	public boolean equals(Object object)
	{
		// Printers are equal whenever their runtime class matches, so two instances with different
		// contexts or configs are equal and share a hash code. A hash-based set keeps at most one
		// printer per class.
		if (object != null)
		{
			return object.getClass().equals(getClass());
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return getClass().hashCode();
	}

	@Override
	public void onPrintingStart()
	{
	}

	@Override
	public void onAfterPrinting()
	{
	}

	@Override
	public boolean onActivityCreate()
	{
		// proceed by default
		return true;
	}

	@Override
	public boolean onActivityDestroy()
	{
		return true;
	}

	@Override
	public void onPrintingFinished(boolean success)
	{
	}

	@Override
	public List<IPrinterDiagCommand> getDiagCommands()
	{
		// There are no diagnostic commands by default, and callers get null rather than an empty
		// list.
		return null;
	}
}

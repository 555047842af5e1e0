package cz.solmetro.amber.printing.printer;

import android.content.Context;

import cz.solmetro.amber.printing.config.PrinterConfig;
import cz.solmetro.amber.printing.diag.IPrinterDiagCommand;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResultExecutor;
import cz.solmetro.amber.printing.template.IPrintTemplate;

import java.util.List;

/**
 * A printer's lifecycle runs in this order: onActivityCreate, onPrintingStart, print,
 * onAfterPrinting, onPrintingFinished, and finally onActivityDestroy.
 */
public interface IPrinter
{
	public Context getContext();

	/**
	 * This method is called on activity.onCreate
	 */
	boolean onActivityCreate();

	void onPrintingStart();

	IPrintingResult print(IPrintTemplate printBlock);

	IPrintingResult print(IPrintTemplate printBlock, IPrintingResultExecutor resultExecutor);

	void onAfterPrinting();

	void onPrintingFinished(boolean success);

	/**
	 * This method is called on activity.onDestroy
	 */
	boolean onActivityDestroy();

	/**
	 * @return name of printer
	 */
	String name();

	/**
	 * Gets the available configs
	 * 
	 * @return list of available configs
	 */
	public List<PrinterConfig> configs();

	/**
	 * May return null; PrinterBase does so by default.
	 */
	List<IPrinterDiagCommand> getDiagCommands();
}

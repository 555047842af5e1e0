package cz.solmetro.amber.printing.result;

import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;

/**
 * Interface for defining business behavior of printing executors
 * E.g.: default printing executor, ...
 * 
 */
public interface IPrintingResultExecutor
{
	/**
	 * Default printing result
	 */
	public void processResult(DefaultPrintingResult result);
	
	/**
	 * Pegas printing result
	 */
	public void processResult(PegasResult result);
	
}

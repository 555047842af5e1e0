/*
 * Marks a printer type whose page length settings are a PageLengthConfig.
 */
package cz.solmetro.amber.printing.printer;

import cz.solmetro.amber.printing.config.PageLengthConfig;

public interface PageLengthPrinter
{
	public PageLengthConfig pageLengthConfig();
}

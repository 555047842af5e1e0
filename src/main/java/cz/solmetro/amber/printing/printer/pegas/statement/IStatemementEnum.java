/*
 * Implemented by statement enums to expose the code string each constant emits.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

public interface IStatemementEnum
{
	public String getCode();
}

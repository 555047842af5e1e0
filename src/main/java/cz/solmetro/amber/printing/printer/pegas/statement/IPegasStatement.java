package cz.solmetro.amber.printing.printer.pegas.statement;

/**
 * Base interface for all available PEGAS STATEMENTs
 *
 */

public interface IPegasStatement {

	/**
	 * Get the script string of this statement.
	 * @return Script of this statement.
	 */
	String getScript();
}

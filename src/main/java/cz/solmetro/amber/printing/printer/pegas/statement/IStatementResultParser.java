package cz.solmetro.amber.printing.printer.pegas.statement;

import cz.solmetro.amber.printing.result.IResultOutput;

import java.util.Collection;

/**
 * Parser of the statement output
 *
 */
public interface IStatementResultParser {

	/**
	 * Creates the IResultOutput from the printer output
	 * @param statementResult Statement result output
	 * @return Parsed output instance
	 */
	IResultOutput createFromResult(Collection<String> statementResult);
}

package cz.solmetro.amber.printing.result;

/**
 * Printing result type that tells if the result was success/fail
 */
public enum PrintingResultType
{
	/**
	 * Printing successfully started.
	 */
	SUCCESS,
	/**
	 * Unable to start printing job.
	 */
	FAIL
}

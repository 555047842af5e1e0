/*
 * Two kinds of printout: an original or a copy.
 */
package cz.solmetro.amber.printing.job;

public enum PrintKind
{
	ORIGINAL,
	
	COPY,
}

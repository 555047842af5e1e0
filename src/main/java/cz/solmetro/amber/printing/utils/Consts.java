/*
 * Holds one shared string constant intended for use as a log category.
 */
package cz.solmetro.amber.printing.utils;

public final class Consts
{
	public static final String LOG_CATEGORY = "Printing";
}

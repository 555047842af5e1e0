/*
 * Holds one shared string constant named as a log category.
 */
package cz.solmetro.amber.eet;

public class Consts {
    public static final String LOG_CATEGORY = "EETRegistration";
}

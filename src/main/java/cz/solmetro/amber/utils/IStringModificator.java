/*
 * A single-method hook that turns one string into a rewritten one.
 */
package cz.solmetro.amber.utils;

/**
 * Rewrites a string, e.g. wraps a column expression in an SQL function.
 */
public interface IStringModificator {

    String apply(String source);
}

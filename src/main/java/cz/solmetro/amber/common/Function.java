/*
 * Declares a one-argument function from X to Y whose apply may throw any Exception.
 */
package cz.solmetro.amber.common;

public interface Function<X, Y> {
    Y apply(X input) throws Exception;
}

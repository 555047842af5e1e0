/*
 * Function from one input to a result that may throw any exception.
 */
package cz.solmetro.amber;

public interface Function<INPUT, RESULT> {
    public RESULT apply(final INPUT input) throws Exception;
}

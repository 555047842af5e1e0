/*
 * Action on one argument that returns nothing and may throw any exception.
 */
package cz.solmetro.amber;

public interface Procedure<ARG> {
    public void execute(final ARG arg) throws Exception;
}

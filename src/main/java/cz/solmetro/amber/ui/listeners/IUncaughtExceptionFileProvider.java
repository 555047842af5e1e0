/*
 * Contract for supplying a file name, where supplying it may fail with any exception.
 */
package cz.solmetro.amber.ui.listeners;

public interface IUncaughtExceptionFileProvider
{
    String getUncaughtExceptionFileName() throws Exception;
}

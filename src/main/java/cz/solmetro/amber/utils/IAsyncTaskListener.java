/*
 * A one-method callback carrying a task's identificator and its ResultCollection.
 */
package cz.solmetro.amber.utils;

/**
 * Told when an AsyncTaskBase finishes; the identificator tells the tasks apart.
 */
public interface IAsyncTaskListener {
    void onTaskFinished(String identificator, ResultCollection result);
}

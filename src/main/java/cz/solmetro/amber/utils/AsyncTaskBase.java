/*
 * Adds a listener and an identificator to AsyncTask so one listener can tell several tasks apart.
 * Both are set before the task runs. callListener wraps the result in a ResultCollection and
 * passes it on together with the identificator.
 */
package cz.solmetro.amber.utils;

import android.os.AsyncTask;

/**
 * Background task that reports its result to a listener under an identificator.
 */
public abstract class AsyncTaskBase<PARAMS, PROGRESS, RESULT> extends AsyncTask<PARAMS, PROGRESS, RESULT> {

    private IAsyncTaskListener listener;
    /**
     * Passed back unchanged; it is null if never set.
     */
    private String identificator;

    public void setListener(IAsyncTaskListener listener) {
        this.listener = listener;
    }

    public void setIdentificator(String identificator) {
        this.identificator = identificator;
    }

    /**
     * Meant for onPostExecute; without a listener the result is dropped.
     */
    protected void callListener(Result result) {
        if (listener != null) {
            listener.onTaskFinished(identificator, new ResultCollection(result));
        }
    }
}

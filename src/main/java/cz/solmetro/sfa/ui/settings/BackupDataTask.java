/*
 * Runs BackupData on a background thread and turns its outcome into a Result. Success carries a
 * localized confirmation. Failure is logged and carries a localized error with the exception
 * message appended. The Result is then passed to the base class's listener from onPostExecute.
 */
package cz.solmetro.sfa.ui.settings;

import android.net.Uri;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.AsyncTaskBase;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

/**
 * Background task to back up application data.<br>
 */
public class BackupDataTask extends AsyncTaskBase<Void, Void, Result> {
    private final Procedure<Void> procedure;

    public BackupDataTask(Value<Uri> output) {
        procedure = new BackupData(output);
    }

    @Override
    protected Result doInBackground(Void... args) {
        try {
            // The procedure takes Void, so null is the only argument it gets.
            procedure.execute(null);
            return new Result(Result.ResultType.SUCCESS, SfaApp.getResString(R.string.data_backup_saved_info));

        } catch (Exception e) {
            LogMessage.logException(e);
            return new Result(Result.ResultType.ERROR, SfaApp.getResString(R.string.data_backup_saved_error) + ": " + e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // Runs after doInBackground finishes and hands its Result to the listener callback.
        callListener(result);
    }
}

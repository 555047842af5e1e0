/*
 * Finishes the realization of one activity off the main thread and tells the UI what to do through
 * a LiveData of approach steps. finishActivityRealization starts an AsyncTask, which first posts a
 * step that shows a progress dialog. It then runs FinishActivityRealization in the background.
 * Last, it posts a step that hides the dialog and then either finishes the activity or shows an
 * unknown-error dialog. The nested Factory supplies the activity id, which the default
 * AndroidViewModel construction with only an Application cannot pass.
 */
package cz.solmetro.sfa.ui.common;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.activity.FinishActivityRealization;

import java.util.UUID;

public final class RealizationActivityViewModel extends AndroidViewModel
{
    private final UUID activityId;
    /**
     * Carries the next step for the observing activity; the task below sets it from the main
     * thread only.
     */
    private final MutableLiveData<ActivityApproach> approach;

    public RealizationActivityViewModel(Application application, UUID activityId)
    {
        super(application);

        this.activityId = activityId;
        this.approach = new MutableLiveData<>();
    }

    public LiveData<ActivityApproach> approach()
    {
        return this.approach;
    }

    public void finishActivityRealization()
    {
        // AsyncTask.execute must be called on the main thread, because onPreExecute runs on the
        // calling thread and uses setValue.
        new FinishRealizationActivityTask(this, activityId).execute();
    }

    /**
     * Static so that it reaches the model only through its explicit field, not through an implicit
     * outer reference.
     */
    private static final class FinishRealizationActivityTask extends AsyncTask<Void, Void, ActivityApproach>
    {
        private final RealizationActivityViewModel model;
        private final Procedure<Object> procedure;
        private final ActivityApproach start;
        private final ActivityApproach success;
        private final ActivityApproach error;

        private FinishRealizationActivityTask(RealizationActivityViewModel model, UUID activityId)
        {
            this.model = model;
            this.procedure = new FinishActivityRealization(activityId);

            // One progress UI instance is shared by the start, success and error steps, so the
            // hide in either end step dismisses the dialog that start showed.
            ProgressBlockingUI progressUI = new ProgressBlockingUI(model.getApplication(), R.string.finish_visit);
            this.start = new StartProgress(progressUI);
            this.success = new MultiActivityApproach(
                        new FinishProgress(progressUI),
                        new FinishActivity());
            this.error = new MultiActivityApproach(
                        new FinishProgress(progressUI),
                        new UnknownError());
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so the progress step is posted before
            // the work begins.
            this.model.approach.setValue(this.start);
        }

        @Override
        protected ActivityApproach doInBackground(Void... voids)
        {
            try
            {
                // The procedure is typed on Object and receives a fresh Object.
                this.procedure.execute(new Object());

                return this.success;
            }
            catch (Exception e)
            {
                // Any exception is logged and turned into the error step, so doInBackground never
                // throws, and onPostExecute always gets a step.
                LogMessage.logException(e);

                return this.error;
            }
        }

        @Override
        protected void onPostExecute(ActivityApproach approach)
        {
            super.onPostExecute(approach);

            // Each value is emitted once and, when an active observer has received it, cleared to
            // null, so an observer attached later, for example after rotation, does not replay it.
            // Otherwise it is kept until an observer becomes active. Observers must ignore null.
            this.model.approach.setValue(approach);
            if (this.model.approach.hasActiveObservers())
            {
                this.model.approach.setValue(null);
            }
        }
    }

    public static final class Factory implements ViewModelProvider.Factory
    {
        private final Application application;
        private final UUID activityId;
        public Factory(Application application, UUID activityId)
        {
            this.application = application;
            this.activityId = activityId;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass)
        {
            // modelClass is not checked; the factory always builds a RealizationActivityViewModel,
            // and the unchecked cast relies on the caller asking for that type.
            return (T) new RealizationActivityViewModel(this.application, activityId);
        }
    }
}

/*
 * Finishes a realization activity, first starting the sync screen when the activity's scenario
 * defines a sync type for finished activities.
 */
package cz.solmetro.sfa.ui.common;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.utils.SyncUtils;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.sync.SyncActivity;

public final class FinishActivity implements ActivityApproach
{
    @Override
    public void process(FragmentActivity activity) throws Exception
    {
        // The cast throws ClassCastException unless the activity implements IRealizationActivity.
        IRealizationActivity realizationActivity = (IRealizationActivity) activity;

        // Both checks prevent null dereferences; with no scenario or no sync type, the activity
        // simply finishes.
        if(realizationActivity.getActivitySfa().getScenarioDefinition() != null &&
                realizationActivity.getActivitySfa().getScenarioDefinition().getSyncTypeOnActivityFinishedId() != null )
        {
            Intent syncActivity = new Intent(activity, SyncActivity.class);
            // The sync type id is converted to a mode by SyncUtils and sent under the
            // "SynchronizationMode" extra.
            syncActivity.putExtra("SynchronizationMode", SyncUtils.getSynchronizationModeFromId(realizationActivity.getActivitySfa().getScenarioDefinition().getSyncTypeOnActivityFinishedId()));
            activity.startActivity(syncActivity);
        }

        activity.finish();
    }
}

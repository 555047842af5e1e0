/*
 * A realization step that shows the dashboards configured for one scenario step of an activity. It
 * builds an ActivityDashboardFragment carrying the step and activity ids, and takes its title from
 * the name of the scenario step loaded by id. It counts as empty when no dashboard is located by
 * that step. It can always be displayed and left, never blocks later steps, reports no mandatory
 * task count or validation result, and saves nothing.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.dao.sql.CountQuery;
import cz.solmetro.amber.dao.sql.SingleOutcome;
import cz.solmetro.amber.dashboard.ui.DashboardsQuery;
import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ScenarioStep;

import java.util.UUID;

public class ActivityDashboardStep implements IRealizationStep {
    private final UUID stepId;
    private final UUID activityId;

    public ActivityDashboardStep(
            final @NonNull Context context,
            final @NonNull UUID stepId,
            final @NonNull UUID activityId
    ) {
        this.stepId = stepId;
        this.activityId = activityId;
    }

    @Override
    public @NonNull
    Fragment createFragment() throws Exception {
        // The step and activity ids go into Args, which ActivityDashboardFragment reads back from
        // getArguments when it builds its control.
        return new FragmentWithArgs<ActivityDashboardFragment, ActivityDashboardFragment.Args>(
                new ActivityDashboardFragment(),
                new ActivityDashboardFragment.Args(stepId, activityId)
        ).asFragment();
    }

    @NonNull
    @Override
    public String getTitle(@NonNull Context context) {
        return SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId).getName();
    }

    @NonNull
    @Override
    public Integer getIcon() {
        return R.drawable.ic_chart_donut;
    }

    @Override
    public boolean isEmpty(@NonNull ActivitySfa activitySfa) throws Exception {
        // Counts the dashboards located by this step through a single-value count query. Zero
        // means the step is empty; one matching dashboard is enough to make it non-empty.
        return new SingleOutcome<>(
                new CountQuery(
                        new DashboardsQuery(
                                new DashboardLocationByStepArg(stepId)
                        )
                ),
                Integer.class
        ).load() == 0;
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public boolean canLeave() {
        return true;
    }

    @Override
    public Integer getNumberOfMandatoryTask(@NonNull ActivitySfa activitySfa) {
        // Returns null, meaning no mandatory-task count rather than a count of zero.
        return null;
    }

    @Override
    public boolean preventNextSteps(@NonNull ActivitySfa activitySfa) {
        return false;
    }

    @Override
    public ResultCollection realizationFinishValidation(@NonNull ActivitySfa activitySfa) {
        return null;
    }

    @Override
    public void save(IRealizationActivity activity) {
    }
}

/*
 * Describes a scenario step that shows the customer's main detail. Unlike the fragment-based
 * steps, it is a plain descriptor whose createFragment builds a new CustomerMainDetailFragment on
 * every call. The title is looked up from the stored ScenarioStep id each time. The step adds no
 * finish validation, never blocks later steps, reports no mandatory task count and is never empty.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.customer.CustomerMainDetailFragment;

import java.util.UUID;

public class CustomerStep implements IRealizationStep {
    private final UUID stepId;
    private final UUID activityId;

    /**
     * The Context parameter is not stored; only the two ids are kept.
     */
    public CustomerStep(@NonNull Context context, @NonNull UUID stepId, @NonNull UUID activityId) {
        this.stepId = stepId;
        this.activityId = activityId;
    }

    @Override
    public Fragment createFragment() throws Exception {
        return new CustomerMainDetailFragment();
    }

    @Override
    public String getTitle(Context context) {
        // The step is loaded from the DAO on each call, so the title follows the stored step's
        // current name.
        return SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId).getName();
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_store2;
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
    public void save(IRealizationActivity realizationContainer) {
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        return null;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        return false;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        return null;
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        return false;
    }
}

/*
 * Describes the future promo actions and secondary placements step of an activity realization. It
 * creates the list fragment with the step and activity ids as arguments, and takes its title from
 * the stored scenario step. The step never blocks leaving or later steps, reports no mandatory
 * tasks or validation results, and saves nothing.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ScenarioStep;

import java.util.UUID;

public class FuturePromoActionsAndSecondaryPlacementsStep implements IRealizationStep {

	private final UUID stepId, activityId;

	/**
	 * The context is not kept; only the ids are stored, for fragment creation and title lookup
	 * later.
	 */
	public FuturePromoActionsAndSecondaryPlacementsStep(Context context, UUID stepId, UUID activityId) {
		this.stepId = stepId;
		this.activityId = activityId;
	}

	@Override
	public Fragment createFragment() throws Exception {
		// Wraps the fragment with its Args, so the ids live in the fragment's arguments Bundle.
		return new FragmentWithArgs(
			new FuturePromoActionsAndSecondaryPlacementsFragment(),
			new FuturePromoActionsAndSecondaryPlacementsFragment.Args(stepId, activityId)).asFragment();
	}

	@Override
	public String getTitle(Context context) {
		// Loads the scenario step from the DAO on every call.
		return SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId).getName();
	}

	@Override
	public Integer getIcon() {
		return R.drawable.ic_cabinet_warning;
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
	public boolean preventNextSteps(ActivitySfa activity) {
		return false;
	}

	@Override
	public boolean isEmpty(ActivitySfa activity) throws Exception {
		return false;
	}

	@Override
	public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
		return null;
	}

	@Override
	public ResultCollection realizationFinishValidation(ActivitySfa activity) {
		return null;
	}

	@Override
	public void save(IRealizationActivity realizationActivity) {}
}

/*
 * Acts as the final "complete visit" step of a realization. It creates ActivityFinishFragment for
 * its activity id, saves nothing, never blocks leaving, display or later steps, and is never
 * empty. Both getNumberOfMandatoryTask and realizationFinishValidation run one shared check. That
 * check adds an error when the activity has discount items but its customer has no current
 * compensation account.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;

import java.util.List;
import java.util.UUID;

public final class ActivityFinishStep implements IRealizationStep {
	private final UUID activityId;

	public ActivityFinishStep(UUID activityId) {
		this.activityId = activityId;
	}

	@Override
	public Fragment createFragment() throws Exception {
		// The activity id reaches the fragment only through its Args bundle.
		return new FragmentWithArgs(
			new ActivityFinishFragment(),
			new ActivityFinishFragment.Args(activityId)
		).asFragment();
	}

	@Override
	public void save(IRealizationActivity realizationActivity) {
		// nop
	}

	@Override
	public boolean canLeave() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.complete_visit);
	}

	@Override
	public Integer getIcon() {
		return R.drawable.ic_signal_flag_checkered;
	}

	@Override
	public boolean isEmpty(ActivitySfa activity) throws Exception {
		return false;
	}

	@Override
	public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
		// Counts only ERROR results. A null list from getResults is passed on as null instead of
		// zero.
		List<Result> errors = resultInternal(activity).getResults(Result.ResultType.ERROR);
		return errors == null ? null : errors.size();
	}

	@Override
	public boolean preventNextSteps(ActivitySfa activity) {
		return false;
	}

	@Override
	public ResultCollection realizationFinishValidation(ActivitySfa activity) {
		return resultInternal(activity);
	}

	/**
	 * Builds a new collection on each call, so results never accumulate between calls.
	 */
	private ResultCollection resultInternal(ActivitySfa activity) {
		ResultCollection resultCollection = new ResultCollection();

		// Pokud má FA racionalizační slevy a nemá pro daného zákazníka nastaveno konto, k němuž
		// by nabízel kompenzaci, nelze realizaci dokončit.
		if (activity.getDiscountItems(true).size() > 0) {
			if (activity.getCustomer().getActualCustomerCompensationAccount() == null) {
				// The message includes the activity's name.
				resultCollection.addError(SfaApp.getContext().getString(R.string.no_compensation_account_for_this_customer, activity.getName()));
			}
		}

		return resultCollection;
	}

	@Override
	public boolean canDisplay() {
		// vzdy povol zobrazit dokoncovacci obrazovku
		return true;
	}
}

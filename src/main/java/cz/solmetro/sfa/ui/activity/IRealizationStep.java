/*
 * Contract for one step of an activity realization. A step supplies its fragment, title and icon,
 * answers navigation and completion checks against an ActivitySfa, and has a save hook that
 * receives the host realization activity.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.entities.ActivitySfa;

public interface IRealizationStep {
	Fragment createFragment() throws Exception;
	String getTitle(Context context);
	Integer getIcon();

	boolean canLeave();
	boolean canDisplay();
	boolean preventNextSteps(ActivitySfa activity);
	boolean isEmpty(ActivitySfa activitySfa) throws Exception;
	Integer getNumberOfMandatoryTask(ActivitySfa activity);

	ResultCollection realizationFinishValidation(ActivitySfa activity);

	void save(IRealizationActivity realizationActivity);
}

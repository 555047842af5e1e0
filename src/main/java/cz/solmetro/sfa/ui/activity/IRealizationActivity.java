/*
 * Contract a host activity implements so that realization steps can reach its activity, refresh
 * its scenario and steps, and check read-only mode.
 */
package cz.solmetro.sfa.ui.activity;

import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;

public interface IRealizationActivity extends IActivityProvider {
	void processEntity (SfaEntity entity);
	void checkScenario();
	boolean getIsReadOnly();
	void updateSteps();
	void refreshLastAllowedStep();
	void onActionsChanged();
}

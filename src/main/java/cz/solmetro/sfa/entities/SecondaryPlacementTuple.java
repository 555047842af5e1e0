/*
 * Carries one secondary placement together with what a questionnaire list row needs: its instance,
 * the questionnaire in effect, the activity questionnaire, the activity's template and two
 * permission flags. SecondaryPlacementTupleCollection computes these values and passes them in,
 * and this class only hands them back. getEntity exposes the placement itself as the row's entity.
 * Tuples built for a customer leave every field but the placement null and both flags false.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.controls.list.QuestionnaireIndicatorListItemControl;

import java.util.UUID;

public class SecondaryPlacementTuple implements QuestionnaireIndicatorListItemControl.Entity
{
	/**
	 * The only field that is final and the one every tuple has set.
	 */
	private final SecondaryPlacement _secondaryPlacement;
	private SecondaryPlacementInstance _secondaryPlacementInstance;
	private Questionnaire _questionnaire;
	private ActivityQuestionnaire _activityQuestionnaire;
	private UUID _activityId;
	private SecondaryPlacement _template;
	private boolean _canBeCheck;
	private boolean _canBeAnswered;
	
	/**
	 * Stores values already resolved by the caller; nothing here looks anything up or checks for
	 * null.
	 */
	public SecondaryPlacementTuple(SecondaryPlacement secondaryPlacement, SecondaryPlacementInstance secondaryPlacementInstance, Questionnaire questionnaire, ActivityQuestionnaire activityQuestionnaire, UUID activityId, SecondaryPlacement template, boolean canBeCheck, boolean canBeAnswered)
	{
		_secondaryPlacement = secondaryPlacement;
		_secondaryPlacementInstance = secondaryPlacementInstance;
		_questionnaire = questionnaire;
		_activityQuestionnaire = activityQuestionnaire;
		_activityId = activityId;
		_template = template;
		_canBeCheck = canBeCheck;
		_canBeAnswered = canBeAnswered;
	}
	
	@Override
	public SfaEntity getEntity() 
	{
		return _secondaryPlacement;
	}
	
	public SecondaryPlacement getSecondaryPlacement() 
	{
		return _secondaryPlacement;
	}
	
	public SecondaryPlacementInstance getSecondaryPlacementInstance() 
	{
		return _secondaryPlacementInstance;
	}
	
	@Override
	public ActivityQuestionnaire getActivityQuestionnaire() 
	{
		return _activityQuestionnaire;
	}
	
	@Override
	public Questionnaire getQuestionnaire() 
	{
		return _questionnaire;
	}

	/**
	 * Loads the activity through the DAO by the stored id on each call rather than keeping the
	 * object, so repeated calls repeat the load.
	 */
	@Override
	public ActivitySfa getActivity() 
	{
		return SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
	}
	
	public SecondaryPlacement getTemplate() 
	{
		return _template;
	}
	
	public boolean canBeCheck()
	{
		return _canBeCheck;
	}
	
	@Override
	public boolean canBeAnswered()
	{
		return _canBeAnswered;
	}
}

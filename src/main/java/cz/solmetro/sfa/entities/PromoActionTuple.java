/*
 * Holds the ids of a promo action and its related instance, questionnaire, activity questionnaire
 * and activity, together with two eligibility flags, as one list item entity. Each getter loads
 * its entity through the application DAO on every call, and getEntity exposes the promo action.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.controls.list.QuestionnaireIndicatorListItemControl;

import java.util.UUID;

@SuppressWarnings("serial")
public class PromoActionTuple implements QuestionnaireIndicatorListItemControl.Entity {

	private final UUID _promoActionId;
	/**
	 * Any of these ids may be null, for example all four are null when built for a customer, and
	 * they are only set in the constructor.
	 */
	private UUID _promoActionInstanceId;
	private UUID _questionnaireId;
	private UUID _activityQuestionnaireId;
	private UUID _activityId;
	/**
	 * Both flags are computed by the caller when the tuple is built and are not recalculated
	 * later.
	 */
	private boolean _canBeCheck;
	private boolean _canBeAnswered;

	public PromoActionTuple(UUID promoActionId, UUID promoActionInstanceId, UUID questionnaireId, UUID activityQuestionnaireId, UUID activityId, boolean canBeCheck,
			boolean canBeAnswered) {

		this._promoActionId = promoActionId;
		this._promoActionInstanceId = promoActionInstanceId;
		this._questionnaireId = questionnaireId;
		this._activityQuestionnaireId = activityQuestionnaireId;
		this._activityId = activityId;
		this._canBeCheck = canBeCheck;
		this._canBeAnswered = canBeAnswered;
	}

	/**
	 * The list item's main entity is the promo action itself.
	 */
	@Override
	public SfaEntity getEntity() {
		return getPromoAction();
	}

	public PromoAction getPromoAction() {
		return SfaApp.getInstance().getDao(PromoAction.class).load(_promoActionId);
	}

	public PromoActionInstance getPromoActionInstance() {
		return SfaApp.getInstance().getDao(PromoActionInstance.class).load(_promoActionInstanceId);
	}

	@Override
	public ActivityQuestionnaire getActivityQuestionnaire() {
		return SfaApp.getInstance().getDao(ActivityQuestionnaire.class).load(_activityQuestionnaireId);
	}

	@Override
	public Questionnaire getQuestionnaire() {
		return SfaApp.getInstance().getDao(Questionnaire.class).load(_questionnaireId);
	}

	@Override
	public ActivitySfa getActivity() {
		return SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
	}

	public boolean canBeCheck() {
		return _canBeCheck;
	}

	@Override
	public boolean canBeAnswered() {
		return _canBeAnswered;
	}

}

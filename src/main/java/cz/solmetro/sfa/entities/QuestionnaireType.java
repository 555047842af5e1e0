/*
 * Enumerates what a questionnaire is attached to, each constant pairing a single-character code
 * from getValue with a label resource that getName resolves through a Context.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum QuestionnaireType implements ISfaEnum, IContextNameProvider
{
	NOT_SET('-', R.string.not_set),
	UNASSIGNED('F', R.string.questionnaire_type_unassigned),
	ACTIVITY_RELATED('S', R.string.questionnaire_type_activity_related),
	SECONDARY_PLACEMENT_RELATED('D', R.string.questionnaire_type_secondary_placement_related),
	/**
	 * Shares its label resource with SECONDARY_PLACEMENT_RELATED, so the two show the same name
	 * while keeping distinct codes.
	 */
	SECONDARY_PLACEMENT_INSTANCE_RELATED('J', R.string.questionnaire_type_secondary_placement_related),
	PROMO_ACTION_RELATED('A', R.string.questionnaire_type_promo_action_related),
	BUSINESS_TARGET_RELATED('B', R.string.questionnaire_type_business_target_related),
	STORE_CHECK_RELATED('C', R.string.questionnaire_type_store_check_related),
	STANDALONE_ACTIVITY_STEP('T', R.string._none_),
	INVENTORY_RELATED('I', R.string.questionnaire_type_inventory_related);

	private char	_value;
	private int		_resourceId;

	QuestionnaireType(char value, int resourceId)
	{
		_value = value;
		_resourceId = resourceId;
	}

	@Override
	public char getValue()
	{
		return _value;
	}

	public int getResourceId()
	{
		return _resourceId;
	}

	/**
	 * Resolves the label through the caller's Context, so the text follows that context's
	 * resources and locale.
	 */
	@Override
	public String getName(Context context)
	{
		return context.getString(_resourceId);
	}
}

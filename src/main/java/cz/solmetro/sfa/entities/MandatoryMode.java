/*
 * Enum of obligation levels, ranging from not set through optional and warning to mandatory, and
 * mandatory after a deadline. Each level pairs a one-character code from getValue with a string
 * resource that is resolved either through a given Context or through SfaApp.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

/**
 * Rezim povinnosti (Sfa)
 */

public enum MandatoryMode implements ISfaEnum, IContextNameProvider
{
	/**
	 * NOT_SET uses '-' as its code instead of a letter and shares the generic not_set string.
	 */
	NOT_SET('-', R.string.not_set),
	OPTIONAL('O', R.string.mandatory_mode_optional),
	WARNING('W', R.string.mandatory_mode_warning),
	MANDATORY('M', R.string.mandatory_mode_mandatory),
	MANDATORY_AFTER_DEADLINE('N', R.string.mandatory_mode_mandatory_after_deadline),

	;

	private final char value;
	private final int resourceId;

	private MandatoryMode(char value, int resourceId)
	{
		this.value = value;
		this.resourceId = resourceId;
	}

	@Override
	public char getValue()
	{
		return value;
	}

	public int getResourceId()
	{
		return resourceId;
	}

	@Override
	public String getName(Context context)
	{
		return context.getString(resourceId);
	}

	public String getName()
	{
		return SfaApp.getResString(resourceId);
	}

}

/*
 * Enum of journey kinds, official or private, each with a one-character code from getValue and a
 * string resource for its display name. getName(Context) resolves the name through a given
 * context, and getName() resolves it through SfaApp.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

/**
 * Typ cesty (Sfa)
 */

public enum JourneyType implements ISfaEnum, IContextNameProvider
{
	OFFICIAL('O', R.string.journey_type_official),
	PRIVATE('P', R.string.journey_type_private),

	;

	private char _value;
	private int _resourceId;

	/**
	 * The char is the code returned by getValue, and the int is the string resource shown as the
	 * name.
	 */
	JourneyType(char value, int resourceId)
	{
		_value = value;
		_resourceId = resourceId;
	}

	public char getValue()
	{
		return _value;
	}

	public int getResourceId()
	{
		return _resourceId;
	}

	@Override
	public String getName(Context context)
	{
		return context.getString(_resourceId);
	}

	public String getName()
	{
		return SfaApp.getResString(_resourceId);
	}

}

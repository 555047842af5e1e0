/*
 * Lists the modes a presentation type can take: presentation, document or work procedure. Each
 * constant pairs a one-character stored code with a string resource, and getName turns that
 * resource into text through an Android Context.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

import java.io.Serializable;

public enum PresentationMode implements ISfaEnum, IContextNameProvider, Serializable
{

	PRESENTATION('P', R.string.presentation),

	DOCUMENT('D', R.string.document),

	WORK_PROCEDURE('W', R.string.work_procedure);

	private char _value;

	private int _resourceId;

	private PresentationMode(char value, int resourceId)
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
		// Resolves the string through the Context, so the name follows the device locale.
		return context.getString(_resourceId);
	}
}

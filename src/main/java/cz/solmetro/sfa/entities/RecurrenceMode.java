/*
 * Enumerates recurrence modes, each pairing a single-character code with a label resource.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum RecurrenceMode implements ISfaEnum, IContextNameProvider
{
	NOT_SET('-', R.string.not_set),
	ONE_TIME('O', R.string.recurrence_mode_one_time),
	EVERY_TIME('E', R.string.recurrence_mode_every_time),
	RECURRENCE('R', R.string.recurrence_mode_recurrence);

	private char	_value;
	private int		_resourceId;

	RecurrenceMode(char value, int resourceId)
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

	@Override
	public String getName(Context context)
	{
		return context.getString(_resourceId);
	}

	/**
	 * Resolves the label through SfaApp.getResString rather than a passed Context, so no Context
	 * argument is needed.
	 */
	public String getName()
	{
		return SfaApp.getResString(_resourceId);
	}
}

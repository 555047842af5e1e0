/*
 * Lists the recurrence kinds. Each one pairs a one-character stored code with a string resource
 * id, and getName resolves that id through the supplied Android Context, so the label is in the
 * device language.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum RecurrencyType implements ISfaEnum, IContextNameProvider
	{
		NOT_SET('-',R.string.recurrency_type_not_set),
		CUSTOM('C',R.string.recurrency_type_custom),
		WEEK_RECURRENCY('W',R.string.recurrency_type_week_recurrency);
	
	/**
	 * This is the one-character code stored for the value: '-', 'C' or 'W', and no two constants
	 * share one.
	 */
	private char _value;
	
	public char getValue()
		{
		return _value;
		}
	
	private int _resourceId;
	
	public int getResourceId()
		{
		return _resourceId;
		}
	
	private RecurrencyType(char value, int resourceId)
		{
		_value = value;
		_resourceId = resourceId;
		}

	@Override
	public String getName(Context context)
		{
		return context.getString(_resourceId);
		}
	}

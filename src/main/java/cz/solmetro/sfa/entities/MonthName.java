/*
 * Enum of calendar months plus a NOT_SET entry. Each entry has a one-character code, a string
 * resource, an allowed flag and a sort position. getAllowed gathers the allowed entries into a
 * MonthNameCollection sorted by position. getCustomerAttribute links each real month to its
 * seasonal checkbox attribute for customer filtering.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;
import android.widget.CheckBox;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.filters.CustomerAttribute;

/**
 * Mesiace (Sfa)
 */
public enum MonthName implements ISfaEnum, IContextNameProvider
{
	/**
	 * NOT_SET is the only entry that is not allowed and the only one at position 0, so getAllowed
	 * leaves it out.
	 */
	NOT_SET('-', R.string._none_, false, 0),
	JANUARY('1', R.string.january, true, 1),
	FEBRUARY('2', R.string.february, true, 2),
	MARCH('3', R.string.march, true, 3),
	APRIL('4', R.string.april, true, 4),
	MAY('5', R.string.may, true, 5),
	JUNE('6', R.string.june, true, 6),
	JULY('7', R.string.july, true, 7),
	AUGUST('8', R.string.august, true, 8),
	SEPTEMBER('9', R.string.september, true, 9),
	/**
	 * Codes past '9' continue with letters, so October to December are 'A', 'B' and 'C', which
	 * keeps every code to a single character.
	 */
	OCTOBER('A', R.string.october, true, 10),
	NOVEMBER('B', R.string.november, true, 11),
	DECEMBER('C', R.string.december, true, 12),

	;

	private char _value;
	private int _resourceId;
	private boolean _allowed;
	private int _position;

	MonthName(char value, int resourceId, boolean allowed, int position)
	{
		_value = value;
		_resourceId = resourceId;
		_allowed = allowed;
		_position = position;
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

	public boolean isAllowed()
	{
		return _allowed;
	}

	public int getPosition()
	{
		return _position;
	}

	/**
	 * Maps each month to its SEASON_ attribute; the switch lists the months alphabetically, but
	 * each case only returns the constant of the same month.
	 */
	public CustomerAttribute<CheckBox, Boolean> getCustomerAttribute()
	{
		switch (this)
		{
			case APRIL:
				return CustomerAttribute.SEASON_APRIL;

			case AUGUST:
				return CustomerAttribute.SEASON_AUGUST;

			case DECEMBER:
				return CustomerAttribute.SEASON_DECEMBER;

			case FEBRUARY:
				return CustomerAttribute.SEASON_FEBRUARY;

			case JANUARY:
				return CustomerAttribute.SEASON_JANUARY;

			case JULY:
				return CustomerAttribute.SEASON_JULY;

			case JUNE:
				return CustomerAttribute.SEASON_JUNE;

			case MARCH:
				return CustomerAttribute.SEASON_MARCH;

			case MAY:
				return CustomerAttribute.SEASON_MAY;

			case NOVEMBER:
				return CustomerAttribute.SEASON_NOVEMBER;

			case OCTOBER:
				return CustomerAttribute.SEASON_OCTOBER;

			case SEPTEMBER:
				return CustomerAttribute.SEASON_SEPTEMBER;

			case NOT_SET:
				break;

			default:
				break;
		}
		// NOT_SET falls through to here, so it is the only entry that yields null.
		return null;
	}

	@Override
	public String getName(Context context)
	{
		return context.getString(_resourceId);
	}


	/**
	 * Filters on isAllowed and then sorts by position, which gives January through December as
	 * positions 1 to 12, whatever the order of values().
	 */
	public static MonthNameCollection getAllowed()
	{
		MonthNameCollection allowed = new MonthNameCollection();
		for (MonthName monthName : MonthName.values())
		{
			if(monthName.isAllowed())
			{
				allowed.add(monthName);
			}
		}
		allowed.sortByPosition();
		return allowed;
	}

}

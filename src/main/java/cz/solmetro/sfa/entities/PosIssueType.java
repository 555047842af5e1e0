/*
 * Enumerates the stock movement types a point-of-sale issue can have. Each constant stores a
 * one-character code, a color resource, a display symbol and a platform color, and overrides
 * modifyValue to apply its own arithmetic to a quantity.
 */
package cz.solmetro.sfa.entities;

import android.graphics.Color;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum PosIssueType implements ISfaEnum
{
	ISSUE('I', R.color.sfa_green, "+", Color.GREEN)
	{
		// Adds the amount to the current value, e.g. 10 and 3 give 13.
		public int modifyValue(int val1, int val2)
		{
			return val1 + val2;
		}
	},

	WITHDRAW('W', R.color.sfa_red, "-", Color.RED)
	{
		// Subtracts the amount from the current value, e.g. 10 and 3 give 7.
		public int modifyValue(int val1, int val2)
		{
			return val1 - val2;
		}
	},

	RESET('R', R.color.sfa_orange, "=>", Color.YELLOW)
	{
		// Ignores the current value and returns the amount, e.g. 10 and 3 give 3.
		public int modifyValue(int val1, int val2)
		{
			return val2;
		}
	};

	private char _value;

	private int _iconResId;

	private String _symbol;

	private int _color;

	private PosIssueType(char value, int iconResId, String symbol, int color)
	{
		_value = value;
		_iconResId = iconResId;
		_symbol = symbol;
		_color = color;
	}

	public char getValue()
	{
		return _value;
	}

	/**
	 * Returns the color resource passed as the second constructor argument.
	 */
	public int getColorResId()
	{
		return _iconResId;
	}

	public String getSymbol()
	{
		return _symbol;
	}

	public int getColor()
	{
		return _color;
	}

	public abstract int modifyValue(int val1, int val2);
}

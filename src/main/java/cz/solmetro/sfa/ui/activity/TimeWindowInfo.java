/*
 * Immutable pair of integer bounds. Both getters are marked for inclusion when the object is
 * serialized with flexjson.
 */
package cz.solmetro.sfa.ui.activity;

import flexjson.JSON;

public class TimeWindowInfo
{
	private int _lowerBound;
	private int _upperBound;
	
	public TimeWindowInfo(int lowerBound, int upperBound)
	{
		_lowerBound = lowerBound;
		_upperBound = upperBound;
	}
	
	@JSON(include = true)
	public int getLowerBound()
	{
		return _lowerBound;
	}
	
	@JSON(include = true)
	public int getUpperBound()
	{
		return _upperBound;
	}
}

/*
 * Maps each placement-origin constant to a one-character stored code, returned by getValue, and to
 * the string resource id used to show it, returned by getResourceId.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum SecondaryPlacementOrigin implements ISfaEnum
{
	/**
	 * The codes C, P and T are stored values, so renaming a constant is fine but changing its code
	 * is not.
	 */
	CENTRAL('C' , R.string.secondary_placement_origin_central),
	INDIVIDUAL('P', R.string.secondary_placement_origin_individual),
	TEMPLATE('T', R.string.secondary_placement_origin_template);

	private char _value;
	private int _resourceId;

	SecondaryPlacementOrigin(char value, int resourceId)
	{
		_value = value;
		_resourceId = resourceId;
	}
	
	@Override
	public char getValue() {
		return _value;
	}
	
	public int getResourceId() {
		return _resourceId;
	}
}

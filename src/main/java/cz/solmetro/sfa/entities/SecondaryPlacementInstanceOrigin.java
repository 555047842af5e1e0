/*
 * Maps each instance-origin constant to a one-character stored code, returned by getValue, and to
 * the string resource id used to show it, returned by getResourceId.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum SecondaryPlacementInstanceOrigin implements ISfaEnum
{
	CENTRAL('C' , R.string.secondary_placement_origin_central),
	INDIVIDUAL('P', R.string.secondary_placement_origin_template),
	INDIVIDUAL_OBSOLETE('I', R.string.secondary_placement_origin_individual);

	private char _value;
	private int _resourceId;

	SecondaryPlacementInstanceOrigin(char value, int resourceId)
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

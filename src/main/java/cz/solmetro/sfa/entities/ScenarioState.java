/*
 * Lists scenario states, each with a one-character stored code and a label resource id. Draft uses
 * the code 'F', and not-set uses '-'.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum ScenarioState implements ISfaEnum
	{
	NOT_SET('-',R.string.not_set),
	ACTIVE('A',R.string.scenario_state_active),
	DRAFT('F',R.string.scenario_state_draft),
	INACTIVE('I',R.string.scenario_state_inactive);
	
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
	
	private ScenarioState(char value, int resourceId)
		{
		_value = value;
		_resourceId = resourceId;
		}
	}

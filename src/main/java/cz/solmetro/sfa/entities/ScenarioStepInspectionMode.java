/*
 * Lists the step inspection modes by one-character code, with '-' standing for not set.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

public enum ScenarioStepInspectionMode implements ISfaEnum
	{
	NOT_SET('-'),
	ALL('A'),
	REGULAR_ONLY('R'),
	INSPECTION_ONLY('I');
	private char _value;
	
	public char getValue()
		{
		return _value;
		}
	
	private ScenarioStepInspectionMode(char value)
		{
		_value = value;
		}
	}

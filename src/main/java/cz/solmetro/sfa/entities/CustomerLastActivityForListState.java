/*
 * Two list states, ACTIVITY and VISIT, each exposed as the single character returned by getValue.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

public enum CustomerLastActivityForListState implements ISfaEnum {

	ACTIVITY('A'), VISIT('V');

	private char _value;

	private CustomerLastActivityForListState(char value) {
		_value = value;
	}

	@Override
	public char getValue() {
		return _value;
	}
}

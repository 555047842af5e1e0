/*
 * Store-registration setting of a movement reason: NOT_SET, NONE or ALL, each stored as one
 * character.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

public enum SkuMovementReasonRegisterInStore implements ISfaEnum {

	NOT_SET('-'),

	NONE('N'),

	ALL('A');

	private char _value;

	SkuMovementReasonRegisterInStore(char value) {
		_value = value;
	}

	@Override
	public char getValue() {
		return _value;
	}
}

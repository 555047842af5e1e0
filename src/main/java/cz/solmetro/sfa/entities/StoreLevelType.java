package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * Lists store levels, each with a single-character code from getValue; the codes are unrelated to
 * the order of the constants.
 */
public enum StoreLevelType implements ISfaEnum {
	STORE('S'), POS('P'), ALL('A'), NONE('N');

	private char _value;

	private StoreLevelType(final char value) {
		_value = value;
	}

	@Override
	public char getValue() {
		return _value;
	}
}

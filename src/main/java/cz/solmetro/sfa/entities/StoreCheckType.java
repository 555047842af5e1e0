package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * Lists the kinds of store check, each with the single-character code returned by getValue, such
 * as 'S' for ACTIVITY_RELATED.
 */
public enum StoreCheckType implements ISfaEnum {
	NOT_SET('-'), ACTIVITY_RELATED('S'), STANDALONE_ACTIVITY_STEP('T');

	private char _value;

	private StoreCheckType(final char value) {
		_value = value;
	}

	@Override
	public char getValue() {
		return _value;
	}
}

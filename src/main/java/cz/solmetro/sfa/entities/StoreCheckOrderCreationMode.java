/*
 * Lists the order creation modes for a store check, each carrying the single-character code
 * returned by getValue, with NOT_SET coded as '-'.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

public enum StoreCheckOrderCreationMode implements ISfaEnum {
	NOT_SET('-'), ALWAYS('A'), CONFIRM('C'), NEVER('N');

	private char _value;

	private StoreCheckOrderCreationMode(final char value) {
		_value = value;
	}

	@Override
	public char getValue() {
		return _value;
	}
}

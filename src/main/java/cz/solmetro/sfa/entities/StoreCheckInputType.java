/*
 * Lists how store check data was entered, each constant carrying a one-character code that
 * SfaEnumType persistence stores in place of the name.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

public enum StoreCheckInputType implements ISfaEnum {
	NOT_SET('-'), MANUAL('M'), BARCODE('B'), IMAGE_RECOGNITION('I');

	private char _value;

	private StoreCheckInputType(final char value) {
		_value = value;
	}

	@Override
	public char getValue() {
		return _value;
	}
}

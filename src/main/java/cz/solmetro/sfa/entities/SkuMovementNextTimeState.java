/*
 * States of a movement kept for next time. Each state pairs a one-character code, returned by
 * getValue, with a string resource that getName resolves through the caller's Context.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum SkuMovementNextTimeState implements ISfaEnum, IContextNameProvider {

	NOT_SET('-', R.string.sku_movement_next_time_state_not_set),

	NEW('N', R.string.sku_movement_next_time_state_new),

	PROMISED('P', R.string.sku_movement_next_time_state_promised),

	SOLVED('S', R.string.sku_movement_next_time_state_solved),

	CANCELED('C', R.string.sku_movement_next_time_state_canceled);

	/**
	 * The five codes are distinct, so each stored character belongs to exactly one constant.
	 */
	private char _value;
	private int _resId;

	SkuMovementNextTimeState(char value, int resId) {
		_value = value;
		_resId = resId;
	}

	@Override
	public char getValue() {
		return _value;
	}

	@Override
	public String getName(Context context) {
		return context.getString(_resId);
	}
}

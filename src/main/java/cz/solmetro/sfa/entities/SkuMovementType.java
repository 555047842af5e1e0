/*
 * Kinds of SKU movement: a plain movement or one recorded for next time, plus a NOT_SET
 * placeholder that is named by the generic none string and is the only constant flagged as not
 * allowed. Each value pairs its stored character with a name resource resolved through a Context.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IAllowableEnum;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum SkuMovementType implements ISfaEnum, IContextNameProvider, IAllowableEnum {

	NOT_SET('-', R.string._none_, false),

	MOVEMENT('M', R.string.sku_movement_type_movement, true),

	FOR_NEXT_TIME('N', R.string.sku_movement_type_for_next_time, true);

	private final char _value;
	private final int _resId;
	private final boolean _isAllowed;

	private SkuMovementType(char value, int resId, boolean isAllowed) {
		_value = value;
		_resId = resId;
		_isAllowed = isAllowed;
	}

	@Override
	public char getValue() {
		return _value;
	}

	@Override
	public String getName(Context context) {
		return context.getString(_resId);
	}

	@Override
	public boolean isAllowed() {
		return _isAllowed;
	}
}

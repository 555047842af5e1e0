/*
 * States of a SKU movement. Each state carries a one-character stored code, a name string
 * resource, a color resource and an allowed flag. Names are read either through a supplied Context
 * or through the SfaApp instance, and the color is given both as its resource id and as a string
 * read from that id. Of the seven constants, only NOT_SET reports itself as not allowed.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IAllowableEnum;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum SkuMovementState implements ISfaEnum, IContextNameProvider, INameProvider, IAllowableEnum {

	NOT_SET('-', R.string.sku_movement_state_not_set, R.color.sfa_blue_dark, false),

	NEW('N', R.string.sku_movement_state_new, R.color.sfa_blue_light, true),

	ONGOING('S', R.string.sku_movement_state_ongoing, R.color.sfa_orange, true),

	FINISHED('F', R.string.sku_movement_state_finished, R.color.sfa_green, true),

	REJECTED('R', R.string.sku_movement_state_rejected, R.color.sfa_red, true),

	CANCELED('C', R.string.sku_movement_state_canceled, R.color.sfa_gray, true),

	/**
	 * REJECTED and REJECTION_CONFIRMED share the red color, and ONGOING is stored as 'S', so codes
	 * cannot be inferred from constant names.
	 */
	REJECTION_CONFIRMED('T', R.string.sku_movement_state_rejection_confirmed, R.color.sfa_red, true);

	private char _value;
	private int _resId;
	private int _colorId;
	private final boolean _isAllowed;

	private SkuMovementState(char value, int resId, int colorId, boolean isAllowed) {
		_value = value;
		_resId = resId;
		_colorId = colorId;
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
	public String getName() {
		return SfaApp.getInstance().getString(_resId);
	}

	public int getColorId() {
		return _colorId;
	}

	public String getColor() {
		return SfaApp.getInstance().getString(_colorId);
	}

	@Override
	public boolean isAllowed() {
		return _isAllowed;
	}
}

/*
 * Enumerates promo action states, each carrying a one-character stored code, a label resource, an
 * allowed flag and a colour resource. Only ACTIVE, INACTIVE and DISCARDED have real label and
 * colour resources; the remaining ten constants use -1 for both. Labels come from
 * getName(Context), while getName() returns null.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.ui.IColorableByResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum PromoActionState implements ISfaEnum, IContextNameProvider, INameProvider, Serializable, IColorableByResource {

	/**
	 * Of the thirteen constants, only ACTIVE and INACTIVE are marked allowed.
	 */
	ACTIVE('A', R.string.entity_state_active, true, R.color.state_blue01), INACTIVE(
			'I', R.string.entity_state_inactive, true, R.color.state_gray01), DISCARDED(
			'D', R.string.entity_state_discarded, false,
			R.color.state_gray02), INITIALIZED('_', -1, false, -1), MODEL('M', -1,
			false, -1), NEW('N', -1, false, -1), FOR_APPROVAL('F', -1, false, -1), APPROVED(
			'V', -1, false, -1), ENTERED_TO_ERP('S', -1, false,
			-1), TO_REVISION('T', -1, false, -1), REJECTED('E', -1, false, -1), REALIZED(
			'R', -1, false, -1), CANCELED('C', -1, false, -1);

	private final char _value;
	private final int _resourceId;
	private final boolean _allowed;
	private final int _colorResId;

	private PromoActionState(char value, int resourceId, boolean allowed,
			int colorResId) {
		this._value = value;
		this._resourceId = resourceId;
		this._allowed = allowed;
		this._colorResId = colorResId;
	}

	@Override
	public char getValue() {
		return _value;
	}

	public int getResourceId() {
		return _resourceId;
	}

	public boolean isAllowed() {
		return _allowed;
	}

	/**
	 * Exposes the char code as its numeric value, for example 'A' becomes 65.
	 */
	public Integer getId() {
		return (int) this.getValue();
	}

	@Override
	public String getName() {
		// This overload gives no label, so a readable name comes only from getName(Context).
		return null;
	}

	/**
	 * Walks EntityState.values(), not this enum's constants, and keeps those whose isAllowed() is
	 * true, so the list holds EntityState values.
	 */
	public static List<EntityState> getAllowed() {
		List<EntityState> allowed = new ArrayList<EntityState>();

		for (EntityState value : EntityState.values()) {
			if (value.isAllowed()) {
				allowed.add(value);
			}
		}

		return allowed;
	}

	/**
	 * Arrays.asList gives a fixed-size list with a leading null entry, so callers cannot add or
	 * remove items.
	 */
	public static List<EntityState> getValuesWithNull() {
		return Arrays.asList(null, EntityState.Active, EntityState.Inactive);
	}

	@Override
	public String getName(Context context) {
		return context.getString(_resourceId);
	}

	@Override
	public int getResourceColor() {
		return _colorResId;
	}
}

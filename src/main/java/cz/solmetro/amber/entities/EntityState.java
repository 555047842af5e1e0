/*
 * Enumerates the lifecycle states of an entity. Each state carries a stored one-character code, a
 * string resource for its localized name, an allowed flag and a color resource. getAllowed keeps
 * the states whose flag is set, which are Active and Inactive. getValuesWithNull returns those two
 * preceded by a null entry.
 */
package cz.solmetro.amber.entities;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.ui.IColorableByResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum EntityState implements ISfaEnum, IContextNameProvider, Serializable, IColorableByResource {
	Active ('A', R.string.entity_state_active, true, R.color.state_blue01),
	Inactive ('I', R.string.entity_state_inactive, true, R.color.state_gray01),
	Discarded ('D', R.string.entity_state_discarded, false, R.color.state_gray02);

	private final char _value;
    private final int _resourceId;
    private final boolean _allowed;
	private final int _colorResId;

    EntityState(char value, int resourceId, boolean allowed, int colorResId) {
    	this._value = value;
    	this._resourceId = resourceId;
        this._allowed = allowed;
        this._colorResId = colorResId;
	}
    
    public char getValue() {
		return this._value;
	}

    public int getResourceId() {
        return _resourceId;
    }

    public boolean isAllowed() {
        return _allowed;
    }

	public Integer getId() {
		// The id is the code's character value; for example, 'A' gives 65 and 'D' gives 68.
		return (int) this.getValue();
	}

    public static List<EntityState> getAllowed() {
        List<EntityState> entityStates = new ArrayList<>();
        for (EntityState val : EntityState.values()) {
            if (val.isAllowed()) {
                entityStates.add(val);
            }
        }
        return entityStates;
    }
    
    public static List<EntityState> getValuesWithNull(){
    	// Arrays.asList returns a fixed-size list, so adding or removing entries throws
    	// UnsupportedOperationException.
    	return Arrays.asList(null,EntityState.Active,EntityState.Inactive);
    }

    @Override
    public String getName(Context context) {
        return context.getString(this._resourceId);
    }

	@Override
	public int getResourceColor() {
		return _colorResId;
	}
}

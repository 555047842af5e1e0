/*
 * Lifecycle states of a customer. Each state has a single-character code and a string resource for
 * its display name, exposed through ISfaEnum and the two name-provider interfaces.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

import java.io.Serializable;

public enum CustomerState implements ISfaEnum, IContextNameProvider, INameProvider, Serializable {

    NEW('N', R.string.customer_state_new),
    ACTIVE('A', R.string.customer_state_active),
    INACTIVE('I', R.string.customer_state_inactive),
    DISCARDED('D', R.string.customer_state_discarded),
    UNDECIDED('U', R.string.customer_state_undecided),
    POTENTIAL('P', R.string.customer_state_potential);

    private char _value;
    private int _resourceId;

    private CustomerState(char value, int resourceId) {
        this._value = value;
        this._resourceId = resourceId;
    }

    public char getValue() {
        return this._value;
    }

    public int getResourceId() {
        return this._resourceId;
    }

    /**
     * Returns the character code widened to its numeric value, so 'A' becomes 65.
     */
    public Integer getId() {
        return (int) this.getValue();
    }

    @Override
    public String getName(Context context) {
        return context.getString(this.getResourceId());
    }

    /**
     * Resolves the name through the static SfaPreferences.context, which must be set before this
     * is called. getName(Context) does not depend on it.
     */
    @Override
    public String getName() {
        return SfaPreferences.context.getString(this.getResourceId());
    }
}

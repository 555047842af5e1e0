/*
 * Enumerates the two outcomes a sale registration response can report, each pairing a
 * one-character code with a string resource. getName turns that resource into a label through a
 * Context.
 */
package cz.solmetro.amber.eet.data;

import android.content.Context;

import cz.solmetro.amber.eet.R;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;

/** State odpovedi. */
public enum RegisterEETSaleResponseState implements ISfaEnum, IContextNameProvider {

	/** All OK. */
	SUCCESS('S', R.string.eet_register_eet_sale_response_state_success),
	/** Chyba. */
	FAILED('F', R.string.eet_register_eet_sale_response_state_failed);

    private char _value;
    private int _resourceId;

    RegisterEETSaleResponseState(char value, int resourceId) {
        this._value = value;
        this._resourceId = resourceId;
    }

    /**
     * A Context is needed because only the resource id is stored, so the label follows the current
     * resources.
     */
    public String getName(Context context) {
        return context.getString(_resourceId);
    }

    public char getValue() {
        return _value;
    }

    public int getResourceId() {
        return _resourceId;
    }

}

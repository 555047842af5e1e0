/*
 * Enum of activity inventory states. Each constant carries a one-character value returned by
 * getValue and a string resource that supplies its display name.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum ActivityInventoryState implements ISfaEnum, IContextNameProvider {
    NEW('N', R.string.activity_inventory_state_new),
    FINISHED('F', R.string.activity_inventory_state_finished),
    CANCELED('C', R.string.activity_inventory_state_canceled);

    private char _value;
    private int _resId;

    private ActivityInventoryState(char value, int resId) {
        _value = value;
        _resId = resId;
    }

    @Override
    public char getValue() {
        return _value;
    }

    @Override
    public String getName(Context ctx) {
        return ctx.getString(_resId);
    }

    public String getName() {
        // Does the same lookup as the overload above, but through the application instance instead
        // of a passed Context, so SfaApp.getInstance must return an instance here.
        return SfaApp.getInstance().getString(_resId);
    }
}

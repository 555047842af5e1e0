/*
 * Registration states, each pairing a single stored character with a string resource for its
 * display name. getName(Context) resolves the resource through the given context. The no-argument
 * getName does the same with the application context from SfaApp.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum EETRegistrationState implements ISfaEnum, IContextNameProvider, INameProvider {
    /**
     * NOT_SET is stored as '-' and shows the shared _none_ label.
     */
    NOT_SET('-', R.string._none_),
    READY_TO_REGISTER('R', R.string.eet_registration_state_ready_to_register),
    REGISTERED('D', R.string.eet_registration_state_registered),
    REGISTRATION_ERROR('E', R.string.eet_registration_state_registration_error);

    private int _resourceId;
    private char _value;

    EETRegistrationState(char value, int resourceId) {
        _value = value;
        _resourceId = resourceId;
    }

    @Override
    public String getName(Context context) {
        return context.getString(_resourceId);
    }

    @Override
    public char getValue() {
        return _value;
    }

    public int getResourceId() {
        return _resourceId;
    }

    /**
     * Lets callers without a Context get a localized name, so it depends on SfaApp.getContext()
     * being available.
     */
    @Override
    public String getName() {
        return getName(SfaApp.getContext());
    }
}

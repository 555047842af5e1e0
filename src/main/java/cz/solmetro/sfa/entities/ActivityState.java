/*
 * Enum of activity states. Each constant carries a one-character value returned by getValue and a
 * raw string resource id that callers must resolve themselves, since nothing here looks it up.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum ActivityState implements ISfaEnum {
    PLANNED('P', R.string.activity_state_planned),
    CANCELLED('C', R.string.activity_state_cancelled),
    REALIZED('R', R.string.activity_state_realized),
    STARTED('S', R.string.activity_state_started);

    private char _value;
    private int _resourceId;

    ActivityState(char value, int resourceId) {
        _value = value;
        _resourceId = resourceId;
    }

    @Override
    public char getValue() {
        return _value;
    }

    public int getResourceId() {
        return _resourceId;
    }
}

/*
 * Pairs the two work day kinds with the character codes 'W' and 'N' and a display string resource.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum WorkDayType implements ISfaEnum {
    /**
     * The resource ids point to the activity-state planned and cancelled strings.
     */
    WORKING('W', R.string.activity_state_planned),
    NONWORKING('N', R.string.activity_state_cancelled);


    private char _value;
    private int _resourceId;

    WorkDayType(char value, int resourceId) {
        _value = value;
        _resourceId = resourceId;
    }

    public char getValue() {
        return _value;
    }

    public int getResourceId() {
        return _resourceId;
    }

}

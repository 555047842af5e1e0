/*
 * Device location kinds, each stored as the single character returned by getValue; NOT_SET uses
 * '-'.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

public enum DeviceLocationType implements ISfaEnum {
    NOT_SET('-'),
    ACTIVITY('A'),
    START_DAY('S'),
    END_DAY('E'),
    LOCATION_TRACKING('T');

    private char _value;

    DeviceLocationType(char value) {
        _value = value;
    }

    @Override
    public char getValue() {
        return _value;
    }
}

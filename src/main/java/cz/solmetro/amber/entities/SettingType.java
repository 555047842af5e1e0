/*
 * Lists the kinds of value a setting can hold, each tied to a one-character code.
 */
package cz.solmetro.amber.entities;

import android.content.Context;

public enum SettingType implements ISfaEnum, IContextNameProvider {
    NOT_SET('-'), // c. 45,  2D
    INT('I'),
    LONG('L'),
    BYTE('B'),
    BOOL('O'),
    FLOAT('F'),
    DOUBLE('D'),
    GUID('G'),
    STRING('S'),
    DATETIME('T'),
    HASHED_PASSWORD('H');

    private char _value;

    private SettingType(char val)
    {
        _value = val;
    }

    @Override
    public char getValue() {
        return _value;
    }

    /**
     * Returns the code character as text, whatever the context.
     */
    @Override
    public String getName(Context context) {
        return Character.toString(_value);
    }
}

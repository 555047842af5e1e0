/*
 * Item reprocessing modes, each stored as a single-character code.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

import java.io.Serializable;

public enum OrderReprocessItemsMode implements ISfaEnum, Serializable
{
    CLEAR ('C'),
    NO_ACTION ('N'),
    ASK ('A'),
    RECALCULATE ('R');

    private char _value;

    OrderReprocessItemsMode(char value)
    {
        _value = value;
    }

    @Override
    public char getValue()
    {
        return _value;
    }

    /**
     * The character's numeric code boxed as an Integer, for example 'C' becomes 67.
     */
    public Integer getId()
    {
        return Integer.valueOf(getValue());
    }
}

/*
 * Enumerates input sources, each paired with a one-character code that getValue returns, with '-'
 * for NOT_SET.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

public enum InputType implements ISfaEnum {
    NOT_SET('-'),
    MANUAL('M'),
    BAR_CODE_SCANNER('B'),
    NFC('N');

    InputType(char value) {
        this.value = value;
    }

    @Override
    public char getValue() {
        return value;
    }

    private final char value;
}

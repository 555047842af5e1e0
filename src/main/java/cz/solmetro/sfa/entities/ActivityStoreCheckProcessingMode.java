/*
 * Enum of store check processing modes, each with a one-character code ('S', 'M' or 'A') returned
 * by getValue.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

public enum ActivityStoreCheckProcessingMode implements ISfaEnum {
    PROCESS_ON_SERVER('S'),
    MANUALLY_PROCESSED('M'),
    AUTOMATICALLY_PROCESSED('A');

    private char _value;

    ActivityStoreCheckProcessingMode(char value) {
        _value = value;
    }

    @Override
    public char getValue() {
        return _value;
    }
}

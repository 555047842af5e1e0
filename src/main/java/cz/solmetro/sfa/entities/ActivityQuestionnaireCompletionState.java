/*
 * Enum of questionnaire completion states with one-character codes; NOT_SET uses '-' rather than a
 * letter.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

public enum ActivityQuestionnaireCompletionState implements ISfaEnum {
    NOT_SET('-'),
    COMPLETED('C'),
    UNFINISHED('U');

    private char _value;

    ActivityQuestionnaireCompletionState(char value) {
        _value = value;
    }

    @Override
    public char getValue() {
        return _value;
    }
}

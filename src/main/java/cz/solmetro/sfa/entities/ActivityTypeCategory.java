/*
 * Enum of activity type categories with one-character codes. Every constant uses the same
 * R.string._none_ resource, so getResourceId does not distinguish them.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

import java.io.Serializable;

public enum ActivityTypeCategory implements ISfaEnum, Serializable {
    BUSINESS('B', R.string._none_),
    NON_BUSINESS('N', R.string._none_),
    EMAIL('E', R.string._none_);

    private char _value;
    private int _resourceId;

    ActivityTypeCategory(char value, int resourceId) {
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

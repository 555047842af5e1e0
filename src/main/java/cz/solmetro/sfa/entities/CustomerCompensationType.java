/*
 * Kinds of customer compensation: not set, compensation, discount and last-year balance. Each kind
 * has a one-character code and a string resource for its name.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum CustomerCompensationType implements ISfaEnum, IContextNameProvider {
    NOT_SET('-', R.string.not_set),
    COMPENSATION('C', R.string.customer_compensation_type_compensation),
    DISCOUNT('S', R.string.customer_compensation_type_discount),
    LAST_YEAR_BALANCE('L', R.string.customer_compensation_type_last_year_balance);
    private char _value;
    private int _resourceId;

    private CustomerCompensationType(char value, int resourceId) {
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

    @Override
    public String getName(Context context) {
        // The name is looked up from the given Context on every call, using the same resource id
        // that getResourceId returns.
        return context.getString(_resourceId);
    }
}

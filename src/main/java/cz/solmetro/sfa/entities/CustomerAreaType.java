/*
 * Two-valued enum telling whether a customer area is the user's own. Each value has a
 * one-character code, a name string resource and an allowed flag. It converts to and from Boolean,
 * parses either its code or its constant name, and lists the allowed values.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

import java.util.ArrayList;
import java.util.List;

public enum CustomerAreaType implements ISfaEnum, IContextNameProvider {

    OWN('Y', R.string.own_area, true),
    NOT_OWN('N', R.string.not_own_area, true);

    private char _value;
    private int _resourceId;
    private boolean _allowed;

    private CustomerAreaType(char value, int resourceId, boolean allowed) {
        _value = value;
        _resourceId = resourceId;
        _allowed = allowed;
    }

    @Override
    public char getValue() {
        return _value;
    }

    public int getResourceId() {
        return _resourceId;
    }

    public boolean isAllowed() {
        return _allowed;
    }

    /**
     * OWN maps to TRUE and NOT_OWN to FALSE; with only these two constants, the null branch is not
     * reached.
     */
    public Boolean getBooleanValue() {
        if (this.equals(CustomerAreaType.OWN))
            return Boolean.TRUE;
        if (this.equals(CustomerAreaType.NOT_OWN))
            return Boolean.FALSE;
        return null;
    }

    /**
     * Inverse of getBooleanValue: true gives OWN and false gives NOT_OWN. The argument is unboxed,
     * so it must not be null.
     */
    public static CustomerAreaType toEnum(Boolean value) {
        if (value)
            return CustomerAreaType.OWN;
        if (!value)
            return CustomerAreaType.NOT_OWN;
        return null;
    }

    /**
     * The id is the numeric char code of the value, so 'Y' gives 89 and 'N' gives 78.
     */
    public Integer getId() {
        return (int) getValue();
    }

    public String getEntityName(Context context) {
        return context.getString(getResourceId());
    }

    /**
     * Accepts either the code or the constant name, such as "Y" or "OWN". Matching is
     * case-sensitive, and any other string, including null, throws IllegalArgumentException.
     */
    public static CustomerAreaType toEnum(String str) {
        for (CustomerAreaType unit : CustomerAreaType.values()) {
            if (Character.toString(unit.getValue()).equals(str)) {
                return unit;
            }
            if (unit.name().equals(str)) {
                return unit;
            }
        }
        throw new IllegalArgumentException("Invalid CustomerAreaType value: " + str);
    }

    /**
     * Builds a new list on every call. Both constants are declared allowed, so it returns OWN and
     * NOT_OWN in declaration order.
     */
    public static List<CustomerAreaType> getAllowed() {
        List<CustomerAreaType> allowed = new ArrayList<>();
        for (CustomerAreaType type : values()) {
            if (type.isAllowed()) {
                allowed.add(type);
            }
        }
        return allowed;
    }

    @Override
    public String getName(Context context) {
        return context.getString(_resourceId);
    }

}

/*
 * Holds either a literal string or a string resource id and returns its text, using a Context only
 * for the resource form.
 */
package cz.solmetro.amber.utils;

import android.content.Context;

import java.io.Serializable;

/**
 * Immutable string resource.
 */
public final class StrRes implements Serializable {

    private static final long serialVersionUID = 3424119648201825652L;

    private final String _string;
    /**
     * -1 marks the literal-string form, so new StrRes(-1) behaves like a literal null string.
     */
    private final int _resourceId;

    public StrRes(String string) {
        _string = string;
        _resourceId = -1;
    }

    public StrRes(int resourceId) {
        _string = null;
        _resourceId = resourceId;
    }

    public String getText(Context context) {
        return _resourceId == -1 ? _string : context.getString(_resourceId);
    }

    public boolean isContextRequired() {
        return _resourceId != -1;
    }
}

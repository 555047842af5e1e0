/*
 * Lists the four settings for collecting an attribute. Each setting pairs a one-character code,
 * returned by getValue, with a string resource for its display name.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

import java.io.Serializable;

public enum CollectAttributeSetting implements ISfaEnum, Serializable, INameProvider {

    NOT_SET('-', R.string.not_set),
    DISIABLED('D', R.string.disiabled),
    OPTIONAL('O', R.string.optional),
    MANDATORY('M', R.string.mandatory);

    private char _value;
    private int _resourceId;

    private CollectAttributeSetting(char value, int resourceId) {
        _value = value;
        _resourceId = resourceId;
    }

    @Override
    public char getValue() {
        return _value;
    }

    @Override
    public String getName() {
        // The name is resolved through SfaApp from the resource id on every call and is not cached
        // in the enum.
        return SfaApp.getResString(_resourceId);
    }
}

/*
 * Enum of the ways map markers can be coloured: by type, by segment or by relation. It has no
 * character code and only resolves display names, either with a given context or, through
 * getName(), with the application context from SfaApp.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

/**
 *
 * Enum reprezentujuci povolene farbenie markeros v mape
 */
public enum MapColorIndicates implements INameProvider, IContextNameProvider {
    TYPE(R.string.filter_type),
    SEGMET(R.string.filter_segment),
    RELATION(R.string.filter_relation);

    int _resourceId;

    MapColorIndicates(final int resourceId) {
        _resourceId = resourceId;
    }

    @Override
    public String getName(Context context) {
        return context.getString(_resourceId);
    }

    @Override
    public String getName() {
        return getName(SfaApp.getContext());
    }
}

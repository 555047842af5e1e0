/*
 * Picks one of two string functions for each entity. The condition runs first, then only the
 * chosen branch runs, so the other branch is never evaluated.
 */
package cz.solmetro.amber.ui.base.controls.text;

import cz.solmetro.amber.Function;

public final class Alternative<ENTITY> implements Function<ENTITY, String> {
    private final Function<ENTITY, Boolean> condition;
    private final Function<ENTITY, String> succeeding;
    private final Function<ENTITY, String> alternative;

    public Alternative(final Function<ENTITY, Boolean> condition, final Function<ENTITY, String> succeeding,
            final Function<ENTITY, String> alternative) {
        this.condition = condition;
        this.succeeding = succeeding;
        this.alternative = alternative;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        // A null Boolean from the condition fails on unboxing with a NullPointerException before
        // either branch runs.
        return this.condition.apply(entity) ? this.succeeding.apply(entity) : this.alternative.apply(entity);
    }
}

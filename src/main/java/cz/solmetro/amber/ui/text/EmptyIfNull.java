/*
 * A NullReplacement whose replacement always yields the empty string. apply only delegates, so the
 * value function is evaluated on every call and its exceptions pass straight through.
 */
package cz.solmetro.amber.ui.text;

import cz.solmetro.amber.Function;

/**
 * Text of an entity, or "" when the tested value of the entity is null, e.g. the name of an
 * optional category.
 */
public final class EmptyIfNull<ENTITY> implements Function<ENTITY, String> {

    private final Function<ENTITY, String> origin;

    public EmptyIfNull(Function<ENTITY, ?> value, Function<ENTITY, String> text) {
        this.origin = new NullReplacement<>(value, text, entity -> "");
    }

    @Override
    public String apply(ENTITY entity) throws Exception {
        return origin.apply(entity);
    }
}

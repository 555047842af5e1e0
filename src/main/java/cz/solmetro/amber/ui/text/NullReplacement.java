/*
 * Builds one Alternative from a null test on the value function and delegates every apply to it.
 * The replacement is chosen when the test holds and the text function otherwise. The null test
 * runs anew on each apply, so nothing about the entity is cached.
 */
package cz.solmetro.amber.ui.text;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.ui.base.controls.text.Alternative;

/**
 * Text of an entity, or the replacement text when the tested value of the entity is null; the
 * text function then is not applied, so it may dereference that value.
 */
public final class NullReplacement<ENTITY> implements Function<ENTITY, String> {

    private final Function<ENTITY, String> origin;

    public NullReplacement(Function<ENTITY, ?> value, Function<ENTITY, String> text, Function<ENTITY, String> replacement) {
        // The replacement goes in the slot used when the null test holds and the text in the other
        // slot. With the two swapped, present values would show the replacement.
        this.origin = new Alternative<>(entity -> value.apply(entity) == null, replacement, text);
    }

    @Override
    public String apply(ENTITY entity) throws Exception {
        return origin.apply(entity);
    }
}

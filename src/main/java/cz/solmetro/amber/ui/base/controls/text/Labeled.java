/*
 * Prefixes an entity's value with a label, in the form "label: value".
 */
package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;

public final class Labeled<ENTITY> implements Function<ENTITY, String> {
    private final Function<ENTITY, String> label;
    private final Function<ENTITY, String> value;

    public Labeled(final Value<Context> context, final int id, final Function<ENTITY, String> value) {
        // The label resource id is turned into a string through the context on each apply, not at
        // construction.
        this(entity -> context.value().getString(id), value);
    }

    public Labeled(final Function<ENTITY, String> label, final Function<ENTITY, String> value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        // Example: the label Price and the value 10 give "Price: 10". A null part prints as "null"
        // through String.format.
        return String.format("%s: %s", this.label.apply(entity), this.value.apply(entity));
    }
}

/*
 * Looks up a string resource whose id is computed per entity. The context can be fixed or supplied
 * lazily.
 */
package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;

public final class ResourceString<ENTITY> implements Function<ENTITY, String> {
    private final Value<Context> context;
    private final Function<ENTITY, Integer> value;

    public ResourceString(final Context context, final Function<ENTITY, Integer> value) {
        // A plain Context is wrapped in a lambda Value, so both constructors share the lazy form.
        this(() -> context, value);
    }

    public ResourceString(final Value<Context> context, final Function<ENTITY, Integer> value) {
        this.context = context;
        this.value = value;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        // The Integer id is unboxed for getString, so a null id throws NullPointerException.
        return this.context.value().getString(this.value.apply(entity));
    }
}

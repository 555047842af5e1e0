/*
 * Formats an entity's integer with the default locale's integer NumberFormat, so digit grouping
 * follows the device locale.
 */
package cz.solmetro.amber.ui.base.controls.text;

import cz.solmetro.amber.Function;

import java.text.NumberFormat;

public class IntAsString<ENTITY> implements Function<ENTITY, String> {
    private final Function<ENTITY, Integer> value;

    public IntAsString(final Function<ENTITY, Integer> value) {
        this.value = value;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        return NumberFormat.getIntegerInstance().format(this.value.apply(entity));
    }
}

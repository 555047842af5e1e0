/*
 * Joins two per-entity strings as "from - to". When one side is empty, it returns the other side
 * instead.
 */
package cz.solmetro.amber.ui.base.controls.text;

import cz.solmetro.amber.Function;

public final class RangeString<ENTITY> implements Function<ENTITY, String> {
    private final Function<ENTITY, String> from;
    private final Function<ENTITY, String> to;

    public RangeString(final Function<ENTITY, String> from, final Function<ENTITY, String> to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        String str = this.from.apply(entity);
        final String toStr = this.to.apply(entity);
        // Example: "A" and "" give "A"; "" and "B" give "B"; both empty give "". A null from
        // string throws at isEmpty.
        if (!str.isEmpty() && !toStr.isEmpty()) {
            str = String.format("%s - %s", str, toStr);
        } else if (str.isEmpty()) {
            str = toStr;
        }

        return str;
    }
}

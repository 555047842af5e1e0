/*
 * A Text that falls back to a substitution text when the origin throws.
 */
package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;

public final class Controlled implements Text {

    private final Text origin;
    private final Text substitution;

    public Controlled(Text origin, String substitution) {
        this(origin, new TextOf(substitution));
    }

    public Controlled(Text origin, Text substitution) {
        this.origin = origin;
        this.substitution = substitution;
    }

    @Override
    public String asString() throws Exception {
        // Any Exception from origin triggers the fallback. An exception from substitution itself
        // still propagates.
        try {
            return origin.asString();
        } catch (Exception ex) {
            return substitution.asString();
        }
    }
}

/*
 * Reads the text's asString through a cz.solmetro.amber.value.Cached built around it when
 * constructed.
 */
package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

public final class Cached implements Text {

    private final Value<String> value;

    public Cached(Text text) {
        value = new cz.solmetro.amber.value.Cached<>(text::asString);
    }

    @Override
    public String asString() throws Exception {
        return value.value();
    }
}

/*
 * Adapts a String or a char array to Text through a Value supplier.
 */
package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

public final class TextOf implements Text {

    private final Value<String> origin;

    public TextOf(char... value) {
        // The lambda keeps a reference to the array and builds a new String on each call, so later
        // changes to the array show up in later results.
        this(() -> new String(value));
    }

    public TextOf(String value) {
        this(() -> value);
    }

    private TextOf(Value<String> value) {
        this.origin = value;
    }

    @Override
    public String asString() throws Exception {
        return origin.value();
    }
}

/*
 * Lets a subclass be a Text by forwarding asString to the wrapped Text, passing on any exception
 * it throws.
 */
package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;

/**
 * Base class for named texts; it delegates to the text given to the constructor.
 */
public abstract class TextWrap implements Text {

    private final Text origin;

    public TextWrap(final Text origin) {
        this.origin = origin;
    }

    @Override
    public String asString() throws Exception {
        return this.origin.asString();
    }
}

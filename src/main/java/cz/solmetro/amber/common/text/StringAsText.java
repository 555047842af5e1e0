/*
 * Wraps a fixed String as a Text and returns the same instance on every read.
 */
package cz.solmetro.amber.common.text;

import cz.solmetro.amber.common.Text;

import java.io.IOException;

public final class StringAsText implements Text {
    private final String origin;

    public StringAsText(String origin) {
        this.origin = origin;
    }

    @Override
    public String asString() throws IOException {
        return origin;
    }
}

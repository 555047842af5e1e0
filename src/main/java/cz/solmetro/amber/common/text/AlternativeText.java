/*
 * Falls back to a second Text when the first one yields an empty string.
 */
package cz.solmetro.amber.common.text;

import cz.solmetro.amber.common.Text;

import java.io.IOException;

public final class AlternativeText implements Text {
    private final Text origin;
    private final Text alternative;

    public AlternativeText(final Text origin, final String alternative) {
        this(origin, new StringAsText(alternative));
    }

    public AlternativeText(final Text origin, final Text alternative) {
        this.origin = origin;
        this.alternative = alternative;
    }

    @Override
    public String asString() throws IOException {
        final String text = origin.asString();
        // The alternative is read only when needed. For example, origin "" gives the alternative,
        // while origin " " is not empty and is returned as it is.
        return text.isEmpty() ? alternative.asString() : text;
    }
}

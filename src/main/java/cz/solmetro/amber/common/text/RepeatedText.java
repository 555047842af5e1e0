/*
 * Joins a Text to itself a fixed number of times; for example, "ab" with a count of 3 gives
 * "ababab".
 */
package cz.solmetro.amber.common.text;

import cz.solmetro.amber.common.Text;

import java.io.IOException;

public final class RepeatedText implements Text {
    private final Text origin;
    private final int count;

    public RepeatedText(final String text, final int count) {
        this(new StringAsText(text), count);
    }

    public RepeatedText(final char text, final int count) {
        this(new CharAsText(text), count);
    }

    public RepeatedText(final Text origin, final int count) {
        this.origin = origin;
        this.count = count;
    }

    @Override
    public String asString() throws IOException {
        final StringBuilder sb = new StringBuilder();
        // The origin is read once for each repetition, not once in total. A count of zero or below
        // skips the loop and yields an empty string.
        for (int l = 0; l < count; l++) {
            sb.append(origin.asString());
        }
        return sb.toString();
    }
}

/*
 * Renders a text a given number of times in a row.
 */
package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;

public final class RepeatedText implements Text {

    private final Text origin;
    private final int count;

    public RepeatedText(String origin, int count) {
        this(new TextOf(origin), count);
    }

    public RepeatedText(Text origin, int count) {
        this.origin = origin;
        this.count = count;
    }

    @Override
    public String asString() throws Exception {
        StringBuilder builder = new StringBuilder();
        // The origin is rendered once per repeat. A count of zero or less gives an empty string,
        // and "ab" with count 3 gives "ababab".
        for (int i = 0; i < count; i++) {
            builder.append(origin.asString());
        }
        return builder.toString();
    }
}

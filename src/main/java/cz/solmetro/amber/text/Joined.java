/*
 * Joins the string values of several texts with a separator, leaving out empty values. The
 * separator is itself a Text, and it is rendered again each time it is inserted.
 */
package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.iterable.IterableOf;

public final class Joined implements Text {

    private final Text separator;
    private final Iterable<Text> texts;

    public Joined(String separator, Text... texts) {
        this(separator, new IterableOf(texts));
    }

    public Joined(Text separator, Text... texts) {
        this(separator, new IterableOf(texts));
    }

    public Joined(String separator, Iterable<Text> texts) {
        this(new TextOf(separator), texts);
    }

    public Joined(Text separator, Iterable<Text> texts) {
        this.separator = separator;
        this.texts = texts;
    }

    @Override
    public String asString() throws Exception {
        StringBuilder builder = new StringBuilder();
        // Despite its name, this flag turns true after the first non-empty piece and means that a
        // separator must come before the next piece.
        boolean first = false;
        for (Text text : texts) {
            String content = text.asString();
            // Empty pieces are skipped entirely, so no doubled or leading separators appear. For
            // example, texts "a", "", "b" joined with "," give "a,b".
            if (content.isEmpty() == false) {
                if (first) {
                    builder.append(separator.asString());
                }
                builder.append(content);
                first = true;
            }
        }
        return builder.toString();
    }
}

/*
 * Applies a sequence of regex replacements to a text, one after another. Each replacement is an
 * iterable whose first two texts are the regex and its replacement.
 */
package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.iterable.Mapped;

import java.util.Iterator;

public final class MultiReplaced implements Text {

    private final Text origin;
    private final Iterable<Iterable<Text>> replacements;

    public MultiReplaced(String origin, String[][] replacements) {
        this(new TextOf(origin), replacements);
    }

    public MultiReplaced(Text origin, String[][] replacements) {
        // Mapped turns each row of the array into an iterable of TextOf values.
        this(origin, new Mapped<String[], Iterable<Text>>(r -> new Mapped<String, Text>(TextOf::new, r), replacements));
    }

    public MultiReplaced(Text origin, Iterable<Iterable<Text>> replacements) {
        this.origin = origin;
        this.replacements = replacements;
    }

    @Override
    public String asString() throws Exception {
        String value = origin.asString();
        // The pairs are applied in order, each to the previous result, so later patterns see
        // earlier replacements. For example, "a-b" with {{"-","+"},{"\\+","="}} becomes "a+b" and
        // then "a=b". Elements after the first two in a pair are ignored.
        for (Iterable<Text> iterable : replacements) {
            Iterator<Text> iterator = iterable.iterator();
            value = value.replaceAll(iterator.next().asString(), iterator.next().asString());
        }
        return value;
    }
}

/*
 * Swaps a text for a replacement when the whole text equals a listed key.
 */
package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;

public final class ChangedText implements Text {

    private final Text origin;
    private final String[][] changes;

    public ChangedText(String origin, String[][] changes) {
        this(new TextOf(origin), changes);
    }

    public ChangedText(Text origin, String[][] changes) {
        this.origin = origin;
        // The clone is shallow, so the inner pair arrays stay shared with the caller.
        this.changes = changes.clone();
    }

    @Override
    public String asString() throws Exception {
        String value = origin.asString();
        for (String[] strings : changes) {
            // The comparison is an exact whole-string match, not a substring match, and the first
            // matching pair wins. For example, changes {{"a","b"},{"a","c"}} turn "a" into "b". A
            // text that matches no key is returned unchanged.
            if (value.equals(strings[0])) {
                value = strings[1];
                break;
            }
        }
        return value;
    }
}

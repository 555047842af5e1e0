/*
 * Exposes any CharSequence as a Text by calling toString at read time, so a mutable sequence is
 * read in its current state.
 */
package cz.solmetro.amber.common.text;

import cz.solmetro.amber.common.Text;

import java.io.IOException;

public final class CharSequenceAsText implements Text {

    private final CharSequence origin;

    public CharSequenceAsText(CharSequence origin) {
        this.origin = origin;
    }

    @Override
    public String asString() throws IOException {
        return origin.toString();
    }
}

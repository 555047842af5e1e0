/*
 * Wraps a single char as a one-character Text; for example, 'x' becomes "x".
 */
package cz.solmetro.amber.common.text;

import cz.solmetro.amber.common.Text;

import java.io.IOException;

public final class CharAsText implements Text {

    private final char origin;

    public CharAsText(char origin) {
        this.origin = origin;
    }

    @Override
    public String asString() throws IOException {
        return String.valueOf(origin);
    }

}

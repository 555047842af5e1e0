/*
 * Declares one accessor that gives an object's text as a String, which may throw IOException.
 */
package cz.solmetro.amber.common;

import java.io.IOException;

public interface Text {
    String asString() throws IOException;
}

/*
 * Declares one accessor that yields an object's content as bytes, which may throw IOException.
 */
package cz.solmetro.amber.common;

import java.io.IOException;

public interface Bytes {
    byte[] asBytes() throws IOException;
}

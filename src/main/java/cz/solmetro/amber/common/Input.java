/*
 * Supplies an InputStream to read from; obtaining the stream may throw IOException.
 */
package cz.solmetro.amber.common;

import java.io.IOException;
import java.io.InputStream;

public interface Input {
    InputStream stream() throws IOException;
}

/*
 * Supplies an OutputStream to write to; obtaining the stream may throw IOException.
 */
package cz.solmetro.amber.common;

import java.io.IOException;
import java.io.OutputStream;

public interface Output {
    OutputStream stream() throws IOException;
}

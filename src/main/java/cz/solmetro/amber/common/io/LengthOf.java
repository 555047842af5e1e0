/*
 * Measures the size of an Input in bytes by reading its whole stream to the end. Nothing is
 * cached, so each value() call opens and drains a fresh stream, which try-with-resources closes.
 */
package cz.solmetro.amber.common.io;

import cz.solmetro.amber.common.Input;
import cz.solmetro.amber.common.Value;

import java.io.InputStream;

public final class LengthOf implements Value<Long> {

    private final Value<Long> value;

    public LengthOf(Input origin) {
        this(origin, 4 * 1024);
    }

    public LengthOf(final Input origin, final int bufferSize) {
        value = () -> {
            try (InputStream stream = origin.stream()) {
                long length = 0;
                byte[] buffer = new byte[bufferSize];
                int readed;
                do {
                    readed = stream.read(buffer);
                    // read returns -1 at end of stream, and that value must not be added. For
                    // example, 10000 bytes read with the 4096 default may arrive as 4096, 4096,
                    // 1808, then -1, for a total of 10000.
                    if (readed > 0)
                        length += readed;
                }
                while (readed >= 0);
                return length;
            }
        };
    }

    @Override
    public Long value() throws Exception {
        return value.value();
    }
}

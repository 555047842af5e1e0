/*
 * Builds a printer command made of a fixed two-byte prefix followed by the bytes of a chosen code
 * format. UTF8 is the only format defined here, and it adds a single byte.
 */
package cz.solmetro.amber.printing.printer.cashino.generator;

import cz.solmetro.amber.common.Bytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class SelectChineseCodeFormat implements Command {

    private final ChineseCodeFormat format;

    public SelectChineseCodeFormat(final ChineseCodeFormat format) {
        this.format = format;
    }

    @Override
    public byte[] asBytes() throws IOException {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The prefix is written first and the format's bytes after it, so the order of these two
        // writes is the command's layout.
        stream.write(new byte[] { 0x1B, 0x39 });
        stream.write(format.asBytes());
        return stream.toByteArray();
    }

    interface ChineseCodeFormat extends Bytes {
    }

    final static class UTF8 implements ChineseCodeFormat {
        @Override
        public byte[] asBytes() throws IOException {
            return new byte[] { 0x01 };
        }
    }
}

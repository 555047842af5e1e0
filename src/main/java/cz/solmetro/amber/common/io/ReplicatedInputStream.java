/*
 * Tees an input stream: each single-byte or array read goes to the source, and whatever it returns
 * is written to the target before the caller sees it. skip is built on the array read, so skipped
 * bytes take the same path. Reads that return -1 or 0 write nothing. The target therefore holds
 * exactly the bytes that were consumed, in the order they were consumed.
 */
package cz.solmetro.amber.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads from the source and writes every byte read (skipped ones included) to the target, so
 * reading the stream to its end leaves a copy in the target. Closing closes both streams.
 */
public final class ReplicatedInputStream extends InputStream {

    private final InputStream source;
    private final OutputStream target;

    public ReplicatedInputStream(InputStream source, OutputStream target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public int read() throws IOException {
        int value = source.read();
        if (value >= 0) {
            target.write(value);
        }
        return value;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int readed = source.read(buffer, offset, length);
        // Only a positive count is copied, so end of stream (-1) and a zero-length request (0)
        // leave the target untouched.
        if (readed > 0) {
            target.write(buffer, offset, readed);
        }
        return readed;
    }

    /**
     * Skipped bytes are read through, so they are copied as well.
     */
    @Override
    public long skip(long count) throws IOException {
        // The buffer is capped at 4096 bytes, and a negative count gives an empty buffer whose
        // loop never runs. For example, skip(-5) returns 0 without reading, and skip(10000) reads
        // 4096, 4096 and then 1808 bytes.
        byte[] buffer = new byte[(int) Math.min(Math.max(count, 0), 4096)];
        long skipped = 0;
        while (skipped < count) {
            int readed = read(buffer, 0, (int) Math.min(buffer.length, count - skipped));
            // End of stream stops the loop early, so the result can be smaller than count.
            if (readed < 0) {
                break;
            }
            skipped += readed;
        }
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void close() throws IOException {
        // The finally block closes the target even when closing the source throws; an exception
        // from the target then replaces the one from the source.
        try {
            source.close();
        } finally {
            target.close();
        }
    }
}

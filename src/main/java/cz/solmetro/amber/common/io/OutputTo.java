/*
 * Opens a FileOutputStream for a file on each stream() call and can first create missing parent
 * directories. The single-argument constructor turns that directory creation on.
 */
package cz.solmetro.amber.common.io;

import cz.solmetro.amber.common.Output;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output for the file
 */
public final class OutputTo implements Output{
    private final Output origin;

    public OutputTo(File file) {
        this(file, true);
    }

    public OutputTo(final File file, final boolean mkdirs) {
        this(() -> {
            // A file without a parent path has no directories to create
            final File parent = file.getParentFile();
            // Directories are created when the stream is requested, not at construction. A failed
            // mkdirs is reported as an IOException before FileOutputStream is tried.
            if (mkdirs && parent != null && !parent.exists()) {
                if (!parent.mkdirs())
                    throw new IOException("Failed to create dirs " + file);
            }
            // Opened without append mode, so an existing file is truncated.
            return new FileOutputStream(file);
        });
    }

    public OutputTo(Output origin) {
        this.origin = origin;
    }


    @Override
    public OutputStream stream() throws IOException {
        return origin.stream();
    }
}

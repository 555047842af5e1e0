/*
 * Adapts a File, or another Input, to the Input interface by passing stream() on to a supplier.
 */
package cz.solmetro.amber.common.io;

import cz.solmetro.amber.common.Input;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class InputOf implements Input {
    private final Input origin;

    public InputOf(final File file) {
        // A new FileInputStream is opened on every stream() call, so a missing file shows up as an
        // IOException only then.
        this(() -> new FileInputStream(file));
    }

    public InputOf(Input origin) {
        this.origin = origin;
    }

    @Override
    public InputStream stream() throws IOException {
        return origin.stream();
    }
}

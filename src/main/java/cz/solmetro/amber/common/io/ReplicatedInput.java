/*
 * Builds an Input whose stream hands a newly opened source stream and a newly opened target stream
 * to ReplicatedInputStream. The File constructors wrap paths in InputOf and OutputTo.
 */
package cz.solmetro.amber.common.io;

import cz.solmetro.amber.common.Input;
import cz.solmetro.amber.common.Output;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class ReplicatedInput implements Input {

    private final Input source;
    private final Output target;

    public ReplicatedInput(File source, File target) {
        this(new InputOf(source), new OutputTo(target));
    }

    public ReplicatedInput(File source, Output target) {
        this(new InputOf(source), target);
    }

    public ReplicatedInput(Input source, File target) {
        this(source, new OutputTo(target));
    }

    public ReplicatedInput(Input source, Output target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public InputStream stream() throws IOException {
        // Both streams are opened anew on every call, source first and then target. With a File
        // target, each call truncates the file and may create its parent directories.
        return new ReplicatedInputStream(source.stream(), target.stream());
    }
}

/*
 * Binds the stacktraces folder under internal files as the DirectoryRepository target; the folder
 * is recreated on the next access if removed, and deleteAll empties it without removing it.
 */
package cz.solmetro.amber.io;

import android.content.Context;

import cz.solmetro.amber.Value;

import java.io.File;

/**
 * Internal folder "stacktraces" with the crash reports and failed upload payloads waiting to be
 * sent to the server.
 */
public final class StacktraceRepository extends ArticleRepositoryWrap {

    public StacktraceRepository(final Value<? extends Context> context) {
        super(new DirectoryRepository(context, () -> new File(context.value().getFilesDir(), "stacktraces")));
    }
}

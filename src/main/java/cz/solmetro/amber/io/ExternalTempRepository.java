/*
 * Resolves the cache folder on every access, preferring the external cache and falling back to the
 * internal one, and leaves all file work to DirectoryRepository.
 */
package cz.solmetro.amber.io;

import android.content.Context;

import cz.solmetro.amber.Value;

import java.io.File;

/**
 * The app's cache folder on the external storage, or the internal cache directory when no external
 * storage is mounted. The system may delete its files when space runs low.
 */
public final class ExternalTempRepository extends ArticleRepositoryWrap {

    public ExternalTempRepository(final Value<? extends Context> context) {
        super(new DirectoryRepository(context, () -> {
            final File external = context.value().getExternalCacheDir();
            // A null external cache means it is unavailable; the choice is made per call, so files
            // may end up in either place over time.
            return external != null ? external : context.value().getCacheDir();
        }));
    }
}

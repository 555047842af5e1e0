/*
 * Fixes the blobs folder under the app's internal files directory as the DirectoryRepository
 * target. The File is built on each access, and DirectoryRepository creates the folder when it is
 * missing.
 */
package cz.solmetro.amber.io;

import android.content.Context;

import cz.solmetro.amber.Value;

import java.io.File;

/**
 * Internal folder "blobs" with the content of the Blob entities, each file named by the blob's
 * unique name.
 */
public final class BlobRepository extends ArticleRepositoryWrap {

    public BlobRepository(final Value<? extends Context> context) {
        super(new DirectoryRepository(context, () -> new File(context.value().getFilesDir(), "blobs")));
    }
}

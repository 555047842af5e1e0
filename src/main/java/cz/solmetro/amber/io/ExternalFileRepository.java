/*
 * Chooses the directory each time it is needed: the external files folder for the given name when
 * the system provides one, otherwise a folder of that name under internal files.
 */
package cz.solmetro.amber.io;

import android.content.Context;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

import java.io.File;

/**
 * Folder of the app's files on the external storage (Android/data/<package>/files/<folder>), or in
 * the internal files directory when no external storage is mounted.
 */
public final class ExternalFileRepository extends ArticleRepositoryWrap {

    public ExternalFileRepository(final Value<? extends Context> context, final Text folder) {
        super(new DirectoryRepository(context, () -> {
            final File external = context.value().getExternalFilesDir(folder.asString());
            // The folder text is asked again for the fallback path, so one resolution may read it
            // twice.
            return external != null ? external : new File(context.value().getFilesDir(), folder.asString());
        }));
    }
}

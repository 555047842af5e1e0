/*
 * Maps each repository call to a File inside one directory: file() checks the name and joins it to
 * directory(), which resolves the directory value anew and creates it if absent. save writes to a
 * sibling name.part and renames it to the target only after the stream is fully copied, so readers
 * never see a half-written file, and articles() hides these partial files. Uris are built for the
 * same checked File.
 */
package cz.solmetro.amber.io;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.common.io.InputOf;
import cz.solmetro.amber.common.io.OutputTo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Repository over one directory of the device, created when first needed. Names are plain file
 * names; a name with a path separator, "." or ".." is refused. Uris come from the app's
 * FileProvider (authority "<package name>.fileprovider"), whose paths must cover the directory.
 */
final class DirectoryRepository implements ArticleRepository {

    /**
     * Suffix of the file being written; it is renamed to the real name only when complete.
     */
    private static final String PARTIAL = ".part";

    private final Value<? extends Context> context;
    /**
     * Asked again on every call, so the external repositories can fall back to internal storage
     * whenever the external one is unavailable.
     */
    private final Value<File> directory;

    DirectoryRepository(final Value<? extends Context> context, final Value<File> directory) {
        this.context = context;
        this.directory = directory;
    }

    @Override
    public Article[] articles() throws Exception {
        // listFiles gives null when the directory cannot be read; the result is then an empty
        // array.
        final File[] files = directory().listFiles();
        final List<Article> result = new ArrayList<>();
        if (files != null) {
            // File sorts by path, which here means by name, since all files share one parent.
            Arrays.sort(files);
            for (final File file : files) {
                // Subfolders and unfinished .part files are skipped; each article keeps this
                // repository, so its calls come back here.
                if (file.isFile() && !file.getName().endsWith(PARTIAL)) {
                    result.add(new StandardArticle(this, file.getName()));
                }
            }
        }
        return result.toArray(new Article[0]);
    }

    @Override
    public boolean exists(final String name) throws Exception {
        return file(name).isFile();
    }

    @Override
    public InputStream get(final String name) throws Exception {
        return new InputOf(file(name)).stream();
    }

    @Override
    public void save(final InputStream content, final String name) throws Exception {
        final File target = file(name);
        // The partial file sits next to the target, so renameTo stays within one directory.
        final File partial = new File(target.getParentFile(), target.getName() + PARTIAL);
        // Both streams close on exit; the caller's stream is closed even when writing fails, as
        // the contract requires.
        try (InputStream input = content; OutputStream output = new OutputTo(partial).stream()) {
            final byte[] buffer = new byte[8 * 1024];
            int readed;
            while ((readed = input.read(buffer)) != -1) {
                output.write(buffer, 0, readed);
            }
        } catch (Exception e) {
            // Drops the half-written copy and rethrows the original error, leaving any older
            // target untouched.
            partial.delete();
            throw e;
        }
        // The old file is removed first; from here until the rename succeeds the name has no file,
        // so exists() gives false in that window.
        if (target.exists() && !target.delete()) {
            partial.delete();
            throw new IOException("Cannot replace " + target);
        }
        // On failure the partial copy is removed, so no .part files pile up in the folder.
        if (!partial.renameTo(target)) {
            partial.delete();
            throw new IOException("Cannot write " + target);
        }
    }

    @Override
    public void delete(final String name) throws Exception {
        final File file = file(name);
        // A missing file is not an error; only a failed delete of an existing file throws.
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    @Override
    public void deleteAll() throws Exception {
        // Unlike articles(), this also removes subfolders and .part files, but it leaves the
        // directory itself.
        final File[] files = directory().listFiles();
        if (files != null) {
            for (final File file : files) {
                deleteTree(file);
            }
        }
    }

    @Override
    public Uri uri(final String name) throws Exception {
        final Context ctx = this.context.value();
        return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file(name));
    }

    private File file(final String name) throws Exception {
        // Rejecting separators, "." and ".." keeps every name a direct child of the directory; for
        // example "a/b.txt" or ".." throws FileNotFoundException, the same type callers see for
        // missing files.
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            throw new FileNotFoundException("Invalid file name: " + name);
        }
        return new File(directory(), name);
    }

    private File directory() throws Exception {
        final File dir = this.directory.value();
        // mkdirs gives false both on failure and when another thread created the folder first, so
        // the second isDirectory check tells these cases apart.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Cannot create directory " + dir);
        }
        return dir;
    }

    private static void deleteTree(final File file) throws IOException {
        // listFiles gives null for a plain file, which ends the recursion; children are deleted
        // first, so each folder is empty when its own delete runs.
        final File[] children = file.listFiles();
        if (children != null) {
            for (final File child : children) {
                deleteTree(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }
}

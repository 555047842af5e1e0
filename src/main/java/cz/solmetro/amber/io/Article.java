/*
 * Defines the operations every stored file offers. Implementations such as StandardArticle turn
 * each one into a call on an ArticleRepository with their name, so an Article holds no content of
 * its own.
 */
package cz.solmetro.amber.io;

import android.net.Uri;

import java.io.InputStream;

/**
 * A named file kept by the app (a blob, a temporary file, a log...).
 */
public interface Article {

    /**
     * File name, without any directory.
     */
    String name() throws Exception;

    /**
     * True only when a regular file of that name is present; in DirectoryRepository a directory of
     * the same name gives false.
     */
    boolean exists() throws Exception;

    /**
     * Opens the content for reading; the caller closes the stream. A missing file throws.
     */
    InputStream get() throws Exception;

    /**
     * Replaces the content by everything read from the stream, and closes the stream.
     */
    void save(InputStream content) throws Exception;

    /**
     * Removes the file; nothing happens when it does not exist.
     */
    void delete() throws Exception;

    /**
     * content:// uri that other apps can be granted to read or write (through the app's
     * FileProvider).
     */
    Uri uri() throws Exception;
}

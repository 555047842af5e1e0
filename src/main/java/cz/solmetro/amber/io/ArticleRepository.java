/*
 * Contract for a folder of named files; Article objects address it by passing their name to each
 * method. DirectoryRepository implements it over a device directory, and the named repositories
 * wrap that.
 */
package cz.solmetro.amber.io;

import android.net.Uri;

import java.io.InputStream;

/**
 * A folder of articles, addressed by file name.
 */
public interface ArticleRepository {

    /**
     * Articles of all files in the folder, ordered by name.
     */
    Article[] articles() throws Exception;

    boolean exists(String name) throws Exception;

    /**
     * The caller owns and closes the returned stream, as with Article.get.
     */
    InputStream get(String name) throws Exception;

    /**
     * Writes the content under the name, replacing an older file, and closes the stream. The file
     * appears only when the whole content has been written.
     */
    void save(InputStream content, String name) throws Exception;

    void delete(String name) throws Exception;

    /**
     * Removes every file of the folder.
     */
    void deleteAll() throws Exception;

    Uri uri(String name) throws Exception;
}

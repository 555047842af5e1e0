/*
 * Joins an ArticleRepository with a name source: every operation first evaluates name() and then
 * calls the repository method with the same purpose. The article therefore holds no file handle
 * and always follows the repository's rules for names and saving.
 */
package cz.solmetro.amber.io;

import android.net.Uri;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.text.TextOf;

import java.io.InputStream;

/**
 * Article stored under a name in a repository; the name is read on every call.
 */
public final class StandardArticle implements Article {

    private final ArticleRepository repository;
    /**
     * A Text rather than a String, so callers such as BlobArticle can compute the name from
     * current data; a failure of the Text comes out of every operation.
     */
    private final Text name;

    public StandardArticle(final ArticleRepository repository, final String name) {
        this(repository, new TextOf(name));
    }

    public StandardArticle(final ArticleRepository repository, final Text name) {
        this.repository = repository;
        this.name = name;
    }

    @Override
    public String name() throws Exception {
        return this.name.asString();
    }

    @Override
    public boolean exists() throws Exception {
        return this.repository.exists(name());
    }

    @Override
    public InputStream get() throws Exception {
        return this.repository.get(name());
    }

    @Override
    public void save(final InputStream content) throws Exception {
        this.repository.save(content, name());
    }

    @Override
    public void delete() throws Exception {
        this.repository.delete(name());
    }

    @Override
    public Uri uri() throws Exception {
        return this.repository.uri(name());
    }

    @Override
    public String toString() {
        // toString cannot throw, so a failing name source falls back to the default Object text.
        try {
            return name();
        } catch (Exception e) {
            return super.toString();
        }
    }
}

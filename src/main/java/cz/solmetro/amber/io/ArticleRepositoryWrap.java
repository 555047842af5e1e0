/*
 * Lets a subclass name one particular folder by passing a configured repository to super and
 * inheriting plain forwarding of every method. BlobRepository, StacktraceRepository and the two
 * external repositories all use it only to fix which directory a DirectoryRepository works on.
 */
package cz.solmetro.amber.io;

import android.net.Uri;

import java.io.InputStream;

/**
 * Base class for named repositories; it delegates to the repository given to the constructor.
 */
public abstract class ArticleRepositoryWrap implements ArticleRepository {

    /**
     * The only state, set once, so a subclass cannot swap the folder after construction and every
     * call reaches the same underlying repository.
     */
    private final ArticleRepository origin;

    public ArticleRepositoryWrap(final ArticleRepository origin) {
        this.origin = origin;
    }

    @Override
    public Article[] articles() throws Exception {
        return this.origin.articles();
    }

    @Override
    public boolean exists(final String name) throws Exception {
        return this.origin.exists(name);
    }

    @Override
    public InputStream get(final String name) throws Exception {
        return this.origin.get(name);
    }

    @Override
    public void save(final InputStream content, final String name) throws Exception {
        this.origin.save(content, name);
    }

    @Override
    public void delete(final String name) throws Exception {
        this.origin.delete(name);
    }

    @Override
    public void deleteAll() throws Exception {
        this.origin.deleteAll();
    }

    @Override
    public Uri uri(final String name) throws Exception {
        return this.origin.uri(name);
    }
}

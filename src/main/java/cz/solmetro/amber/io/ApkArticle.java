/*
 * Points a fixed file name in the external temporary repository at the update package and forwards
 * every Article call to a StandardArticle over it. Reading, saving, deleting and sharing the
 * package therefore all go through that repository's name checks and its save via a partial file.
 */
package cz.solmetro.amber.io;

import android.content.Context;
import android.net.Uri;

import cz.solmetro.amber.Value;

import java.io.InputStream;

/**
 * Installation package of a new app version, downloaded from the server into the temporary folder
 * as "update.apk".
 */
public final class ApkArticle implements Article {

    private final Article origin;

    public ApkArticle(final Value<? extends Context> context) {
        // The repository is built once here but resolves its folder on every call, so when the
        // external cache is missing the internal cache is used at that moment.
        this.origin = new StandardArticle(new ExternalTempRepository(context), "update.apk");
    }

    @Override
    public String name() throws Exception {
        return this.origin.name();
    }

    @Override
    public boolean exists() throws Exception {
        return this.origin.exists();
    }

    @Override
    public InputStream get() throws Exception {
        return this.origin.get();
    }

    @Override
    public void save(final InputStream content) throws Exception {
        this.origin.save(content);
    }

    @Override
    public void delete() throws Exception {
        this.origin.delete();
    }

    @Override
    public Uri uri() throws Exception {
        return this.origin.uri();
    }
}

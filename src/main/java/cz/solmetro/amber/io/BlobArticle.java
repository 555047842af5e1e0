/*
 * Resolves a blob's file name lazily and hands it to a StandardArticle over the BlobRepository, so
 * every call first computes the name and then forwards. The constructors narrow step by step: an
 * id becomes a loader of the Blob entity, the entity becomes a Text that reads its unique name,
 * and a plain string is wrapped as a Text.
 */
package cz.solmetro.amber.io;

import android.content.Context;
import android.net.Uri;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.text.TextOf;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Stored content of a blob: the file named by the blob's unique name in the BlobRepository. The
 * blob (or its name) is read on every call.
 */
public final class BlobArticle implements Article {

    private final Article origin;

    public BlobArticle(final Value<? extends Context> context, final String uniqueName) {
        this(context, new TextOf(uniqueName));
    }

    public BlobArticle(final Value<? extends Context> context, final Text uniqueName) {
        this.origin = new StandardArticle(new BlobRepository(context), uniqueName);
    }

    public BlobArticle(final Value<? extends Context> context, final Value<Blob> blob) {
        // The cast picks the Text constructor for the lambda, which would otherwise fit several
        // overloads; the lambda runs on each call, not here.
        this(context, (Text) () -> {
            final Blob loaded = blob.value();
            // A missing blob surfaces as FileNotFoundException from every method, exists()
            // included, rather than as false.
            if (loaded == null) {
                throw new FileNotFoundException("Blob does not exist");
            }
            return loaded.getUniqueName();
        });
    }

    /**
     * The blob is loaded by id from the current tenant's database.
     */
    public BlobArticle(final Value<? extends Context> context, final UUID blobId) {
        // The lookup runs on every call, so an article built before the entity is saved works once
        // it can be loaded; while load gives null, calls throw FileNotFoundException.
        this(context, (Value<Blob>) () -> Application.getInstance().getDao(Blob.class).load(blobId));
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

    @Override
    public String toString() {
        // Shows the resolved name, or the default object text when resolving fails, through
        // StandardArticle.toString.
        return this.origin.toString();
    }
}

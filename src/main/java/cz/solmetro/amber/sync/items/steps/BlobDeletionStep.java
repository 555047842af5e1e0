/*
 * Removes a synchronized blob's local file for one tenant and then marks the blob record as
 * discarded. In test mode it does nothing. File removal and the state change are kept separate, so
 * a file that cannot be deleted still leads to the record being discarded. Neither failure leaves
 * executeForTenant; both are logged instead.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.Article;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.ToStringHelper;

public class BlobDeletionStep extends TenantBaseStep {
    private final Blob blob;

    public BlobDeletionStep(final SyncBlock parent, final ITenant tenant, final Blob file) {
        super(parent, tenant);
        blob = file;
    }

    @Override
    public String getName(final Context context) {
        return blob.getOriginalName();
    }

    @Override
    protected void executeForTenant() throws Exception {
        if (getSyncManager().isInTestMode()) {
            return;
        }

        try {
            // Order matters: deleteFile catches its own errors and logs a warning, so discardBlob
            // still runs when the file cannot be removed. Only a failure while saving the record
            // reaches the catch below.
            deleteFile();
            discardBlob();
        } catch (final Exception e) {
            LogMessage.logException("Synchronization", String.format("FileDeletionStep.executeForTenant: cannot delete blob (id=%s)", blob.getId()), e);
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .add("Tenant", getTenant())
                .add("Blob", blob)
                .toString();
    }

    private void deleteFile() {
        try {
            final Article article = new BlobArticle(this::getContext, (Value<Blob>) () -> blob);
            // A file that is already missing is not an error, because the record is discarded
            // either way.
            if (article.exists()) {
                article.delete();
            }

        } catch (final Exception e) {
            LogMessage.logWarning("Synchronization", String.format("FileDeletionStep.deleteFile: cannot delete blob (id=%s), exception=%s", blob.getId(), e.getMessage()));
        }
    }

    private void discardBlob() {
        blob.setSyncState(Blob.SyncState.Discarded);
        getDao(Blob.class).save(blob, getTenant());
    }
}

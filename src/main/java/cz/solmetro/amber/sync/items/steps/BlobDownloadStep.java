/*
 * Downloads one blob's file from the server for a tenant and records the blob as Downloaded. If a
 * file is already on storage, CoreConfig.reuseExistingFilesOnStorage decides between keeping it
 * without any download and deleting it before fetching a fresh copy. Fatal sync errors and user
 * cancellation are passed up to stop the synchronization. Any other failure is only logged, so the
 * blob keeps its previous state and later steps still run.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.CoreConfig;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.Article;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.sync.exceptions.SyncFatalException;
import cz.solmetro.amber.sync.exceptions.UserCancellationException;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.ToStringHelper;

public class BlobDownloadStep extends TenantBaseStep {
    private Blob _blob;

    public BlobDownloadStep(final SyncBlock parent, final ITenant tenant, final Blob blob) {
        super(parent, tenant);
        _blob = blob;
    }

    @Override
    public String getName(final Context context) {
        return _blob.getOriginalName();
    }

    @Override
    protected void executeForTenant() throws Exception {
        try {
            final Article article = new BlobArticle(this::getContext, (Value<Blob>) () -> _blob);
            if (article.exists()) {
                if (CoreConfig.reuseExistingFilesOnStorage) {
                    saveBlobAsDownloaded();
                    return;
                }
                // The old copy is removed before downloading, so the blob ends up with only the
                // freshly fetched file.
                article.delete();
            }
            downloadBlob();
            // Reached only after downloadBlob returned without throwing, so a failed transfer
            // never marks the blob Downloaded.
            saveBlobAsDownloaded();
        } catch (final SyncFatalException | UserCancellationException e) {
            throw e;

        } catch (final Exception e) {
            LogMessage.logException("FileDownloadStep.execute: ", e);
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .add("Tenant", getTenant())
                .add("Blob", _blob)
                .toString();
    }

    private void downloadBlob() throws Exception {
        getServerService().downloadBlob(getSyncManager().getSessionId(getTenant()), getTenant(), _blob.getId(), _blob.getUniqueName(), this);
    }

    private void saveBlobAsDownloaded() {
        _blob.setSyncState(Blob.SyncState.Downloaded);
        getDao(Blob.class).save(_blob, getTenant());
    }
}

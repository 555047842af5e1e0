/*
 * Sends one blob's local file to the server for a tenant and then saves the blob with sync state
 * Downloaded. Nothing happens in test mode. Every failure, including an absent file, is caught and
 * logged rather than thrown. The step therefore always completes, and the blob keeps its old state
 * when the upload does not succeed.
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

import java.io.FileNotFoundException;

public class BlobUploadStep extends TenantBaseStep {
    private Blob _blob;

    public BlobUploadStep(final SyncBlock parent, final ITenant tenant, final Blob blob) {
        super(parent, tenant);
        _blob = blob;
    }

    @Override
    public String getName(final Context context) {
        return _blob.getOriginalName();
    }

    @Override
    protected void executeForTenant() throws Exception {
        if (getSyncManager().isInTestMode()) {
            return;
        }

        try {
            final Article article = new BlobArticle(this::getContext, (Value<Blob>) () -> _blob);

            if (article.exists()) {
                getServerService().uploadBlobFile(getSyncManager().getSessionId(getTenant()), getTenant(), _blob.getId(), article, this);

                // Reached only when uploadBlobFile returned normally, so the state change follows
                // a finished upload.
                saveBlobAsdownloaded();

            } else {
                final String s = String.format("FileUploadStep: file '%s' does not exist.", _blob.getUniqueName());
                // This exception is caught by the handler just below, so a missing file produces a
                // log entry naming the unique file name rather than an aborted sync.
                throw new FileNotFoundException(s);
            }
        } catch (final Exception e) {
            LogMessage.logException("FileUploadStep.execute: error trying to send blob", e);
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .add("Tenant", getTenant())
                .add("Blob", _blob)
                .toString();
    }

    private void saveBlobAsdownloaded() {
        _blob.setSyncState(Blob.SyncState.Downloaded);
        getDao(Blob.class).save(_blob, getTenant());
    }
}

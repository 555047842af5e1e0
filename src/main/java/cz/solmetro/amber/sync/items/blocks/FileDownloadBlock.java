/*
 * Registers a download step for each active tenant blob whose content exists but has not been
 * downloaded, then runs them, treating a user cancellation as a normal end of the block.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.sync.exceptions.UserCancellationException;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.BlobDownloadStep;

import java.util.List;

public class FileDownloadBlock extends TenantBaseBlock {

    public FileDownloadBlock(SyncGroup group, ITenant tenant) {
        super(group, tenant);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.download_files);
    }

    @Override
    public void prepareForTenant() throws Exception {
        // prepareInternal runs through prepareSafe, which also receives the generic sync error
        // text.
        prepareSafe(new Runnable() {
            @Override
            public void run() {
                prepareInternal();
            }

        }, getContext().getString(R.string.sync_error));
    }

    @Override
    public void execute() throws Exception {
        // A UserCancellationException that ends the superclass run is swallowed, and the
        // cancellation request is reset so it does not carry into later work; execute then returns
        // normally.
        try {
            super.execute();
        } catch (UserCancellationException e) {
            getSyncManager().resetCancellationRequest();
        }
    }

    private void prepareInternal() {
        // In test mode nothing is queried and no steps are registered.
        if (!getSyncManager().isInTestMode()) {
            BlobFilter blobFilter = new BlobFilter();
            blobFilter.state = EntityState.Active;
            blobFilter.syncState = Blob.SyncState.NotDownloaded;
            blobFilter.contentState = Blob.BlobContentState.Exist;
            List<Blob> blobs = getDao(Blob.class).getByFilter(blobFilter, getTenant());
            for (Blob blob : blobs) {
                registerStep(new BlobDownloadStep(this, getTenant(), blob), 1);
            }
        }
    }
}

/*
 * Registers an upload step for each active tenant blob that is new or needs an upload and whose
 * canUpload check passes. All steps are built first and then registered inside prepareSafe.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.BlobUploadStep;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUploadBlock extends TenantBaseBlock {

    public FileUploadBlock(SyncGroup group, ITenant tenant) {
        super(group, tenant);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.upload_files);
    }

    @Override
    protected void prepareForTenant() throws Exception {

        prepareSafe(new Runnable() {
            @Override
            public void run() {
                List<BlobUploadStep> blobUploadItems = getFileUploadSteps();

                for (final BlobUploadStep blobUploadItem : blobUploadItems) {
                    registerStep(blobUploadItem, 1);
                }
            }
        }, getContext().getString(R.string.sync_error));

    }

    /**
     * Called from a Runnable, which cannot throw checked exceptions, so an SQLException from
     * canUpload is rethrown as a RuntimeException. That stops the list build, so none of this
     * call's steps are registered.
     */
    private List<BlobUploadStep> getFileUploadSteps() {
        BlobFilter blobFilter = new BlobFilter();
        blobFilter.state = EntityState.Active;
        blobFilter.syncStates = Arrays.asList(Blob.SyncState.New, Blob.SyncState.NeedsUpload);
        List<Blob> blobs = getDao(Blob.class).getByFilter(blobFilter, getTenant());

        List<BlobUploadStep> blobUploadSteps = new ArrayList<BlobUploadStep>();

        for (Blob blob : blobs) {
            try {
                // Blobs for which canUpload returns false get no step.
                if (blob.canUpload()) {
                    blobUploadSteps.add(new BlobUploadStep(this, getTenant(), blob));
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return blobUploadSteps;
    }

}

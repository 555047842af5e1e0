/*
 * Plugs the SFA block layout into the amber SyncService. Each of the four block getters the engine
 * calls delegates to a public static factory. The factories take the SyncManager as a parameter,
 * so a runner with its own manager can build the same blocks. The master tenant gets
 * MasterUploadSync for upload and MasterSync for download, both bound to the manager's main
 * tenant. Other tenants get UploadSync or UploadLocationSync, depending on the manager's current
 * mode, and always DownloadSync.
 */
package cz.solmetro.sfa.sync;

import android.content.Context;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobRelation;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.SyncService;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.amber.sync.items.blocks.MasterSync;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.items.blocks.TenantBaseBlock;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.EntityUploadStep;
import cz.solmetro.amber.sync.items.steps.SendUploadStep;
import cz.solmetro.sfa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The SFA sync service: runs the amber sync engine with the SFA upload and download blocks. The
 * UploadLocations mode sends only the location tracking data (UploadLocationSync); every other
 * mode with an upload phase sends all local changes (UploadSync). Downloads use DownloadSync.
 */
public class SfaDemoSyncService extends SyncService {

    /**
     * Starts a run in the given mode; with ignoreCheck false nothing starts while a run is going.
     */
    public static void startSyncService(Context context, SynchronizationMode mode, boolean ignoreCheck) {
        // Passes this subclass to the base starter, so the SFA block getters below are the ones
        // tied to the run.
        SyncService.startSyncService(SfaDemoSyncService.class, context, mode, ignoreCheck);
    }

    @Override
    public SyncBlock getMasterUploadSyncBlock(SyncGroup syncGroup) {
        return createMasterUploadBlock(getSyncManager(), syncGroup);
    }

    @Override
    public SyncBlock getMasterDownloadSyncBlock(SyncGroup syncGroup) {
        return createMasterDownloadBlock(getSyncManager(), syncGroup);
    }

    @Override
    public SyncBlock getUploadSyncBlock(SyncGroup syncGroup, ITenant tenant) {
        return createUploadBlock(getSyncManager(), syncGroup, tenant);
    }

    @Override
    public SyncBlock getDownloadSyncBlock(SynchronizationMode syncMode, SyncGroup syncGroup, ITenant tenant) {
        // The mode argument is not used: downloads build the same DownloadSync block in every
        // mode.
        return createDownloadBlock(syncGroup, tenant);
    }

    /* Shared with the load test runner, which drives its own SyncManager. */

    public static SyncBlock createMasterUploadBlock(SyncManager syncManager, SyncGroup syncGroup) {
        return new MasterUploadSync(syncGroup, syncManager.getMainTenant());
    }

    public static SyncBlock createMasterDownloadBlock(SyncManager syncManager, SyncGroup syncGroup) {
        return new MasterSync(syncGroup, syncManager.getMainTenant());
    }

    public static SyncBlock createUploadBlock(SyncManager syncManager, SyncGroup syncGroup, ITenant tenant) {
        // The mode is read from the manager when the block is built; UploadLocations gives
        // UploadLocationSync, and any other mode that reaches this point gives UploadSync.
        if (syncManager.getMode() == SynchronizationMode.UploadLocations)
            return new UploadLocationSync(syncGroup, tenant);

        return new UploadSync(syncGroup, tenant);
    }

    public static SyncBlock createDownloadBlock(SyncGroup syncGroup, ITenant tenant) {
        return new DownloadSync(syncGroup, tenant);
    }

    /**
     * Uploads what the master tenant's database holds of its own: the attachments (MasterSync
     * downloads the blobs into it).
     */
    private static class MasterUploadSync extends TenantBaseBlock {

        MasterUploadSync(SyncGroup syncGroup, ITenant tenant) {
            super(syncGroup, tenant);

            Context context = getContext();
            // The same list instance goes to all three steps, so the upload step registered at
            // order 2 works on the list that the two order-1 entity steps were given.
            List<UploadableEntity> entities = new ArrayList<UploadableEntity>();
            registerStep(new EntityUploadStep<Blob>(this, entities, Blob.class, context.getString(R.string.blobs), tenant), 1);
            // BlobRelation is registered under the same blobs label as Blob, so both steps show
            // one name.
            registerStep(new EntityUploadStep<BlobRelation>(this, entities, BlobRelation.class, context.getString(R.string.blobs), tenant), 1);
            registerStep(new SendUploadStep(this, entities, tenant), 2);
        }

        @Override
        public String getName(Context context) {
            return context.getString(R.string.sending_data);
        }
    }
}

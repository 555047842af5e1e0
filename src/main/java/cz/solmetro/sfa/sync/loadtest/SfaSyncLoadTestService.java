/*
 * Feeds the amber load-test service with runners that build SFA sync blocks. Each scheduled
 * LoadTestItem gets its own SfaSyncLoadTestRunner. Every block getter of that runner passes the
 * item's syncManager to SfaDemoSyncService's static factories. The blocks therefore follow that
 * manager's mode and main tenant, not those of the running app's service.
 */
package cz.solmetro.sfa.sync.loadtest;

import android.os.Handler;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.loadtest.LoadTestItem;
import cz.solmetro.amber.sync.loadtest.SyncLoadTestRunner;
import cz.solmetro.amber.sync.loadtest.SyncLoadTestService;
import cz.solmetro.sfa.sync.SfaDemoSyncService;

/**
 * Load test of the sync server (LoadTestActivity): every scheduled item runs an SFA sync with the
 * same blocks as SfaDemoSyncService, on its own SyncManager in test mode.
 */
public class SfaSyncLoadTestService extends SyncLoadTestService {

    @Override
    public SyncLoadTestRunner getSyncInstanceRunner(LoadTestItem item, Handler handler) {
        // A new runner is created for each item, with the handler given by the base service.
        return new SfaSyncLoadTestRunner(this, handler, item);
    }

    private static class SfaSyncLoadTestRunner extends SyncLoadTestRunner {

        SfaSyncLoadTestRunner(SfaSyncLoadTestService service, Handler handler, LoadTestItem item) {
            super(service, handler, item);
        }

        @Override
        public SyncBlock getMasterUploadSyncBlock(SyncGroup syncGroup) {
            // The item's manager, not the service's, decides which main tenant the master upload
            // block is bound to.
            return SfaDemoSyncService.createMasterUploadBlock(getItem().syncManager, syncGroup);
        }

        @Override
        public SyncBlock getMasterDownloadSyncBlock(SyncGroup syncGroup) {
            return SfaDemoSyncService.createMasterDownloadBlock(getItem().syncManager, syncGroup);
        }

        @Override
        public SyncBlock getUploadSyncBlock(SyncGroup syncGroup, ITenant tenant) {
            // The upload block is chosen from the item manager's mode, so an item in
            // UploadLocations mode builds only the location upload block.
            return SfaDemoSyncService.createUploadBlock(getItem().syncManager, syncGroup, tenant);
        }

        @Override
        public SyncBlock getDownloadSyncBlock(SynchronizationMode mode, SyncGroup syncGroup, ITenant tenant) {
            // The mode is ignored here, as in the service, so every item downloads through
            // DownloadSync.
            return SfaDemoSyncService.createDownloadBlock(syncGroup, tenant);
        }
    }
}

/*
 * Callback surface that a running synchronization uses to reach its Android context and
 * application, to obtain upload and download blocks for each sync group, at master level or per
 * tenant, and to report progress.
 */
package cz.solmetro.amber.sync;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.items.groups.SyncGroup;

public interface ISyncService {

    Context getContext();

    Application getApp();

    SyncBlock getMasterUploadSyncBlock(SyncGroup syncGroup);

    SyncBlock getMasterDownloadSyncBlock(SyncGroup syncGroup);

    SyncBlock getUploadSyncBlock(SyncGroup syncGroup, ITenant tenant);

    /**
     * The download block also depends on the synchronization mode of the run, which the upload
     * getters do not take.
     */
    SyncBlock getDownloadSyncBlock(SynchronizationMode mode, SyncGroup syncGroup, ITenant tenant);

    void updateProgress();
}

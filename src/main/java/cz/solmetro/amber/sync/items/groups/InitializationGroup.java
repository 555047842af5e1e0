/*
 * Defines the opening step of a synchronisation run as an ordered list of blocks, which the
 * inherited SyncGroup.execute runs in registration order. An initial check and a start block
 * always come first. In a multitenant setup the main tenant's master data is then uploaded and
 * downloaded, its files are refreshed when the mode processes blobs, and per-tenant
 * synchronisation is prepared.
 */
package cz.solmetro.amber.sync.items.groups;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.items.blocks.FileDeletionBlock;
import cz.solmetro.amber.sync.items.blocks.FileDownloadBlock;
import cz.solmetro.amber.sync.items.blocks.InitialCheckBlock;
import cz.solmetro.amber.sync.items.blocks.PrepareTenantSynchronizationBlock;
import cz.solmetro.amber.sync.items.blocks.StartSynchronizationBlock;

/**
 * handledExceptionOnTenant is not overridden here, so a tenant error or a user cancellation in any
 * block is rethrown instead of marking a tenant as failed.
 */
public class InitializationGroup extends SyncGroup {
	/**
	 * Creates a new initialisation step with given parenting synchronisation
	 * manager
	 * 
	 * @param syncManager
	 *            Parenting synchronisation manager
	 */
	public InitializationGroup(SyncManager syncManager) {
		super(syncManager);

		registerBlocks();
	}

	/**
	 * Gets name of the initialisation step.
	 */
	@Override
	public String getName(Context context) {
		return context.getString(R.string.initilization_sync_group_title);
	}

	/**
	 * Registers synchronisation blocks owned by the initialisation step.
	 */
	private void registerBlocks() {
		SyncManager syncManager = getSyncManager();
		registerBlock(new InitialCheckBlock(this)); // 0
		registerBlock(new StartSynchronizationBlock(this));
		if (syncManager.isMultitenant()) {
			ITenant tenant = syncManager.getMainTenant();

			registerBlock(syncManager
					.getMasterUploadSyncBlock(this));
			registerBlock(syncManager
					.getMasterDownloadSyncBlock(this));
			// Deletion is registered before download, so removed files are cleared before new ones
			// are fetched.
			if (syncManager.getMode().hasBlobProcessing()) {
				registerBlock(new FileDeletionBlock(this, tenant));
				registerBlock(new FileDownloadBlock(this, tenant));
			}

			registerBlock(new PrepareTenantSynchronizationBlock(this));
		}
	}
}

package cz.solmetro.amber.sync.items.groups;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.items.blocks.NewVersionBlock;

/**
 * Group with a single block that handles a new application version.
 */
public class NewVersionGroup extends SyncGroup {

	public NewVersionGroup(SyncManager syncManager) {
		super(syncManager);

		registerBlocks();
	}

	/**
	 * Gets name of the new version step.
	 */
	@Override
	public String getName(Context context) {
		return context.getString(R.string.new_version_sync_group_title);
	}

	/**
	 * Registers synchronisation blocks owned by the new version step.
	 */
	private void registerBlocks() {
		// Registered from the constructor, so the group's block list is fixed once construction
		// ends.
		registerBlock(new NewVersionBlock(this)); // 0
	}

}

package cz.solmetro.amber.sync.items.groups;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.items.blocks.SyncSetupBlock;

/**
 * Group with a single block that sets up the synchronisation. Its block list is fixed once
 * construction completes.
 */
public class SyncSetupGroup extends SyncGroup {
    /**
     * Creates a new synchronisation setup step with given parenting synchronisation
     * manager
     *
     * @param syncManager Parenting synchronisation manager
     */
    public SyncSetupGroup(SyncManager syncManager) {
        super(syncManager);

        registerBlocks();
    }

    /**
     * Gets name of the synchronisation setup step.
     */
    @Override
    public String getName(Context context) {
        return context.getString(R.string.synchronization_setup);
    }

    /**
     * Registers synchronisation blocks owned by the synchronisation setup step.
     */
    private void registerBlocks() {
        // The only block, so it forms the whole progress weight of this group.
        registerBlock(new SyncSetupBlock(this)); // 0
    }
}

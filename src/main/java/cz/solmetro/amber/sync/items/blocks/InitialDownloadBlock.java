/*
 * A tenant-scoped block with a single step that updates the current row version for its tenant.
 * The step is registered in the constructor with weight 1, and the block reuses the
 * start-of-synchronization label.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.UpdateCurrentRowVersionStep;

public class InitialDownloadBlock extends TenantBaseBlock {

    public InitialDownloadBlock(SyncGroup syncGroup, ITenant tenant) {
        super(syncGroup, tenant);
        registerSteps();
    }

    @Override
    public String getName(Context context) { return context.getString(R.string.sync_start_synchronization); }

    private void registerSteps() {
        registerStep(new UpdateCurrentRowVersionStep(this, getTenant()), 1);
    }
}

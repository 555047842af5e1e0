/*
 * Tenant block holding a single FinishSynchronizationStep, registered when the block is prepared
 * for its tenant.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.FinishSynchronizationStep;

public class FinishBlock extends TenantBaseBlock {
    public FinishBlock(SyncGroup group, ITenant tenant) {
        super(group, tenant);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.finish_sync);
    }

    @Override
    protected void prepareForTenant() throws Exception {
        registerStep(new FinishSynchronizationStep(this, getTenant()), 1);
    }

    @Override
    public boolean isInsuring() {
        return true;
    }
}

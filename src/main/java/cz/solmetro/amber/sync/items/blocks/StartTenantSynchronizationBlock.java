/*
 * Per-tenant counterpart of the start block. It starts synchronization for its own tenant and,
 * when the mode has no setup phase, sets the sync setup; each of these steps has weight 2.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.SetSyncSetupStep;
import cz.solmetro.amber.sync.items.steps.StartSynchronizationStep;

public class StartTenantSynchronizationBlock extends TenantBaseBlock {
    public StartTenantSynchronizationBlock(SyncGroup syncGroup, ITenant tenant) {
        super(syncGroup, tenant);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.start_tenant_sync);
    }

    @Override
    protected void prepareForTenant() throws Exception {
        registerStep(new StartSynchronizationStep(this, getTenant()), 2);
        if (!getSyncManager().getMode().hasSyncSetupPhase()) {
            registerStep(new SetSyncSetupStep(this, getTenant()), 2);
        }
    }
}

/*
 * In prepare, registers one sync-setup step per tenant known to the sync manager, except the
 * master tenant singleton. Tenants must therefore be added to the manager before prepare runs.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.MasterTenant;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.GetSyncSetupStep;

public class SyncSetupBlock extends SyncBlock {
	public SyncSetupBlock(SyncGroup syncGroup) {
		super(syncGroup);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.synchronization_setup);
	}

	@Override
	public void prepare() {
		registerTenantSyncSetupSteps();
	}

	private void registerTenantSyncSetupSteps() {
		// With no tenant other than the master, no steps are registered, so the total weight is
		// zero.
		for (ITenant tenant : getSyncManager().getTenants()) {
			if (!tenant.equals(MasterTenant.getInstance())) {
				registerStep(new GetSyncSetupStep(this, tenant), 1);
			}
		}
	}
}

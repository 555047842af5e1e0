/*
 * In prepare, loads the tenants that match an Active-state filter with excludeDefault set and adds
 * each one to the sync manager. Only in multitenant mode does it then register one
 * group-registration step per known tenant other than the main one. A failure while loading
 * tenants propagates. A failure while registering steps goes through prepareSafe and only adds an
 * error note.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.Tenant;
import cz.solmetro.amber.filters.TenantFilter;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.RegisterGroupsStep;

public class PrepareTenantSynchronizationBlock extends SyncBlock {
	public PrepareTenantSynchronizationBlock(SyncGroup syncGroup) {
		super(syncGroup);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.prepare_tenant_sync);
	}

	@Override
	public void prepare() {
		registerTenants();
		if (getSyncManager().isMultitenant()) {
			// This runs after registerTenants because it iterates getTenants, so the tenants
			// loaded just now also get steps.
			prepareSafe(this::registerStartSyncSteps, getContext().getString(R.string.sync_error));
		}
	}

	private void registerTenants() {
		TenantFilter tf = new TenantFilter();
		tf.state = EntityState.Active;
		tf.excludeDefault = true;

		for (ITenant tenant : getDao(Tenant.class).getByFilter(tf,
				getSyncManager().getMainTenant())) {
			getSyncManager().addTenant(tenant);
		}
	}

	private void registerStartSyncSteps() {
		SyncManager syncManager = getSyncManager();
		ITenant masterTenant = syncManager.getMainTenant();
		for (ITenant tenant : syncManager.getTenants()) {
			// The main tenant is skipped because StartSynchronizationBlock already registers its
			// groups.
			if (!tenant.equals(masterTenant)) {
				registerStep(new RegisterGroupsStep(this, tenant), 1);
			}
		}
	}
}

/*
 * Registers a sync group for its tenant on the sync manager. It makes no server call and runs only
 * when TenantBaseStep's tenant-success check lets it.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.ToStringHelper;

public class RegisterGroupsStep extends TenantBaseStep {

	public RegisterGroupsStep(SyncBlock syncBlock, ITenant tenant) {
		super(syncBlock, tenant);
	}

	@Override
	public String getName(Context context) {
		// Uses the same label as StartSynchronizationStep.
		return context.getString(R.string.sync_start_synchronization);
	}

	@Override
	protected void executeForTenant() throws Exception {
		SyncManager manager = this.getSyncManager();
		
		manager.addTenantSyncGroup(getTenant());
	}
	
	@Override
	public String toString() {
		return new ToStringHelper(this)
				.add("Tenant", this.getTenant())
				.toString();
	}

}

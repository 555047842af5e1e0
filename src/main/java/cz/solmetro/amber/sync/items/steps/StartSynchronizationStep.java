/*
 * Opens synchronization for its tenant on the server, sending the sync mode's character value as
 * the algorithm version. For the main tenant only, it also adds the sync-setup group when the mode
 * has a setup phase.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.ToStringHelper;

public class StartSynchronizationStep extends TenantBaseStep {

	public StartSynchronizationStep(SyncBlock syncBlock, ITenant tenant) {
		super(syncBlock, tenant);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.sync_start_synchronization);
	}

	@Override
	protected void executeForTenant() throws Exception {
		
		startSynchronization();
		
		SyncManager manager = this.getSyncManager();
		// The group is added only from the main tenant's step, so steps for other tenants never
		// add it.
		if (this.getTenant().equals(manager.getMainTenant())) {
			registerSyncSetupGroup();
		}
	}
	
	@Override
	public String toString() {
			return new ToStringHelper(this)
				.add("Tenant", this.getTenant())
				.toString();
	}

	private void startSynchronization() throws Exception  {

		SyncManager manager = this.getSyncManager();
				
		// The mode's char value is what the server receives as syncAlgorithmVersion.
		char syncAlgorithmVersion = manager.getMode().getValue();
		
		this.getServerService().startSynchronization(manager.getSessionId(getTenant()), getTenant(), syncAlgorithmVersion, this);
	}

	/**
	 * Called after startSynchronization succeeded, because an exception there skips this method.
	 */
	private void registerSyncSetupGroup() {
		SyncManager manager = this.getSyncManager();
		
		if (manager.getMode().hasSyncSetupPhase()) {
			manager.addSyncSetupGroup();
		}
		
	}

}

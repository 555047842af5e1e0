/*
 * Closes a tenant's synchronization session on the server and, when that session ended well,
 * stores the server's row version as the starting point for the next synchronization. It builds a
 * sync result from the manager and sends it with the tenant's session id. It then reads the tenant
 * session state that earlier steps filled in.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.SyncResult;
import cz.solmetro.amber.sync.SyncSession;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.ToStringHelper;

public class FinishSynchronizationStep extends TenantBaseStep {

	public FinishSynchronizationStep(SyncBlock syncBlock, ITenant tenant) {
		super(syncBlock, tenant);
	}

	@Override
	public String getName(Context context) {
		// The name shown is the tenant's own name rather than a resource string, so progress shows
		// which tenant is finishing.
		return this.getTenant().getName();
	}

	@Override
	public void executeForTenant() throws Exception {

		SyncManager manager = this.getSyncManager();
		ITenant tenant = this.getTenant();
		
		SyncResult result = manager.createSyncResult(tenant);
		this.getServerService().finishSynchronization(manager.getSessionId(tenant), tenant, result, this);

		SyncSession syncSession = manager.getTenantSession(tenant);
		long rowVersion = syncSession.getRowVersion();
		
		// nastavime rowversion pro dalsi synchronizaci
		if (!manager.isCancellationRequested() && syncSession.isSuccess() && rowVersion > 0 && !manager.isInTestMode() && manager.getMode().updateLastSyncRowVersion()) {
			// Stored only when all of these hold: no cancellation was requested, the tenant
			// session succeeded, the row version is above 0, the manager is not in test mode and
			// the mode allows updating it.
			SettingCore.setLastSyncRowVersion(rowVersion, tenant);
		}

	}

	@Override
	public String toString() {
		return new ToStringHelper(this)
			.add("Tenant", this.getTenant())
			.toString();
	}

}

/*
 * Asks the server for its current timestamp for the tenant and stores it as the tenant's row
 * version in the sync manager. FinishSynchronizationStep later reads that value from the tenant
 * session.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.ToStringHelper;

import java.util.UUID;

public class UpdateCurrentRowVersionStep extends TenantBaseStep {

	public UpdateCurrentRowVersionStep(SyncBlock syncBlock, ITenant tenant) {
		super(syncBlock, tenant);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.sync_update_current_rowversion);
	}

	@Override
	protected void executeForTenant() throws Exception {
		// A session id is sent only while a synchronization is running; otherwise null is passed.
		UUID sessionId = this.getSyncManager().isSyncRunning() ? this.getSyncManager().getSessionId(this.getTenant()) : null;
		long rowVersion = this.getServerService().getTimeStamp(sessionId , getTenant(), this);
		this.getSyncManager().setTenantRowVersion(this.getTenant(), rowVersion);
	}

	@Override
	public String toString() {
		return new ToStringHelper(this)
				.add("Tenant", this.getTenant())
				.toString();
	}
}

/*
 * Fetches the tenant's synchronization setup definition from the server within the tenant's
 * session. It then registers that definition with the sync manager, keyed by a TenantShort built
 * from the tenant's id and name.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.setup.definition.SetupDefinition;
import cz.solmetro.amber.sync.setup.definition.TenantShort;
import cz.solmetro.amber.utils.ToStringHelper;

public class GetSyncSetupStep extends TenantBaseStep {

	public GetSyncSetupStep(SyncBlock syncBlock, ITenant tenant) {
		super(syncBlock, tenant);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.synchronization_setup);
	}

	@Override
	protected void executeForTenant() throws Exception {
		ITenant fullTenant = this.getTenant();
		
		SetupDefinition setupDefinition = this.getServerService().getSyncSetupDefinition(this.getSyncManager().getSessionId(fullTenant), fullTenant, this);
		// Only the tenant's id and name are copied into the key, not the full tenant object.
		TenantShort tenantShort = new TenantShort(fullTenant.getId(), fullTenant.getName());
		this.getSyncManager().addSyncSetup(tenantShort, setupDefinition);
	}

	@Override
	public String toString() {
		return new ToStringHelper(this)
			.add("Tenant", this.getTenant())
			.toString();
	}
}

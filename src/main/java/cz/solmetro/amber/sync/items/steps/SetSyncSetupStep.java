/*
 * Pushes the user's custom synchronization setup for the tenant to the server. The setup is read
 * from preferences by tenant id. Nothing is sent when no setup is stored for the tenant or when
 * custom setup is turned off in it.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.setup.definition.SetupDefinition;
import cz.solmetro.amber.utils.ToStringHelper;

public class SetSyncSetupStep extends TenantBaseStep {

	public SetSyncSetupStep(SyncBlock syncBlock, ITenant tenant) {
		super(syncBlock, tenant);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.synchronization_setup);
	}

	@Override
	protected void executeForTenant() throws Exception {
		
		// The preferences map is keyed by tenant id; a tenant with no entry yields null, and the
		// checks below end the step.
		SetupDefinition tenantSetupDefinition = SfaPreferences.getSynchronizationSetup().get(getTenant().getId());
		
		//nastaveni vubec zadane neni, netreba handle
		if (tenantSetupDefinition == null)
			return;
		
		//custom settings jsou v nastaveni deaktivovane
		if (!tenantSetupDefinition.isCustomSetupEnabled())
			return;
		
		//privatni nastaveni je aktivovano, nastav ho na server
		this.getServerService().setSyncSetupDefinition(this.getSyncManager().getSessionId(getTenant()), getTenant(), tenantSetupDefinition, this);
	}
	
	@Override
	public String toString() {
		return new ToStringHelper(this)
				.add("Tenant", this.getTenant())
				.toString();
	}
}

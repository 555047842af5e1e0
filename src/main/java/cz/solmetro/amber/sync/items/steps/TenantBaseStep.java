/*
 * Base for steps bound to one tenant. The final execute runs executeForTenant only while the
 * tenant's session is still successful or the block is insuring. Before running it, execute points
 * DbAdapter at the tenant. Failures are rewrapped as TenantSyncException carrying the tenant,
 * except fatal and user-cancellation exceptions.
 */
package cz.solmetro.amber.sync.items.steps;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.exceptions.SyncException;
import cz.solmetro.amber.sync.exceptions.SyncFatalException;
import cz.solmetro.amber.sync.exceptions.TenantSyncException;
import cz.solmetro.amber.sync.exceptions.UserCancellationException;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;

public abstract class TenantBaseStep extends SyncStep {

	private final ITenant _tenant;

	public TenantBaseStep(SyncBlock syncBlock, ITenant tenant) {
		super(syncBlock);
		_tenant = tenant;
	}

	protected ITenant getTenant() {
		return _tenant;
	}

	protected abstract void executeForTenant() throws Exception;

	@Override
	public final void execute() throws Exception {
		// execute step pouze pro tenanty bez chyby, nebo pri insuringu
		if (this.getSyncManager().getTenantSession(_tenant).isSuccess() || this.getSyncBlock().isInsuring()) {
			// When the tenant already failed and the block is not insuring, the step silently does
			// nothing.
			try {
				// Must come before executeForTenant so database access inside the step targets
				// this tenant; it is not reset afterwards.
				DbAdapter.getInstance().setSyncTenant(_tenant.getId());
				this.executeForTenant();
			} catch (SyncFatalException e) {
				// fatalni chyby neprebaluju, propaguji se dal
				throw e;
			} catch (SyncException e) {
				// SyncException messages are localized through the context before wrapping.
				throw new TenantSyncException(_tenant, e.getLocalizedMessage(this.getContext()), e);
			} catch (UserCancellationException e) {
				// neprebaluju
				throw e;
			} catch (Exception e) {
				// Any other exception keeps its plain message and is wrapped with the tenant.
				throw new TenantSyncException(_tenant, e.getMessage(), e);
			}
		}
	}


}

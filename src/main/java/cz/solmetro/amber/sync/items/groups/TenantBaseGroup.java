package cz.solmetro.amber.sync.items.groups;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.exceptions.SyncException;
import cz.solmetro.amber.sync.exceptions.SyncFatalException;
import cz.solmetro.amber.sync.exceptions.TenantSyncException;
import cz.solmetro.amber.sync.exceptions.UserCancellationException;
import cz.solmetro.amber.utils.TextUtils;

/**
 * <p>
 * Class that groups data synchronization blocks for concrete tenant.
 * </p>
 *
 */
public abstract class TenantBaseGroup extends SyncGroup {

	/**
	 * Associated tenant.
	 */
	private final ITenant _tenant;

	/**
	 * Creates a new tenant synchronization group with given parenting
	 * synchronization manager.
	 *
	 * @param syncManager Parenting synchronization manager.
	 */
	public TenantBaseGroup(SyncManager syncManager, ITenant tenant) {
		super(syncManager);
		_tenant = tenant;
	}

	// <editor-fold defaultstate="collapsed" desc="Parameters">

	/**
	 * @return Target tenant to be reached during synchronization.
	 */
	protected ITenant getTenant() {
		return _tenant;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Overriden">

	/**
	 * @return Tenant which shall be marked as failed in case of handle
	 * exception on it.
	 */
	@Override
	protected ITenant handledExceptionOnTenant() {
		return getTenant();
	}

	/**
	 * Gets status message appended by target tenant name.
	 *
	 * @param message Status message.
	 * @return Target message appended by tenant's name.
	 */
	protected String appendTenantName(final String message) {
		final String tenantName = getTenant().getName();
		// An empty or null-equivalent name leaves the message unchanged. Otherwise "Done" with
		// tenant "X" becomes "Done (X)".
		return !TextUtils.isEmpty(tenantName) ? (message + " (" + tenantName
				+ ")") : message;
	}

	/**
	 * Final, so every tenant group gets the session check and exception wrapping. A tenant without
	 * a successful session is skipped silently, with its state left WAITING.
	 */
	@Override
	public final void execute() throws Exception {
		// tenants without a successful session are skipped
		if (getSyncManager().getTenantSession(_tenant).isSuccess()) {
			try {
				// The database is switched to this tenant before any block runs, so block work
				// targets this tenant's data.
				DbAdapter.getInstance().setSyncTenant(_tenant.getId());
				super.execute();
			} catch (TenantSyncException tenantExc) {
				throw tenantExc; // rethrow
			} catch (SyncFatalException syncExc) {
				throw syncExc; // rethrow
			} catch (SyncException syncExc) {
				// Non-fatal sync errors and unknown exceptions are wrapped as TenantSyncException
				// carrying the tenant. Fatal errors and cancellations pass through unchanged so
				// they can still stop the whole run.
				throw new TenantSyncException(this.getTenant(),
						syncExc.getLocalizedMessage(getContext()), syncExc);
			} catch (UserCancellationException cancelExc) {
				throw cancelExc; // rethrow
			} catch (Exception exc) {
				throw new TenantSyncException(this.getTenant(),
						exc.getMessage(), exc);
			}
		}
	}

	// </editor-fold>
}

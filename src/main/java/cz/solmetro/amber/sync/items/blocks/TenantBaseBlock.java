/*
 * Scopes a sync block to one tenant. Prepare and execute both run only when the manager's session
 * for that tenant succeeded or the block is insuring, and each first points the database adapter
 * at the tenant. Failures other than cancellation, fatal errors or existing tenant errors are
 * wrapped in a TenantSyncException naming this tenant. prepare is final, so subclasses add their
 * steps through prepareForTenant.
 */
package cz.solmetro.amber.sync.items.blocks;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.exceptions.SyncException;
import cz.solmetro.amber.sync.exceptions.SyncFatalException;
import cz.solmetro.amber.sync.exceptions.TenantSyncException;
import cz.solmetro.amber.sync.exceptions.UserCancellationException;
import cz.solmetro.amber.sync.items.groups.SyncGroup;

public abstract class TenantBaseBlock extends SyncBlock {

    private ITenant _tenant;

    public TenantBaseBlock(SyncGroup syncGroup, ITenant tenant) {
        super(syncGroup);
        _tenant = tenant;
    }

    protected ITenant getTenant() { return _tenant; }

    protected void prepareForTenant() throws Exception {
    }

    @Override
    public final void prepare() throws Exception {
        // A tenant whose session did not succeed is skipped silently here and in execute, unless
        // isInsuring returns true, as in UploadLogBlock.
        if (getSyncManager().getTenantSession(_tenant).isSuccess() || isInsuring()) {
            try {
                DbAdapter.getInstance().setSyncTenant(_tenant.getId());
                super.prepare();
                prepareForTenant();
            } catch (UserCancellationException ex) {
                throw ex;
            } catch (SyncFatalException ex) {
                throw ex;
            } catch (TenantSyncException ex) {
                throw ex;
            } catch (SyncException ex) {
                // A SyncException is wrapped with its localized message; the next handler wraps
                // any other exception with its raw message.
                throw new TenantSyncException(_tenant, ex.getLocalizedMessage(getContext()), ex);
            } catch (Exception ex) {
                throw new TenantSyncException(_tenant, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Returning false makes a step's TenantSyncException leave execute at once instead of being
     * absorbed, so the remaining steps of this tenant's block do not run.
     */
    @Override
    protected boolean isTenantSyncExceptionHandled() { return false; }

    @Override
    public void execute() throws Exception {
        if (getSyncManager().getTenantSession(_tenant).isSuccess() || isInsuring()) {
            try {
                // Set again here because the adapter is a shared singleton that other blocks may
                // have switched since prepare.
                DbAdapter.getInstance().setSyncTenant(_tenant.getId());
                super.execute();
            } catch (TenantSyncException ex) {
                throw ex;
            } catch (SyncFatalException ex) {
                throw ex;
            } catch (SyncException ex) {
                throw new TenantSyncException(_tenant, ex.getLocalizedMessage(getContext()), ex);
            } catch (UserCancellationException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new TenantSyncException(_tenant, ex.getMessage(), ex);
            }
        }
    }
}

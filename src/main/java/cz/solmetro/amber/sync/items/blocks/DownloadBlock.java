/*
 * Base for tenant blocks that run all their steps inside one database transaction for the tenant
 * and announce completion with a local broadcast. Each instance has a queue-check step registered
 * at construction, before any step a subclass adds later; test mode runs the steps without the
 * transaction.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.SyncQueueCheckStep;
import cz.solmetro.amber.sync.server.utils.Sleeper;
import cz.solmetro.amber.utils.ToStringHelper;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public abstract class DownloadBlock extends TenantBaseBlock {

    public DownloadBlock(SyncGroup group, ITenant tenant) {
        super(group, tenant);
        registerSteps();
    }

    @Override
    public void execute() throws Exception {
        try {
            if (getSyncManager().isInTestMode()) {
                super.execute();
            } else {
                // Outside test mode the steps run inside a single doTransaction call on the
                // tenant's database; the anonymous Callable reaches the superclass method through
                // DownloadBlock.super.
                DbAdapter.getInstance().getDb(getTenant()).doTransaction(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        DownloadBlock.super.execute();
                        return null;
                    }
                });
            }
            // Reached only when the steps returned without an exception, so a failed block sends
            // no broadcast.
            sendFinishDownloadBroadcast();
        } catch (SQLException e) {
            // When the SQLException has an Exception as its cause, that cause is rethrown so
            // callers see the original failure; otherwise the SQLException itself propagates.
            if (e.getCause() != null && e.getCause() instanceof Exception) {
                throw (Exception)e.getCause();
            }
            else {
                throw e;
            }
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .add("Tenant", getTenant())
                .toString();
    }

    private void registerSteps() {
		registerStep(new SyncQueueCheckStep(this, getTenant(), new Sleeper(getSyncManager())), 1);
	}

    private void sendFinishDownloadBroadcast() {
        Intent intent = new Intent("cz.solmetro.amber.sync.SyncService.FinishDownload");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}

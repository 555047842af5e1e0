/*
 * Polls the server's sync queue for the tenant until the server reports that synchronization may
 * continue. Between checks it shows how many users are ahead and waits DELAY_IN_SECONDS through
 * the Sleeper passed to the constructor. The loop has no pass limit: it ends only when the server
 * permits or when a call throws.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.sync.server.utils.Sleeper;
import cz.solmetro.amber.sync.utils.SyncQueueCheckResult;

import java.util.UUID;

/**
 * Resi overeni, jestli uz muze synchronizace pokracovat. Pokud uzivatel nemuze
 * synchronizovat, je prihlasen do fronty a ceka na povoleni synchronizace.
 */
public class SyncQueueCheckStep extends TenantBaseStep {

    /**
     * Delka cekani v sekundach ve fronte.
     */
    private static final int DELAY_IN_SECONDS = 15;

    /**
     * Performs the wait between polls; it is given the delay in seconds.
     */
    private final Sleeper _sleeper;

    public SyncQueueCheckStep(SyncBlock syncBlock, ITenant tenant, Sleeper sleeper) {
        super(syncBlock, tenant);
        _sleeper = sleeper;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.sync_queue_check_step_name);
    }

    @Override
    protected void executeForTenant() throws Exception {
        SyncManager manager = this.getSyncManager();
        ITenant tenant = this.getTenant();
        // The session id is read once and reused for every poll.
        UUID tenantSessionId = manager.getSessionId(tenant);
        RemoteServerService serverService = this.getServerService();

        boolean isSyncPermitted;
        do {
            // Each pass makes a fresh server request, so the queue position shown is always the
            // latest one.
            SyncQueueCheckResult syncQueueCheckResult = serverService.getSyncQueueCheck(tenantSessionId, tenant, this);
            isSyncPermitted = syncQueueCheckResult.getCanSynchronizationContinue();

            if (!isSyncPermitted) {
                int numberOfUsersInQueue = syncQueueCheckResult.getNumberOfUsersInFrontOfMe();

                // For example, 3 users ahead puts 3 into the info text shown through onProgress.
                String infoText = this.getContext().getString(R.string.sync_queue_check_step_info,
                        numberOfUsersInQueue);
                onProgress(infoText);
                // If permission comes on the fourth poll, the step has slept three times, about 45
                // seconds in total.
                _sleeper.sleep(DELAY_IN_SECONDS);
            }

        } while (!isSyncPermitted);

    }

}

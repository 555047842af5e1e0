/*
 * A single load-test synchronization job: it holds its id, login and mode, owns a SyncManager
 * switched to test mode, and owns a LoadTestItemState snapshot that outlives the manager. finish()
 * copies the manager's all-tenant success into the state, marks it finished and drops the manager,
 * so syncManager is null afterwards.
 */
package cz.solmetro.amber.sync.loadtest;

import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.SynchronizationMode;

public class LoadTestItem {

    public LoadTestItemState state;
    public Integer id;
    public String loginName;
    public SynchronizationMode mode;

    public SyncManager syncManager;

    public LoadTestItem(int id, String loginName, SynchronizationMode mode, long test_mode_sleep_milis) {
        super();
        this.id = id;
        this.loginName = loginName;
        this.mode = mode;

        syncManager = new SyncManager();
        // The sleep value is passed through unchanged, and the flag is true only for
        // SyncDifferential items.
        syncManager.setTestMode(test_mode_sleep_milis, mode==SynchronizationMode.SyncDifferential);

        state = new LoadTestItemState(this);
    }

    public void finish() {
        state.success = syncManager.isAllTenantSuccess();
        state.finished = true;
        syncManager = null;
    }

    public boolean isFinished() {
        return state.finished;
    }

}

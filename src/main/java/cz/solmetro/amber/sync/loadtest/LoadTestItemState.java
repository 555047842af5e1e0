/*
 * Mutable progress record for one load-test item that the runner and service write and that
 * broadcast listeners read. Id, login and mode are copied from the item at construction, and no
 * reference back to the item is kept.
 */
package cz.solmetro.amber.sync.loadtest;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.sync.SynchronizationMode;

public class LoadTestItemState {
    public Integer id;
    public String loginName;
    public SynchronizationMode mode;
    public String progress;

    public int totalProgress;
    public int currentProgress;

    public boolean finished;

    public long duration;
    public boolean started;
    public boolean success;

    public LoadTestItemState(LoadTestItem item) {
        super();
        this.id = item.id;
        this.loginName = item.loginName;
        this.mode = item.mode;
        this.progress = "";

        totalProgress = 0;
        currentProgress = 0;

        this.finished = false;
        this.duration = 0;
        this.started = false;
    }

    public String getDescription() {
        // Example: id 3 gives "3.", a tab, the mode's display name, a comma and the login name.
        return Integer.toString(id.intValue()) + ".\t" + mode.getName(Application.getInstance()) + ", " + loginName;
    }

    public boolean isRunning() {
        return started && !finished;
    }
}

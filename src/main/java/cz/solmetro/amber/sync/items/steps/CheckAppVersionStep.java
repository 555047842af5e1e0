/*
 * Compares the installed app version code with the one the server reports and stores the result on
 * the sync manager, but only when the current sync mode has a version-check phase. Any error
 * during the check, such as a failed server call, is logged and stored as CHECKING_ERROR instead
 * of being thrown. It therefore never stops the synchronization.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;

public class CheckAppVersionStep extends SyncStep {

    public CheckAppVersionStep(final SyncBlock parent) {
        super(parent);
    }

    @Override
    public String getName(final Context context) {
        return context.getString(R.string.check_version);
    }

    @Override
    public void execute() throws Exception {
        final SyncManager syncManager = getSyncManager();
        try {
            if (syncManager.getMode().hasVersionCheckPhase()) {
                // Only a strictly higher server code counts as an update: local 41 against server
                // 42 gives NEW_VERSION_AVAILABLE, while 42 against 42 or 43 against 42 gives
                // NO_UPDATE.
                final SyncManager.AppVersionCheck versionCheck = getCurrentVersion() < getServerVersion() ? SyncManager.AppVersionCheck.NEW_VERSION_AVAILABLE : SyncManager.AppVersionCheck.NO_UPDATE;
                getSyncManager().setAppVersionCheck(versionCheck);
            }
        } catch (final Exception e) {
            getSyncManager().setAppVersionCheck(SyncManager.AppVersionCheck.CHECKING_ERROR);
            LogMessage.logException("CheckAppVersionStep", e);
        }
    }

    private int getCurrentVersion() {
        return SfaPreferences.getAppVersionCode();
    }

    private int getServerVersion() throws Exception {
        // The server version is requested with the main tenant's session, whichever tenant the
        // sync is otherwise working on.
        final ITenant mainTenant = getSyncManager().getMainTenant();
        return getServerService().getUpdateVersion(getSyncManager().getSessionId(mainTenant), mainTenant, this);
    }
}

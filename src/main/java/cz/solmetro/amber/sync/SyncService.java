/*
 * Runs one synchronization per queued intent on the IntentService worker thread. startSyncService
 * queues an intent carrying the mode name, and onHandleIntent validates it before runSync takes a
 * partial wake lock. runSync then clears the DAO cache, registers the thread with SfaDao and
 * SavedEntityCollector, and runs each group from the application-wide SyncManager in list order. A
 * failing group switches the manager into save mode, so the remaining groups are skipped instead
 * of the loop being aborted. The finally block completes the sync, unregisters the thread,
 * re-enables data editing and broadcasts the finish; subclasses supply the upload and download
 * blocks.
 */
package cz.solmetro.amber.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.SavedEntityCollector;
import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.exceptions.SyncException;
import cz.solmetro.amber.sync.exceptions.SyncFatalException;
import cz.solmetro.amber.sync.exceptions.TenantSyncException;
import cz.solmetro.amber.sync.exceptions.UserCancellationException;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.utils.LogUtils;

public abstract class SyncService extends IntentService implements ISyncService {
    /**
     * Wake lock tag; being the base class name, every subclass uses the same tag.
     */
    public static String wakeLockName = SyncService.class.getName();

    /**
     * Holds the mode's constant name, which runSync parses with SynchronizationMode.valueOf, so it
     * must match a constant exactly.
     */
    public static final String EXTRA_SYNCHRONIZATION_MODE = "cz.solmetro.amber.sync.SyncService.SynchronizationMode";
    /**
     * These actions are sent only through LocalBroadcastManager, so receivers must register there
     * rather than with the system context.
     */
    public static final String ACTION_START_SYNCHRONIZATION = "cz.solmetro.amber.sync.SyncService.StartSynchronization";
    public static final String ACTION_FINISH_SYNCHRONIZATION = "cz.solmetro.amber.sync.SyncService.FinishSynchronization";
    public static final String ACTION_FINISH_DOWNLOAD = "cz.solmetro.amber.sync.SyncService.FinishDownload";
    public static final String ACTION_INSTALL_UPDATE = "cz.solmetro.amber.sync.SyncService.InstallUpdate";
    public static final String ACTION_SYNC_PROGRESS = "cz.solmetro.amber.sync.SyncService.SyncProgress";
    public static final String ACTION_TENANTS_UPDATED = "cz.solmetro.amber.sync.SyncService.TenantsUpdated";
    public static ITenant current_tenant;

    @Override
    public Application getApp() {
        return (Application) getApplication();
    }

    /**
     * IntentService hands intents to one worker thread, so a sync queued during another runs after
     * it, not alongside it.
     */
    public SyncService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Validating first makes a missing mode fail with a clear message before any wake lock or
        // shared state is touched.
        checkIntent(intent);
        runSync(intent);
    }

    private void runSync(Intent intent) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the counter is zero before the sync starts.
        editor.putInt("SyncTestCount", 0).commit();

        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is released as the
        // last step of the finally block.
        PowerManager.WakeLock wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockName);
        wakeLock.acquire();

        // valueOf throws IllegalArgumentException for a name that matches no constant.
        SynchronizationMode syncMode = SynchronizationMode.valueOf(intent.getStringExtra(EXTRA_SYNCHRONIZATION_MODE));
        SyncManager syncManager = getSyncManager();

        try {
            sendBroadcast(ACTION_START_SYNCHRONIZATION);

            // Clearing here keeps entities cached before this run from being reused; the cache is
            // cleared again in finally.
            getApp().getDaoManager().clearCache();
            syncManager.initNewSync(this, syncMode);

            // Registration happens inside try so the matching removals in finally run even if a
            // group fails.
            SfaDao.addSyncThread();
            SavedEntityCollector.addSyncThread();

            //execute sync groups
            for (int i = 0; i < syncManager.getSyncGroups().size(); i++) {
                // Groups run in list order; once save mode is set, executeGroup returns without
                // work for every later group.
                executeGroup(syncManager.getSyncGroups().get(i));
            }

            // Reached only if no exception escapes the group loop.
            updateApp();
        } catch (Exception ex) {
            // A SyncFatalException rethrown by executeGroup ends up here: it fails the main tenant
            // and is logged but not rethrown, so the intent completes normally.
            getSyncManager().setTenantFailed(syncManager.getMainTenant(), ex.getMessage());
            LogMessage.logException("Synchronization", "SyncService.runSync", ex);
        } catch (OutOfMemoryError ex) {
            getSyncManager().setTenantFailed(syncManager.getMainTenant(), ex.getMessage());
            LogMessage.logException("Synchronization", "SyncService.runSync", ex);

            // The finally block still runs before the error propagates.
            throw ex;
        } finally {
            // Only multitenant runs tell receivers that per-tenant results changed.
            if (syncManager.isMultitenant())
                sendBroadcast(ACTION_TENANTS_UPDATED);

            syncManager.completeSync();

            SavedEntityCollector.removeSyncThread();
            SfaDao.removeSyncThread();
            getApp().getDaoManager().clearCache();

            // Editing is re-enabled whether the sync succeeded or failed.
            SfaPreferences.setDataEditingAllowed(true);
            sendBroadcast(ACTION_FINISH_SYNCHRONIZATION);
            wakeLock.release();
        }
    }

    /**
     * Maps failures to outcomes: a fatal error aborts the loop, cancellation enters save mode
     * without recording a failure, a tenant error fails only that tenant and enters save mode only
     * for the main tenant, and any other error fails the main tenant and enters save mode.
     */
    private void executeGroup(SyncGroup syncGroup) throws Exception {

        SyncManager syncManager = getSyncManager();

        if (!syncManager.isInSaveMode()) {
            try {
                LogUtils.logInfo("sync-process", "Execute group " + syncGroup.toString());
                // Called before each group, so anything it throws is handled by the same catches
                // as the group's own errors.
                syncManager.interruptSyncIfRequired(syncGroup);
                syncGroup.execute();
            } catch (SyncFatalException ex) {
                throw ex;
            } catch (SyncException ex) {
                LogMessage.logException("Synchronization", "SyncService.executeGroup", ex);

                // Uses the exception's context-localized message, unlike the other branches, which
                // store getMessage.
                getSyncManager().setTenantFailed(syncManager.getMainTenant(), ex.getLocalizedMessage(getContext()));
                syncManager.setSaveMode();
            } catch (UserCancellationException ex) {
                syncManager.setSaveMode();
            } catch (TenantSyncException ex) {
                LogMessage.logException("Synchronization", "SyncService.executeGroup", ex);

                getSyncManager().setTenantFailed(ex.getTenant(), ex.getMessage());
                if (ex.getTenant().equals(syncManager.getMainTenant()))
                    syncManager.setSaveMode();
            } catch (Exception ex) {
                LogMessage.logException("Synchronization", "SyncService.executeGroup", ex);

                getSyncManager().setTenantFailed(syncManager.getMainTenant(), ex.getMessage());
                syncManager.setSaveMode();
            }
        }
    }

    @Override
    public void updateProgress() {
        sendBroadcast(ACTION_SYNC_PROGRESS);
    }

    private void updateApp() {
        SyncManager syncManager = getSyncManager();
        // Installing needs all three: a downloaded new version, no cancellation request and
        // success for every tenant.
        if (syncManager.getAppVersionCheck() == SyncManager.AppVersionCheck.NEW_VERSION_DOWNLOADED
                && !syncManager.isCancellationRequested() && syncManager.isAllTenantSuccess()) {

            sendBroadcast(ACTION_INSTALL_UPDATE);
        }
    }

    /**
     * The manager lives on the Application, so its state is shared with startSyncService's running
     * check and with later runs.
     */
    protected SyncManager getSyncManager() {
        final Application application = (Application) getApplication();
        final SyncManager syncManager = application.getSyncManager();
        return syncManager;
    }

    /**
     * Subclasses build the concrete blocks; the tenant-taking variants produce per-tenant blocks,
     * the master ones take no tenant.
     */
    public abstract SyncBlock getMasterUploadSyncBlock(SyncGroup syncGroup);

    public abstract SyncBlock getUploadSyncBlock(SyncGroup syncGroup, ITenant tenant);

    public abstract SyncBlock getDownloadSyncBlock(SynchronizationMode syncMode, SyncGroup syncGroup, ITenant tenant);

    public abstract SyncBlock getMasterDownloadSyncBlock(SyncGroup syncGroup);

    private void checkIntent(Intent intent) {
        if (!intent.hasExtra(EXTRA_SYNCHRONIZATION_MODE)) {
            throw new RuntimeException("Intent must contain EXTRA_SYNCHRONIZATION_MODE (" + EXTRA_SYNCHRONIZATION_MODE + ")");
        }
    }

    private void sendBroadcast(String action) {
        // The intent carries no extras; the action alone is the message.
        Intent intent = new Intent();
        intent.setAction(action);
        getBroadcastManager().sendBroadcast(intent);
    }

    private LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(this);
    }

    /**
     * With ignoreCheck true a sync is queued even while one runs; otherwise a running sync makes
     * this call do nothing.
     */
    public static void startSyncService(Class<?> syncService, Context context, SynchronizationMode syncMode, boolean ignoreCheck) {
        if (ignoreCheck || !Application.getInstance().getSyncManager().isSyncRunning()) {
            Intent lIntent = new Intent(context, syncService);
            // Enum toString is not overridden in SynchronizationMode, so this yields the constant
            // name that runSync's valueOf expects.
            lIntent.putExtra(EXTRA_SYNCHRONIZATION_MODE, syncMode.toString());
            context.startService(lIntent);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}

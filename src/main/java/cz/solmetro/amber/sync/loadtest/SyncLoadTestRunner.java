/*
 * Runs one load-test item's synchronization on a pool thread and reports the result back to the
 * service. run initialises the item's SyncManager, registers the thread with SfaDao and
 * SavedEntityCollector, and executes the sync groups in order. In finally it completes the sync
 * and unregisters the thread. It then posts the item to the service handler, which frees its slot
 * and schedules more work, and writes a conclusion with elapsed seconds into the item state.
 * updateProgress turns the current group and block into progress text and weight totals, then
 * broadcasts ACTION_REFRESH.
 */
package cz.solmetro.amber.sync.loadtest;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.SavedEntityCollector;
import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.amber.sync.ISyncService;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.exceptions.SyncException;
import cz.solmetro.amber.sync.exceptions.SyncFatalException;
import cz.solmetro.amber.sync.exceptions.TenantSyncException;
import cz.solmetro.amber.sync.exceptions.UserCancellationException;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.items.groups.SyncGroup;

public abstract class SyncLoadTestRunner implements Runnable, ISyncService {
	public static final String ACTION_UPDATE = "cz.solmetro.amber.sync.loadtest.Update";
	public static final String ACTION_REFRESH = "cz.solmetro.amber.sync.loadtest.Refresh";
	
	protected LoadTestItem getItem() { return _item; };
	
	LoadTestItem _item;
	Handler _handler;
	IntentService _service;

	@Override
	public Context getContext() {
   	 return _service.getBaseContext();
	}
	
	@Override
	public Application getApp() {
    	return (Application)_service.getApplication();
	}
	
	public SyncLoadTestRunner(IntentService service, Handler handler, LoadTestItem item)
	{
		_item = item;
		_handler = handler;
		_service = service;
	}
	
	@Override
	public void run() {
		SyncManager syncManager = _item.syncManager;
		// If cancellation is already requested, for example by stopTest, the item is skipped
		// without being marked started or posted to the handler.
		if (syncManager.isCancellationRequested())
			return;

        _item.state.started = true;

        // Times are whole seconds. Example: a start at 100 and an end at 103 show "3 s".
        long startMilis = System.currentTimeMillis() / 1000;

        try
        {
            sendBroadcast(ACTION_UPDATE);

            syncManager.initNewSync(this, _item.mode, _item.loginName, SfaPreferences.getPassword());

            SfaDao.addSyncThread();
            SavedEntityCollector.addSyncThread();

            // A SyncFatalException rethrown from executeGroup ends the loop and is only logged.
            // Any other failure switches to save mode, and the remaining groups then return
            // immediately.
            for (int i = 0; i < syncManager.getSyncGroups().size(); i++) {
                SyncGroup o = syncManager.getSyncGroups().get(i);
                executeGroup(o);
            }
            updateApp();
        }
        catch (Exception e) {
            Log.e("Synchronization", "SyncService.runSync", e);
        } finally {
            // Multitenant syncs get an extra refresh before completeSync. Every run also gets one
            // after the thread is unregistered.
            if(syncManager.isMultitenant())
                sendBroadcast(ACTION_REFRESH);
            syncManager.completeSync();

            SavedEntityCollector.removeSyncThread();
            SfaDao.removeSyncThread();

            sendBroadcast(ACTION_REFRESH);
        }

        long endMilis = System.currentTimeMillis() / 1000;
        Message msg = Message.obtain();
        msg.obj = _item;
        // The message carries the item itself. The service handler treats any object that is
        // neither STOP nor REFRESH as a finished item.
        _handler.sendMessage(msg);
        _item.state.progress = syncManager.getSyncConclusion().toString() + " " + Long.toString((endMilis - startMilis)) + " s";
        sendBroadcast(ACTION_REFRESH);
	}

    /**
     * Maps failures to tenant state. Fatal errors propagate, and user cancellation only enters
     * save mode. A tenant failure marks that tenant failed and enters save mode only for the main
     * tenant. Any other error marks the main tenant failed and enters save mode.
     */
    private void executeGroup(SyncGroup o) throws Exception {
        SyncManager syncManager = _item.syncManager;
        if (syncManager.isInSaveMode())
            return;
        try {
            syncManager.interruptSyncIfRequired(o);

            o.execute();
        } catch (SyncFatalException ex) {
            throw ex;
        } catch (UserCancellationException ex) {
            syncManager.setSaveMode();
        } catch (TenantSyncException ex) {
            _item.syncManager.setTenantFailed(ex.getTenant(), ex.getMessage());
            if (ex.getTenant().equals(syncManager.getMainTenant()))
                syncManager.setSaveMode();
        } catch (SyncException ex) {
            _item.syncManager.setTenantFailed(syncManager.getMainTenant(), ex.getLocalizedMessage(getContext()));
            syncManager.setSaveMode();
        } catch (Exception ex) {
            _item.syncManager.setTenantFailed(syncManager.getMainTenant(), ex.getMessage());
            syncManager.setSaveMode();
        }
    }
	
    private void updateApp() {
    }

	@Override
	public void updateProgress() {
		Intent localIntent = new Intent(ACTION_REFRESH);

		SyncBlock b = _item.syncManager.getCurrentBlock();
		SyncGroup g = _item.syncManager.getCurrentGroup();
		String temp = "";
        if (g!=null)
		    temp += g.getName(getContext());
		if (b!=null) {
			temp += " / " + b.getName(getContext());
			temp += " / " + b.getMsg(getContext());
		}
        _item.state.progress = temp;

        // Totals over all groups. Example: weights 10 and 30 with progress 10 and 5 give
        // totalProgress 40 and currentProgress 15.
        int max = 0;
        int current = 0;
        for (SyncGroup gg : _item.syncManager.getSyncGroups()) {
            max += gg.getTotalWeight();
            current += gg.getProgress();
        }

        _item.state.totalProgress = max;
        _item.state.currentProgress = current;

		getBroadcastManager().sendBroadcast(localIntent);
	}
    public void sendBroadcast(String msg) {
        getBroadcastManager().sendBroadcast(new Intent(msg));
    }
    private LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(getContext());
    }
}

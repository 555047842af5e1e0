/*
 * IntentService that runs a load test of concurrent synchronizations. runSync creates a fresh
 * state list, starts a LoadTestLooperThread and blocks until that thread ends. The thread reads
 * the params and fills a scheduled pool with items until getNextItem returns null. It then loops
 * on a Handler. A finished item posted by a runner frees its mode slot and triggers scheduling of
 * a replacement, "REFRESH" reloads the params, and "STOP" cancels everything and quits the looper.
 * Slot counters limit concurrent full and incremental syncs, and start times are spaced by
 * params.interval.
 */
package cz.solmetro.amber.sync.loadtest;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.SynchronizationMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class SyncLoadTestService extends IntentService {

    public SyncLoadTestService() {
        super("SyncLoadTestService");
    }

    public static final String EXTRA_SYNCHRONIZATION_MODE = "cz.solmetro.amber.sync.SyncService.SynchronizationMode";
    public static String wakeLockName = "cz.solmetro.amber.sync.SyncService";

    public static ITenant current_tenant = null;
    private static LoadTestLooperThread mLooperThread = null;

    /**
     * Does nothing when no test thread exists. The posted plain string is routed by suffix in the
     * handler.
     */
    public static void requestStop() {
        if (mLooperThread != null) {
            Message msg = Message.obtain();
            msg.obj = "STOP";
            mLooperThread.mHandler.sendMessage(msg);

        }
    }

    public static void refreshParams() {
        if (mLooperThread != null) {
            Message msg = Message.obtain();
            msg.obj = "REFRESH";
            mLooperThread.mHandler.sendMessage(msg);
        }
    }

    /**
     * The field is read once into a local, so the null check and isAlive refer to the same thread.
     */
    public static boolean isRunning() {
        LoadTestLooperThread thread = mLooperThread;
        return thread != null && thread.isAlive();
    }

    static private List<LoadTestItemState> _itemStates;
    static synchronized public List<LoadTestItemState> getItemStates() {
        return _itemStates;
    }
    /**
     * Returns a copy taken under the class lock, or null before any test has run.
     */
    static public List<LoadTestItemState> getItemStatesSafe() {
        synchronized (SyncLoadTestService.class) {
            if (_itemStates != null)
                return new ArrayList<LoadTestItemState>(_itemStates);
        }
        return null;
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        runSync(intent);
    }

    abstract public SyncLoadTestRunner getSyncInstanceRunner(LoadTestItem item, Handler handler);

    private void runSync(Intent intent) {
    	// A new list for each run, so states from a previous test disappear for readers of
    	// getItemStates.
    	_itemStates = new ArrayList<LoadTestItemState>();
    	
        mLooperThread = new LoadTestLooperThread();
        mLooperThread.start();

        try {
            // join keeps onHandleIntent, and so the IntentService worker, busy until the looper
            // quits.
            mLooperThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    class LoadTestLooperThread extends Thread {
    	
        private Map<Integer, LoadTestItem> _items;
        /**
         * Count of items currently holding each kind of slot. getNextItem increments them and
         * finishItem decrements them.
         */
        private int numberOfRunningIncrementalSync;
        private int numberOfRunningFullSync;
        private int nextId;
        private int nextLogin;
        /**
         * Planned start time in milliseconds of the last scheduled item, used to space starts by
         * params.interval.
         */
        private long lastScheduledTimestamp;
        public Handler mHandler;
        
        LoadTestLooperThread() {
        	_items = new HashMap<Integer, LoadTestItem>();
            nextId = 1;
            nextLogin = 0;
            lastScheduledTimestamp = 0;
        }
        
        int getNextId() {
            return nextId++;
        }

        /**
         * Rotates through the login names and wraps to the first after the last. Example: with
         * logins a and b, successive calls return a, b, a.
         */
        public String getNextLogin(LoadTestParams params) {
            if (params.getLoginNames().size() == 0)
                return SfaPreferences.getUsername();

            if (nextLogin>=params.getLoginNames().size())
                nextLogin = 0;
            String login = params.getLoginNames().get(nextLogin);
            nextLogin++;
            return login;
        }
        
        public void run() {
            Looper.prepare();

            final LoadTestParams params = SfaPreferences.getLoadTestParams();
            
            // The core pool size is the slot sum times 100. Example: 1 full plus 1 incremental
            // slot gives 200.
            final ScheduledThreadPoolExecutor threadPool = new ScheduledThreadPoolExecutor(params.getTotalNumberOfSync() * 100);
            sendBroadcast(SyncLoadTestRunner.ACTION_UPDATE);

            
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                	
                    // Reloads the params in place and restarts the login rotation. If the slot sum
                    // grew, one scheduling attempt is made per added slot; for example, growing
                    // from 2 to 4 tries twice.
                    if (msg.obj.toString().endsWith("REFRESH")) {
                    	int oldnumber = params.getTotalNumberOfSync();
                        params.reload(SfaPreferences.getLoadTestParams());
                        nextLogin = 0;
                        if (oldnumber < params.getTotalNumberOfSync()) {
                            for (int i = oldnumber; i < params.getTotalNumberOfSync(); i++) {
                                if (!threadPool.isShutdown())
                                	scheduleItem(threadPool, params);
                            }
                        }
                    } 
                    else {
                    	if (msg.obj.toString().endsWith("STOP"))
                    		stopTest(threadPool);
                    	else {
                    		// Any other object is a LoadTestItem posted by its runner after
                    		// completing.
                    		LoadTestItem item = (LoadTestItem) msg.obj;
                    		finishItem(item);

		                    // After the slot is freed, one replacement is tried. If none is
		                    // scheduled and the id limit has been passed, the test stops once
		                    // every item left in the map is finished.
		                    if (!threadPool.isShutdown() && threadPool.getActiveCount() <= params.getTotalNumberOfSync()) {
		                        if (scheduleItem(threadPool, params))
		                            return;

		                        if (params.totalNumberOfSync > 0 && params.totalNumberOfSync < nextId) {
		                            if (_items != null) {
		                                boolean allFinished = true;
		                                for (LoadTestItem o : _items.values()) {
		                                    if (!o.isFinished()) {
		                                        allFinished = false;
		                                        break;
		                                    }
		                                }
		                                if (allFinished)
		                                    stopTest(threadPool);
		                            }
		                        }
		                    }
	                	}
                    }
                }

				// Drops pending items and interrupts running ones. After a short pause it asks
				// each item still holding a SyncManager to cancel, waits up to 60 seconds for the
				// pool, and quits the looper so run continues past Looper.loop.
				private void stopTest(final ScheduledThreadPoolExecutor threadPool) {
					threadPool.getQueue().clear();
					threadPool.shutdownNow();
					try {
					    Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					if (_items != null)
					    for (LoadTestItem v : _items.values()) {
					        if (v.syncManager != null)
					            v.syncManager.requestCancellation();
					    }
					try {
					    threadPool.awaitTermination(60, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					    e.printStackTrace();
					}
					Looper.myLooper().quit();
				}
            };

            while (scheduleItem(threadPool, params)) { };

            Looper.loop();

            sendBroadcast(SyncLoadTestRunner.ACTION_REFRESH);                      
        }
        
        private LoadTestItem getNextItem(LoadTestParams params) {
            SynchronizationMode mode = null;

            // A positive totalNumberOfSync limits ids to 1..totalNumberOfSync. Example: with 5,
            // the request after id 5 gets null.
            if (params.totalNumberOfSync > 0 && params.totalNumberOfSync < nextId)
                return null;

            // odd ids prefer a full sync, even ids an incremental one
            if (nextId % 2 > 0) {
                if (params.numberOfFullSync > numberOfRunningFullSync) {
                    numberOfRunningFullSync++;
                    mode = SynchronizationMode.SyncComplete;
                } 
                else {
                    if (params.numberOfIncrementalSync > numberOfRunningIncrementalSync) {
                        numberOfRunningIncrementalSync++;
                        mode = SynchronizationMode.SyncDifferential;
                    }
                }
            } 
            else {
                if (params.numberOfIncrementalSync > numberOfRunningIncrementalSync) {
                    numberOfRunningIncrementalSync++;
                    mode = SynchronizationMode.SyncDifferential;
                } 
                else {
                    if (params.numberOfFullSync > numberOfRunningFullSync) {
                        numberOfRunningFullSync++;
                        mode = SynchronizationMode.SyncComplete;
                    }
                }
            }
            // When both slot kinds are full, mode stays null and no id or login is consumed.
            return (mode == null) ? null : new LoadTestItem(getNextId(), getNextLogin(params), mode, params.delayInMiliseconds);
        }
        
        /**
         * Removes the item from the map, records its result through finish, and frees the slot
         * matching its mode.
         */
        synchronized private void finishItem(LoadTestItem item) {
        	_items.remove(item.id);
        	item.finish();
        	if (item.mode.equals(SynchronizationMode.SyncComplete))
        		numberOfRunningFullSync--;
        	else
        		numberOfRunningIncrementalSync--;
        }
        
        synchronized private boolean scheduleItem(ScheduledThreadPoolExecutor threadPool, LoadTestParams params)
        {
        	LoadTestItem item = getNextItem(params);
        	if (item != null)
            {
                _items.put(item.id, item);
                _itemStates.add(item.state);

                long currentTimestamp = System.nanoTime() / 1000000;   //milliseconds
                long waitTimeMilis;
                // Example with interval 2000, the last start at 9000 and three items scheduled at
                // 10000. The first gets start 11000 and waits 1000, the second 13000 and waits
                // 3000, the third 15000 and waits 5000. A gap longer than the interval, including
                // the first call against 0, starts immediately and resets the base.
                if (currentTimestamp - lastScheduledTimestamp <= params.interval) {
                    lastScheduledTimestamp += params.interval;
                    waitTimeMilis = lastScheduledTimestamp - currentTimestamp;
                } else {
                    lastScheduledTimestamp = currentTimestamp;
                    waitTimeMilis = 0;
                }

                threadPool.schedule(getSyncInstanceRunner(item, mHandler), waitTimeMilis, TimeUnit.MILLISECONDS);
                return true;
            }
        	return false;
        }
    }
    
    public void sendBroadcast(String msg) {
        getBroadcastManager().sendBroadcast(new Intent(msg));
    }

    private LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(getBaseContext());
    }
}

/*
 * Background service that sends one custom request to the remote server and hands the JSON reply
 * to statically registered listeners. Each intent carries the request name and JSON payload as
 * extras. The handler holds a partial wake lock, picks the tenant, and posts through a
 * RemoteServerService built from the stored credentials. It then notifies listeners with the
 * reply, or with null when an exception occurs. The static isRunning flag stays raised for the
 * duration of each request.
 */
package cz.solmetro.amber.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.MasterTenant;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.sync.server.utils.Sleeper;
import cz.solmetro.amber.sync.server.utils.SyncReconnectionCounterProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RequestService extends IntentService {

    /**
     * Set while onHandleIntent runs and cleared in its finally block, so other code can poll
     * whether a request is in flight.
     */
    public static boolean  isRunning     = false;
    public static String   wakeLockName  = "cz.solmetro.sfa.sync.RequestService";

    public static interface RequestStateChangedListener {

        public void onRequestStateChanged(Object output);
    }

    private static List<RequestStateChangedListener> _listeners;

    public RequestService() {
        super("RequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        RequestService.isRunning = true;

        Bundle bundle = intent.getExtras();
        String uri = bundle.getString("name");
        String requestJson = bundle.getString("payload");

        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        WakeLock wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RequestService.wakeLockName);

        wakeLock.acquire();

        try {

            ITenant tenant;

            // Multitenant builds address the master tenant; otherwise the tenant that DbAdapter
            // reports as current is used.
            if (Application.getInstance().getResources().getBoolean(R.bool.is_multitenant))
            {
                tenant = MasterTenant.getInstance();
            }
            else
            {
                tenant = DbAdapter.getInstance().getCurrent();
            }

            RemoteServerService server = new RemoteServerService(this, new SyncReconnectionCounterProvider(), new Sleeper(null), SfaPreferences.getUsername(), SfaPreferences.getPassword());
            JSONObject obj = server.customRequest(tenant, uri, requestJson, null);

            // Listeners receive whatever customRequest returned, including null; the catch block
            // also sends null, so listeners cannot tell the two cases apart.
            notifyListeners(obj);

            if (obj != null)
                Log.i("pozice", obj.toString());

        }
        catch (Exception e) {
            notifyListeners(null);
            e.printStackTrace();
        }
        finally {
            RequestService.isRunning = false;
            // Releasing in finally keeps the wake lock from staying held after a failed request.
            wakeLock.release();
        }

    }

    /**
     * The list is created lazily on first registration; adding the same listener twice makes it
     * notified twice per request.
     */
    public static void addStateChangedListener(RequestStateChangedListener listener) {

        if (RequestService._listeners == null)
            RequestService._listeners = new ArrayList<RequestStateChangedListener>();

        RequestService._listeners.add(listener);
    }

    /**
     * Removing the last listener sets the list back to null, matching the lazy creation in
     * addStateChangedListener.
     */
    public static void removeStateChangedListener(RequestStateChangedListener listener) {

        RequestService._listeners.remove(listener);
        if (RequestService._listeners.size() == 0) {
            RequestService._listeners = null;
        }
    }

    private static void notifyListeners(Object output) {

        if (RequestService._listeners != null) {
            for (RequestStateChangedListener l : RequestService._listeners)
                l.onRequestStateChanged(output);
        }
    }
}

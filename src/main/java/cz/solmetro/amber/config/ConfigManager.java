/*
 * Keeps a map from config key to config object, built on first use from every application module.
 * The map is dropped when a sync finishes, so the next lookup rebuilds it. getConfig and
 * resetConfigs synchronize on the same instance, so a reset cannot interleave with a rebuild. The
 * receivers registered in the constructor are what trigger the reset.
 */
package cz.solmetro.amber.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.module.Module;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {
    private final static String DEBUG_TAG = "ConfigManager";
    private final Application _application;
    /**
     * Null means the map is not yet built or has been dropped; getConfig fills it on demand.
     */
    private Map<String, Object> _configs;

    public ConfigManager(Application application) {
        _application = application;

        // Register listener to reset configuration
        BroadcastReceiver bcReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resetConfigs();
            }
        };

        // Both actions share one receiver. They go through LocalBroadcastManager, so only
        // broadcasts sent within this app reach it.
        registerReceiver(bcReceiver, "cz.solmetro.amber.sync.SyncService.FinishDownload");
        registerReceiver(bcReceiver, "cz.solmetro.amber.sync.SyncService.FinishSynchronization");
    }

    public synchronized Object getConfig(String key) {
        if (_configs == null) {
            Log.d(DEBUG_TAG, "Load configs");
            _configs = new HashMap<>();
            for (Module module : _application.getModules()) {
                // Because putAll overwrites, a key defined by several modules keeps the value from
                // the last module in iteration order.
                if (module.createConfigs() != null) {
                    _configs.putAll(module.createConfigs());
                }
            }
        }

        // An unknown key returns null.
        return _configs.get(key);
    }

    private synchronized void resetConfigs() {
        Log.d(DEBUG_TAG, "Reset configs");
        _configs = null;
    }

    private void registerReceiver(BroadcastReceiver bcReceiver, String action) {
        final IntentFilter filter = new IntentFilter(action);
        getBroadcastManager().registerReceiver(bcReceiver, filter);
    }

    private LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(_application);
    }
}

/*
 * Relays a boolean map-mode flag through LocalBroadcastManager. change broadcasts the flag under a
 * fixed action, and each registered instance passes it to its action. The no-argument constructor
 * installs an action that does nothing, so such an instance is useful only for sending.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.LogMessage;

public final class TourplanMapModeChanged {
    private static final String EXTRA_MODE = "Mode";
    private final BroadcastReceiver receiver;

    public TourplanMapModeChanged() {
        this(new Procedure<Boolean>() {
            @Override
            public void execute(Boolean arg0) throws Exception {
            }
        });
    }

    public TourplanMapModeChanged(final Procedure<Boolean> action) {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A broadcast without the mode extra is read as false.
                    action.execute(intent.getBooleanExtra(EXTRA_MODE, false));
                } catch (Exception ex) {
                    // Failures in the action are logged, not rethrown to the broadcast manager.
                    LogMessage.logException(ex);
                }
            }
        };
    }

    public void register(Context context) {
        final IntentFilter filter = new IntentFilter();
        // Must equal the action string used in change, or the receiver never matches.
        filter.addAction("cz.solmetro.sfa.ui.activity.TourplanMapModeChanged.ModeChanged");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public void change(Context context, boolean mode) {
        Intent intent = new Intent();
        intent.setAction("cz.solmetro.sfa.ui.activity.TourplanMapModeChanged.ModeChanged");
        intent.putExtra(EXTRA_MODE, mode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

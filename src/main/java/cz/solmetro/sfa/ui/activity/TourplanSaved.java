/*
 * Runs a callback whenever a unit of work saves an ActivitySfa or a UserDayInfo. register
 * subscribes the receiver through LocalBroadcastManager, using the filter UnitOfWork builds for
 * those two classes, and unregister removes it.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.UserDayInfo;

public final class TourplanSaved {
    private final BroadcastReceiver receiver;

    public TourplanSaved(final Procedure<Void> action) {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                try {
                    // The intent's content is ignored, so the action learns only that a save
                    // happened. Its exceptions are logged and swallowed.
                    action.execute(null);
                } catch (Exception ex) {
                    LogMessage.logException(ex);
                }
            }
        };
    }

    public void register(Context context) {
        final IntentFilter filter = UnitOfWork.createSaveIntentFilter(
                ActivitySfa.class,
                UserDayInfo.class
        );
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}

/*
 * Carries tourplan date changes through LocalBroadcastManager. change sends the date as a long
 * extra under a fixed action, and each registered instance rebuilds an SfaDate from it and hands
 * it to its action. An instance receives only between register and unregister, which must be
 * called on the same instance.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;

public final class TourplanDateChanged {
    private static final String EXTRA_DATE = "Date";
    private final BroadcastReceiver receiver;

    public TourplanDateChanged(final Procedure<SfaDate> action) {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    action.execute(
                            new SfaDate(
                                    intent.getLongExtra(EXTRA_DATE, SfaDate.getToday().toLong())
                            )
                    );
                } catch (Exception ex) {
                    // Exceptions from the action are logged and swallowed, so they never escape
                    // onReceive.
                    LogMessage.logException(ex);
                }
            }
        };
    }

    public void register(Context context) {
        final IntentFilter filter = new IntentFilter();
        // This action string must exactly match the one used in change, or the broadcasts are
        // never delivered.
        filter.addAction("cz.solmetro.sfa.ui.activity.TourplanSectionFragment.DateChanged");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public void change(Context context, SfaDate date) {
        Intent intent = new Intent();
        intent.setAction("cz.solmetro.sfa.ui.activity.TourplanSectionFragment.DateChanged");
        // The date must be non-null; it travels in its long form.
        intent.putExtra(EXTRA_DATE, date.toLong());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

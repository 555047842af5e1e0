/*
 * Shares which tourplan entry is selected among screens through LocalBroadcastManager. change
 * sends the sender's class name and a Params bundle holding a type and an activity id. Each
 * registered receiver compares that name with its own source class and skips matching broadcasts,
 * so a screen does not react to a selection it made itself. Params wraps the Bundle on both the
 * sending and the receiving side.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.LogMessage;

import java.util.UUID;

public final class TourplanSelectedActivityChanged {
    /**
     * Values stored as the Params type. The receiver passes the type through without checking it.
     */
    public static final int EXTRA_TYPE_DAY_START = 0;
    public static final int EXTRA_TYPE_DAY_FINISH = 1;
    public static final int EXTRA_TYPE_ACTIVITY = 2;
    public static final int EXTRA_TYPE_UNKNOWN = 2;
    private static final String EXTRA_PARAMS = "Params";
    private static final String EXTRA_SOURCE = "Source";
    private final BroadcastReceiver receiver;
    /**
     * The owner's class; broadcasts whose source name equals this class name are ignored by this
     * receiver.
     */
    private final Class<?> source;

    public TourplanSelectedActivityChanged(final Class<?> source, final Procedure<Params> action) {
        this.source = source;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A broadcast with no source name never equals the class name, so it is always
                    // delivered.
                    if (!source.getName().equals(intent.getStringExtra(EXTRA_SOURCE))) {
                        action.execute(new Params(intent.getBundleExtra(EXTRA_PARAMS)));
                    }
                } catch (Exception ex) {
                    LogMessage.logException(ex);
                }
            }
        };
    }

    public void register(Context context) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("cz.solmetro.sfa.ui.activity.TourplanSelectedActivityChanged.ActivityChanged");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * The class passed here, not the instance field, tags the intent. A sending screen should pass
     * the same class it used to build its own listener, so that it skips its own broadcast.
     */
    public void change(Context context, Class<?> source, Params params) {

        Intent intent = new Intent();
        intent.setAction("cz.solmetro.sfa.ui.activity.TourplanSelectedActivityChanged.ActivityChanged");
        intent.putExtra(EXTRA_SOURCE, source.getName());
        intent.putExtra(EXTRA_PARAMS, params.asBundle());
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    public static final class Params {
        private static final String EXTRA_ACTIVITY_ID = "ActivityId";
        private static final String EXTRA_TYPE = "Type";
        private final Bundle bundle;

        public Params(int type, UUID activityId) {
            this(new Bundle());
            this.bundle.putInt(EXTRA_TYPE, type);
            this.bundle.putSerializable(EXTRA_ACTIVITY_ID, activityId);
        }

        public Params(Bundle bundle) {
            this.bundle = bundle;
        }

        public int type() {
            // A missing type reads as 0, the same value as EXTRA_TYPE_DAY_START.
            return this.bundle.getInt(EXTRA_TYPE);
        }

        public UUID activityId() {
            // Returns null when no id was stored.
            return (UUID) this.bundle.getSerializable(EXTRA_ACTIVITY_ID);
        }

        /**
         * Builds a fresh Bundle from the two read-back values instead of returning the wrapped
         * one, so only the type and the activity id travel.
         */
        public Bundle asBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_TYPE, type());
            bundle.putSerializable(EXTRA_ACTIVITY_ID, activityId());
            return bundle;
        }
    }
}

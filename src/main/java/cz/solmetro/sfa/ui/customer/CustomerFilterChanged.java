/*
 * Wraps an in-process LocalBroadcastManager channel that carries a CustomerFilter. change sends
 * the filter as a serializable extra, and a registered instance hands each received filter to its
 * action. Register and unregister must be called on the same instance, since both use the single
 * receiver it creates.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.sfa.filters.CustomerFilter;

public final class CustomerFilterChanged {
	private static final String EXTRA_FILTER = "Filter";
	private final BroadcastReceiver receiver;

	public CustomerFilterChanged() {
		// No-op action, for instances that only send filter changes.
		this(new Procedure<CustomerFilter>() {
			@Override
			public void execute(CustomerFilter argument) throws Exception {
			}
		});
	}

	public CustomerFilterChanged(final Procedure<CustomerFilter> action) {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any exception from the action is logged and swallowed, so it does not propagate
				// out of onReceive.
				try {
					action.execute((CustomerFilter) intent
							.getSerializableExtra(EXTRA_FILTER));
				} catch (Exception ex) {
					LogMessage.logException(ex);
				}
			}
		};
	}

	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		// Must match the action string set in change, or no broadcast reaches this receiver.
		filter.addAction("cz.solmetro.sfa.ui.customer.CustomerFilterChanged.Filter");
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
				filter);
	}

	public void unregister(Context context) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	public void change(Context context, CustomerFilter filter) {
		Intent intent = new Intent();
		intent.setAction("cz.solmetro.sfa.ui.customer.CustomerFilterChanged.Filter");
		intent.putExtra(EXTRA_FILTER, filter);

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}

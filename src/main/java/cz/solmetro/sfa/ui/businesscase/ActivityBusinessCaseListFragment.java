/*
 * A fragment that lists the business cases of one activity, whose id comes from the fragment
 * arguments through Args. The list content is kept in the fragment's bag, keyed by the content
 * class name, and created on demand. ProgressControl loads the content and shows it through
 * ActivityBusinessCaseListContent.Control inside OutfitControl. The watchdog listens for local
 * save broadcasts of BusinessCase or ActivityBusinessCase and announces them to its target, so the
 * list refreshes after such saves. onDestroy unregisters the last receiver.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.sfa.entities.ActivityBusinessCase;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.ui.OutfitControl;

import java.util.UUID;

public class ActivityBusinessCaseListFragment extends FragmentBase {
	
	/**
	 * The content is created lazily from the argument activity id and stored in the bag under the
	 * class name, so an existing instance there is reused rather than rebuilt.
	 */
	private final BagItem<ActivityBusinessCaseListContent> data
		= new BagItem<>(this::bag
			, () -> ActivityBusinessCaseListContent.class.getName()
			, ActivityBusinessCaseListContent.class
			, () -> new ActivityBusinessCaseListContent(new Args(getArguments()).activityId()));

	/**
	 * The receiver registered by the current watchdog, if any.
	 */
	private BroadcastReceiver receiver;

	@Override
	public void onDestroy() {
		// Only the most recent receiver is held here, so unregistering it and clearing the field
		// leaves nothing registered.
		if (this.receiver != null) {
			LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(this.receiver);
			this.receiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected Control control() throws Exception {
		return new OutfitControl(this::requireContext, new ProgressControl(this::requireContext, this::bag,
				() -> "4a919801-f0fa-4102-bf7b-b621f10c983b"
				, this.data, new Watchdog() {
			
			@Override
			public void watch(Watchdog.Target target) throws Exception {
				// Any receiver from an earlier watch call is dropped first, so repeated watch
				// calls never leave two receivers announcing the same save.
				if (receiver != null) {
					LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
				}
				receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Failures are logged and not rethrown, so a failed refresh does not
						// escape the broadcast callback.
						try {
							target.announce();
						} catch (final Exception e) {
							LogMessage.logException(e);
						}
					}
				};
				LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
						receiver
						, UnitOfWork.createSaveIntentFilter(BusinessCase.class
								, ActivityBusinessCase.class)
				);
			}
		}, new ActivityBusinessCaseListContent.Control(this::getActivity, data::value)));
	}
	
	public static final class Args implements BundleEx {
		
		/**
		 * The class name prefix keeps this key apart from other extras in the same bundle.
		 */
		private static final String EXTRA_ACTIVITY_ID = Args.class.getName() + ".ActivityId";
		
		private final Bundle args;
		
		public Args(final UUID activityId) {
			this(new Bundle());
			this.args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
		}
		
		/**
		 * This wraps an existing bundle, such as the fragment's arguments, without copying it.
		 */
		Args(final Bundle args) {
			this.args = args;
		}
		
		/**
		 * Returns null when the bundle has no activity id entry.
		 */
		public UUID activityId() {
			return this.args.containsKey(EXTRA_ACTIVITY_ID)
					? (UUID) this.args.getSerializable(EXTRA_ACTIVITY_ID)
					: null;
		}

		@Override
		public Bundle asBundle() {
			return this.args;
		}
	}
}

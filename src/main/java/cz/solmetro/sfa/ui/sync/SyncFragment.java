/*
 * Shows the synchronization screen: a list of sync groups with their progress, a footer line with
 * the last sync result, and buttons to start, cancel or refresh the synchronization setup. The
 * SyncFragmentMode passed in the arguments decides which buttons, menu items and log footer
 * appear. Syncs run in a service started through SfaDemoSyncService, while the fragment reads the
 * app-wide SyncManager to draw its state. While resumed, it listens for local broadcasts from the
 * sync service and redraws buttons, label and list on each one. An install-update broadcast starts
 * the update and closes the activity.
 */
package cz.solmetro.sfa.ui.sync;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.ApkArticle;
import cz.solmetro.amber.sync.LastUserSyncMode;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.SyncResult;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.amber.sync.items.ISyncItem;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.IntentUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.sync.SfaDemoSyncService;
import cz.solmetro.sfa.sync.SyncListAdapter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Acts as a master fragment that has no filter, detail provider or per-record refresh, so those
 * interface methods below are empty or return null or false.
 */
public class SyncFragment extends FragmentBase implements IMasterFragment {
	public static final int MENU_ID = 8;
	public static final String SYNC_REQUEST_INTENT = "cz.solmetro.sfa.ui.sync.request";
	/**
	 * Argument key for a serialized SyncFragmentMode; when it is absent, onCreate falls back to
	 * STANDARD.
	 */
	public static final String EXTRA_MODE = "cz.solmetro.sfa.ui.sync.SyncFragment.Mode";

	SyncListAdapter adapter;
	String message;
	private LastUserSyncMode lastSyncMode;
	private SyncFragmentMode _mode;
	Button btnSync, btnCancel;
	private Button btnRefreshSynchronizationSetup;
	View pnlLog;
	TextView logMsg;
	ListView synclist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastSyncMode = new LastUserSyncMode(getActivity());

		Bundle args = getArguments();
		if (args != null && args.containsKey(EXTRA_MODE))
			_mode = (SyncFragmentMode) args.getSerializable(EXTRA_MODE);
		else
			_mode = SyncFragmentMode.STANDARD;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sync, container, false);

		synclist = (ListView) view.findViewById(R.id.synclist);
		adapter = new SyncListAdapter(getActivity());
		synclist.setAdapter(adapter);
		// The list gets the manager's sync groups only while a sync runs or the current sync mode
		// shows progress; otherwise it gets null.
		adapter.setItems((getSyncManager().isSyncRunning() || getSyncManager().getMode().isProgressVisible()) ? getSyncManager()
				.getSyncGroups() : null);

		synclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ISyncItem item = adapter.onItemClicked(position);
				if (item != null && item instanceof SyncGroup) {
					SyncGroup gr = (SyncGroup) item;
					// For an expanded group, its child rows follow it in the list, so the last
					// child sits at position plus block count. For example, a group at 3 with 4
					// blocks ends at 7, and the list scrolls if row 7 is at or past the last
					// visible row.
					if (gr.getExpanded() && gr.getSyncBlocks().size() > 0) {
						int lastPos = position + gr.getSyncBlocks().size();
						if (synclist.getLastVisiblePosition() <= lastPos) {
							synclist.smoothScrollToPosition(lastPos);
						}
					}
				}
			}
		});

		// The log panel is added as a list footer, so it scrolls with the sync rows instead of
		// staying fixed on screen.
		pnlLog = getActivity().getLayoutInflater().inflate(R.layout.sync_footer, synclist, false);
		synclist.addFooterView(pnlLog, null, true);
		logMsg = (TextView) pnlLog.findViewById(R.id.textLine);
		((ImageView) pnlLog.findViewById(R.id.image)).setImageResource(R.drawable.ic_information_circle_gray);

		btnSync = (Button) view.findViewById(R.id.btnSync);
		btnSync.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Sync starts on the finger press (ACTION_DOWN), not on release. Returning false
				// lets the button still run its normal touch handling, such as the pressed state.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startSync();
				}
				return false;
			}
		});
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SyncManager manager = getSyncManager();
					// Cancellation is only requested while a sync runs. Passing false then
					// refreshes the existing rows instead of replacing the list.
					if (manager.isSyncRunning()) {
						manager.requestCancellation();
						updateControls(false);
					}
				}
				return false;
			}
		});
				
		btnRefreshSynchronizationSetup = (Button) view.findViewById(R.id.btnRefreshSynchronizationSetup);
		btnRefreshSynchronizationSetup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startSyncService(SynchronizationMode.SYNCHRONIZATION_SETUP);
			}
		});

		updateLabel();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared here, so updateControls checks for null before touching the list.
		adapter = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.sync_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.menu_item_full_synchronization).setVisible(_mode.isMenuItemFullSyncVisible());
		// Upload is offered only in STANDARD mode after a real sync. Since getYear counts from
		// 1900, a year above 100 means a date from 2001 on.
		menu.findItem(R.id.menu_item_sync_upload).setVisible(
				_mode == SyncFragmentMode.STANDARD
						&& SfaPreferences.getLastSync() != null
						&& SfaPreferences.getLastSync().getYear() > 100);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_full_synchronization) {
			// Each tenant's stored row version is reset to 0 before the complete sync starts.
			for (ITenant tenant : SfaApp.getAllTenants()) {
				Setting.setLastSyncRowVersion(0L, tenant);
			}
			startSyncService(SynchronizationMode.SyncComplete);
			return true;
		}

		if (item.getItemId() == R.id.menu_item_sync_upload) {
			// An upload is allowed only if the last sync is fewer retention days old. Otherwise an
			// alert reports that the data is too old and nothing starts.
			if (DateUtils.daysBetween(SfaPreferences.getLastSync(), new Date()) < Setting.getSyncRetentionIntervalInDays())
				startSyncService(SynchronizationMode.UploadEntities);
			else
				new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.too_old_data_title).setMessage(R.string.too_old_data_notification)
						.setNeutralButton(R.string.confirm, null).show();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// ------------ MASTER ---------------------

	@Override
	public void onFragmentSelected() {
	}

	@Override
	public void resetFilter() {
	}

	@Override
	public void filter(Object selectedObject) {
	}

	@Override
	public String getMenuId() {
		return Integer.toString(MENU_ID);
	}

	@Override
	public String getTitle() {
		return SfaApp.getContext().getString(R.string.sync);
	}

	@Override
	public DetailFragmentProvider getDetailProvider() {
		return null;
	}

	@Override
	public Object getFilter() {
		return null;
	}

	@Override
	public boolean isFilterActive() {
		return false;
	}

	@Override
	public void refreshItem(UUID recordId) {

	}

	@Override
	public void onTenantChanged() {
	}

	// ------------ PRIVATE ---------------------

	private void updateControls(boolean reloadItems) {
		// While a sync runs, only Cancel shows, and it is disabled and relabelled once
		// cancellation is requested. Otherwise the mode picks Sync (STANDARD) or refresh setup
		// (SYNCHRONIZATION_SETUP). When reloadItems is true the adapter gets a new group list, or
		// null if the mode hides progress; when false the current rows are only refreshed.
		if (getSyncManager().isSyncRunning()) {
			boolean isCancalling = getSyncManager().isCancellationRequested();
			btnSync.setVisibility(View.GONE);
			btnRefreshSynchronizationSetup.setVisibility(View.GONE);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setEnabled(!isCancalling);
			btnCancel.setText(isCancalling ? R.string.sync_cancelling : R.string.sync_cancel);
		} else {
			btnSync.setVisibility(_mode == SyncFragmentMode.STANDARD? View.VISIBLE : View.GONE);
			btnRefreshSynchronizationSetup.setVisibility(_mode == SyncFragmentMode.SYNCHRONIZATION_SETUP? View.VISIBLE : View.GONE);
			btnCancel.setVisibility(View.GONE);
		}

		updateLabel();

		if (adapter != null) {
			if (reloadItems)
				adapter.setItems(getSyncManager().getMode().isProgressVisible() ? getSyncManager().getSyncGroups()
						: null);
			else
				adapter.updateItems();
		}
	}

	private void updateLabel() {
		// Broadcasts can arrive after the fragment is detached, and getString needs an attached
		// activity.
		if (getActivity() == null)
			return;
		SyncManager manager = getSyncManager();
		
		// The mode sets the footer's visibility first, but an ordinary running sync hides it again
		// below, so it only shows cancelling or new-version notices during a sync.
		pnlLog.setVisibility(_mode.isLogVisible() ? View.VISIBLE : View.GONE);
		if (manager.isSyncRunning()) {
			SyncResult.Conclusion conclusion = manager.getSyncConclusion();
			if (conclusion == SyncResult.Conclusion.ABORTED) {
				logMsg.setText(R.string.sync_progress_cancelling);
			} else if (conclusion == SyncResult.Conclusion.UPDATE) {
				logMsg.setText(R.string.sync_progress_new_version);
			} else {
				logMsg.setText(R.string.sync_progress);
				pnlLog.setVisibility(View.GONE);
			}
		} else if (SfaPreferences.getLastSync() == null || SfaPreferences.getLastSync().getYear() <= 100) {
			// getYear() counts from 1900, so early dates mean no real sync has happened yet
			logMsg.setText(getString(R.string.no_sync_finished));
		} else {
			// Any failure while formatting the date or the last sync mode is shown in the footer
			// as an error text instead of being thrown.
			try {
				logMsg.setText(String.format(
					"%s %s %s", 
					getString(R.string.last_sync_finished),
					SimpleDateFormat.getDateTimeInstance().format(SfaPreferences.getLastSync()), 
					lastSyncMode.asString()));
			} catch (Exception e) {
				logMsg.setText(String.format("Error: %s", e.getMessage()));
			}
		}
	}

	/**
	 * Shared by the start, progress and finish broadcasts; each one reloads the group list through
	 * updateControls(true).
	 */
	private BroadcastReceiver _controlRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateControls(true);
		}
	};
	private BroadcastReceiver _installUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A failure is logged and the receiver returns, so the activity is not closed when
				// the update could not start.
				IntentUtils.startUpdate(getActivity(), new ApkArticle(() -> Application.getInstance()));
			}catch (Exception e) {
				LogMessage.logException(e);
				return;
			}
			// Reached only when startUpdate did not throw.
			getActivity().finish();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Redraws before listening, so changes made while the fragment was paused, and not seen by
		// it, still appear.
		updateControls(true);
		getBroadcastManager().registerReceiver(_controlRefreshReceiver,
				new IntentFilter("cz.solmetro.amber.sync.SyncService.StartSynchronization"));
		getBroadcastManager().registerReceiver(_controlRefreshReceiver,
				new IntentFilter("cz.solmetro.amber.sync.SyncService.SyncProgress"));
		getBroadcastManager().registerReceiver(_controlRefreshReceiver,
				new IntentFilter("cz.solmetro.amber.sync.SyncService.FinishSynchronization"));
		getBroadcastManager().registerReceiver(_installUpdateReceiver,
				new IntentFilter("cz.solmetro.amber.sync.SyncService.InstallUpdate"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here matches the registration in onResume, so no broadcast reaches the
		// fragment while it is paused.
		getBroadcastManager().unregisterReceiver(_controlRefreshReceiver);
		getBroadcastManager().unregisterReceiver(_installUpdateReceiver);
	}

	private void startSyncService(SynchronizationMode mode) {
		SfaDemoSyncService.startSyncService(getActivity(), mode, true);
	}

	private SyncManager getSyncManager() {
		return SfaApp.getInstance().getSyncManager();
	}

	private LocalBroadcastManager getBroadcastManager() {
		return LocalBroadcastManager.getInstance(getActivity());
	}

	public void startSync() {
		Date lastSyncDate = SfaPreferences.getLastSync();
		// With no last sync, or one dated before 2000 (getYear below 100), a complete sync runs.
		// Within the retention interval a differential sync runs. Otherwise the too-old alert
		// shows and no sync starts.
		if (lastSyncDate == null || lastSyncDate.getYear() < 100)
			startSyncService(SynchronizationMode.SyncComplete);
		else if (DateUtils.daysBetween(SfaPreferences.getLastSync(), new Date()) < Setting
				.getSyncRetentionIntervalInDays()) {
			startSyncService(SynchronizationMode.SyncDifferential);
		} else
			new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.too_old_data_title).setMessage(R.string.too_old_data_notification)
					.setNeutralButton(R.string.confirm, null).show();
	}
}

/*
 * Screen that starts a synchronization when it opens and shows the progress and last-sync status.
 * onCreate builds the list of sync groups with a footer log line, then startSync picks a mode from
 * the intent extra or from the age of the last sync, and updateLabel fills the footer. While the
 * screen is resumed, local broadcasts from the sync service refresh the list and label and close
 * the screen when synchronization finishes. An install-update broadcast starts the app update.
 * Sync state lives in the app-wide SyncManager and in stored preferences; the activity keeps only
 * its views, its adapter and a run flag.
 */
package cz.solmetro.sfa.ui.sync;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.ApkArticle;
import cz.solmetro.amber.sync.LastUserSyncMode;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.SyncResult;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.amber.sync.items.ISyncItem;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.IntentUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.sync.SfaDemoSyncService;
import cz.solmetro.sfa.sync.SyncListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Aktivita pro zobrazeni statusu synchronizace
 */
public class SyncActivity extends FragmentActivityBase {
    /**
     * Provides the text of the last sync mode that is appended to the finish time in the footer.
     */
    private LastUserSyncMode lastSyncMode;
    /**
     * Only ever set to STANDARD, in onCreate; its isLogVisible decides whether the footer shows in
     * updateLabel.
     */
    private SyncFragmentMode _mode;
    SyncListAdapter adapter;
    ListView synclist;
    Button btnSync;
    Button btnCancel;
    private Button btnRefreshSynchronizationSetup;
    TextView logMsg;
    /**
     * Becomes true after the first startSync call, whether or not a service was started, so any
     * later call returns at once.
     */
    private boolean isRunning;
    View pnlLog;

    /**
     * Broadcast receiver pro odchycení eventů synchronizace
     */
    private BroadcastReceiver _controlRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Re-reads the groups on every start, progress and finish event; on the finish event
            // the screen then closes.
            updateControls(true);

            if (intent.getAction().equals("cz.solmetro.amber.sync.SyncService.FinishSynchronization")) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lastSyncMode = new LastUserSyncMode(this);
        this._mode = SyncFragmentMode.STANDARD;

        setContentView(R.layout.sync);
        synclist = (ListView) findViewById(R.id.synclist);
        this.adapter = new SyncListAdapter(this);
        this.synclist.setAdapter(adapter);
        // Groups are shown only while a sync is running or the mode keeps progress visible;
        // otherwise null is passed.
        this.adapter.setItems(getSyncManager().isSyncRunning() || getSyncManager().getMode().isProgressVisible()
                ? getSyncManager().getSyncGroups()
                : null);

        this.synclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ISyncItem clickedItem = adapter.onItemClicked(position);
                if (clickedItem != null && clickedItem instanceof SyncGroup) {
                    SyncGroup clickedGroup = (SyncGroup) clickedItem;
                    if (clickedGroup.getExpanded() && clickedGroup.getSyncBlocks().size() > 0) {
                        // The group's blocks are expected as the rows right after it; for example,
                        // a group at position 3 with 4 blocks puts the last block at 7.
                        int potesitionOfLastSyncBlock = position + clickedGroup.getSyncBlocks().size();
                        if (synclist.getLastVisiblePosition() <= potesitionOfLastSyncBlock) {
                            //Scroll only if last item of SyncBlocks is out of screen, if it is on screen dont scroll
                            synclist.smoothScrollToPosition(potesitionOfLastSyncBlock);
                        }
                    }
                }
            }
        });

        // The footer belongs to the list, so it scrolls with the groups; its textLine view
        // receives every status message.
        pnlLog = getLayoutInflater().inflate(R.layout.sync_footer, this.synclist, false);
        this.synclist.addFooterView(pnlLog, null, true);
        logMsg = (TextView) pnlLog.findViewById(R.id.textLine);

        ImageView iconText = (ImageView) pnlLog.findViewById(R.id.image);
        iconText.setImageResource(R.drawable.ic_information_circle_gray);

        btnSync = (Button) findViewById(R.id.btnSync);
        // All three buttons are hidden here, and nothing in this class shows them again.
        btnSync.setVisibility(View.GONE);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);

        btnRefreshSynchronizationSetup = (Button) findViewById(R.id.btnRefreshSynchronizationSetup);
        btnRefreshSynchronizationSetup.setVisibility(View.GONE);
        startSync();
        updateLabel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that updateControls, which checks for null, stops touching the list after the
        // activity is destroyed.
        adapter = null;
    }

    /**
     * With itemsChanged true the groups are read again from the sync manager; with false only the
     * rows already held are refreshed. Every shown call passes true.
     */
    private void updateControls(boolean itemsChanged) {
        updateLabel();
        if(adapter != null) {
            if (itemsChanged) {
                this.adapter.setItems(getSyncManager().getMode().isProgressVisible() ? getSyncManager().getSyncGroups() : null);
            } else {
                this.adapter.updateItems();
            }
        }
    }

    private void updateLabel() {
        SyncManager syncManager = getSyncManager();
        pnlLog.setVisibility(this._mode.isLogVisible() ? View.VISIBLE : View.GONE);
        if (syncManager.isSyncRunning()) {
            SyncResult.Conclusion conclusion = syncManager.getSyncConclusion();
            if (conclusion == SyncResult.Conclusion.ABORTED) {
                logMsg.setText(R.string.sync_progress_cancelling);
            } else if (conclusion == SyncResult.Conclusion.UPDATE) {
                this.logMsg.setText(R.string.sync_progress_new_version);
            } else {
                this.logMsg.setText(R.string.sync_progress);
                // A running sync that is neither aborted nor updating hides the footer; only the
                // cancelling and new-version texts stay visible, and only if the mode allows the
                // log.
                pnlLog.setVisibility(View.GONE);
            }
        } else {
            // Date.getYear counts from 1900, so only a last sync dated after the year 2000 is
            // shown with its time.
            if (SfaPreferences.getLastSync() != null && SfaPreferences.getLastSync().getYear() > 100) {
                try {
                    // Formats the date and time in the default locale's style, followed by the
                    // last sync mode text.
                    logMsg.setText(String.format("%s %s %s", getString(R.string.last_sync_finished), SimpleDateFormat.getDateTimeInstance().format(SfaPreferences.getLastSync()), lastSyncMode.asString()));
                } catch (final Exception ex) {
                    // Any formatting failure is shown in the footer instead of being thrown.
                    logMsg.setText(String.format("Error: %s", ex.getMessage()));
                }
            } else {
                logMsg.setText(getString(R.string.no_sync_finished));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Catches up on events missed while paused, because the receivers only listen between
        // onResume and onPause.
        updateControls(true);
        // One receiver is registered under three filters; unregisterReceiver in onPause removes
        // all of them at once.
        getBroadcastManager().registerReceiver(this._controlRefreshReceiver,
                new IntentFilter("cz.solmetro.amber.sync.SyncService.StartSynchronization"));
        getBroadcastManager().registerReceiver(this._controlRefreshReceiver,
                new IntentFilter("cz.solmetro.amber.sync.SyncService.SyncProgress"));
        getBroadcastManager().registerReceiver(this._controlRefreshReceiver,
                new IntentFilter("cz.solmetro.amber.sync.SyncService.FinishSynchronization"));
        getBroadcastManager().registerReceiver(this._installUpdateReceiver,
                new IntentFilter("cz.solmetro.amber.sync.SyncService.InstallUpdate"));
    }

    @Override
    public void onPause() {
        super.onPause();

        getBroadcastManager().unregisterReceiver(this._controlRefreshReceiver);
        getBroadcastManager().unregisterReceiver(this._installUpdateReceiver);
    }

    private BroadcastReceiver _installUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                IntentUtils.startUpdate(SyncActivity.this, new ApkArticle(Application::getInstance));
            } catch (Exception e) {
                LogMessage.logException(e);
                // A failed update start is logged and the screen stays open.
                return;
            }

            // The screen closes only after the update has started.
            finish();
        }
    };

    private void startSyncService(SynchronizationMode mode) {
        SfaDemoSyncService.startSyncService(this, mode, true);
    }

    private SyncManager getSyncManager() {
        // Sync state is held app-wide, so it does not depend on this activity instance.
        return SfaApp.getInstance().getSyncManager();
    }

    private LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(this);
    }

    public void startSync() {
        if (isRunning) {
            return;
        }
        // An explicit mode passed by the caller overrides the age-based choice below.
        SynchronizationMode sync = (SynchronizationMode) this.getIntent().getSerializableExtra("SynchronizationMode");

        if (sync != null) {
           startSyncService(sync);
        } else {
            // No recorded sync, or one dated before 2000 by getYear's 1900 base, forces a complete
            // sync.
            if (SfaPreferences.getLastSync() == null || SfaPreferences.getLastSync().getYear() < 100) {
                startSyncService(SynchronizationMode.SyncComplete);
            } else {
                // With a retention of 7 days, a last sync 3 days ago gives 3 < 7 and a
                // differential sync; 7 days or more shows the dialog and starts nothing.
                if (DateUtils.daysBetween(SfaPreferences.getLastSync(), new Date()) < Setting.getSyncRetentionIntervalInDays()) {
                    startSyncService(SynchronizationMode.SyncDifferential);
                } else {
                    // The dialog only informs the user; its button has no listener, so this path
                    // never starts a sync.
                    new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.too_old_data_title)
                        .setMessage(R.string.too_old_data_notification)
                        .setNeutralButton(R.string.confirm, null)
                        .show();
                }
            }
        }
        isRunning = true;
    }
}

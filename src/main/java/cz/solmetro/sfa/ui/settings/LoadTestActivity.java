/*
 * Shows the progress of a synchronization load test and lets the user start or stop it, with the
 * test parameter editor placed in the right panel. Two local broadcasts from the load-test service
 * set dirty flags. If no poll is pending, either broadcast starts a main-thread Handler loop that
 * ticks every 100 ms while the service reports it is running. Each tick either rebuilds the list
 * from the service's item states, keeping only started items, or redraws the current adapter, and
 * then syncs the Start and Stop buttons. Receivers and the loop exist only between onResume and
 * onPause.
 */
package cz.solmetro.sfa.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import cz.solmetro.amber.sync.loadtest.LoadTestItemState;
import cz.solmetro.amber.sync.loadtest.SyncLoadTestService;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.sync.loadtest.SfaSyncLoadTestService;
import cz.solmetro.sfa.ui.WizardPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LoadTestActivity extends FragmentActivityBase {
    @Override
    protected int getLayoutResId() {
        return R.layout.loadtest_activity;
    }

    @IView
    ListView synclist;

    @IView
    Button btnStart;

    @IView
    Button btnStop;

    @IView
    ViewPager pager;

    /**
     * Row count stored by the last updateList, after filtering to started items. The initial -1
     * can never equal a count, so the size check fails until the first build.
     */
    int _lastDataLength = -1;

    /**
     * True when the service's current item-state count equals the count stored by updateList, so
     * the existing adapter can just redraw. Example: 4 states against a stored 4 gives true; once
     * a fifth state appears the check is 5 against 4 and the caller rebuilds. A null list from the
     * service counts as 0.
     */
    protected boolean dateSizeUnchanged() {
        List<LoadTestItemState> items = SyncLoadTestService.getItemStates();
        int count = items != null ? items.size() : 0;

        return count == _lastDataLength;
    }

    /**
     * Dirty flags set by the two receivers and consumed by the polling runnable. An update request
     * takes precedence over a refresh.
     */
    boolean _refreshNeeded = false;
    boolean _updateNeeded = false;

    /**
     * Non-null only while a poll is scheduled; the receivers treat null as the signal to start a
     * new loop.
     */
    private Handler _handler = null;

    private Runnable _runnable = new Runnable() {

        @Override
        public void run() {

            // A full update rebuilds the list and clears both flags, because the new adapter
            // already shows fresh data.
            if (_updateNeeded) {
                updateList();
                _updateNeeded = false;
                _refreshNeeded = false;
            } else if (_refreshNeeded) {
                // A refresh only redraws when an adapter exists and the item count is unchanged.
                // Otherwise rows were added or removed, so the list is rebuilt.
                if (_adapter != null && _data != null
                        && dateSizeUnchanged()) {
                    _adapter.notifyDataSetChanged();

                } else {
                    updateList();
                }
                _refreshNeeded = false;
            }

            // Buttons are synced on every tick, including the last one, so Start shows again once
            // the service stops.
            updateButtons();

            // The loop reschedules itself only while the test runs. Dropping the handler lets the
            // next broadcast start a fresh loop.
            if (SyncLoadTestService.isRunning())
            {
                _handler.postDelayed(this, 100);
            }
            else
            {
                _handler = null;
            }
        }
    };

    @Override
    protected void onFindViews() {
        super.onFindViews();
        setTitle(R.string.load_test);

        // Only layouts that contain the pager get the portrait lock and the wizard adapter.
        if (pager != null) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            WizardPagerAdapter adapter = new WizardPagerAdapter(this);
            pager.setAdapter(adapter);
        }

        btnStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoadTestActivity.this, SfaSyncLoadTestService.class);
                startService(intent);
                // Both buttons stay hidden until a polling tick runs updateButtons and shows the
                // one that matches the service state.
                btnStop.setVisibility(View.INVISIBLE);
                btnStart.setVisibility(View.INVISIBLE);
            }
        });

        btnStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping only sends a request to the service; which button reappears is decided
                // by a later tick.
                SyncLoadTestService.requestStop();
                btnStop.setVisibility(View.INVISIBLE);
                btnStart.setVisibility(View.INVISIBLE);
            }
        });

        // Puts a new parameters fragment into the right panel and executes the transaction
        // immediately, so the fragment exists as soon as onFindViews returns.
        _paramsFragment = new LoadTestParamsFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.right_panel, _paramsFragment);
        transaction.commit();
        manager.executePendingTransactions();
    }

    private BroadcastReceiver _refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A new loop starts only if none is pending; otherwise the running loop picks up the
            // flag on its next tick.
            if (_handler == null)
            {
                _handler = new Handler();
                _handler.postDelayed(_runnable, 100);
            }
            _refreshNeeded = true;
        }
    };

    /**
     * Schedules the loop the same way as the refresh receiver, but requests a full rebuild of the
     * list.
     */
    private BroadcastReceiver _updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (_handler == null)
            {
                _handler = new Handler();
                _handler.postDelayed(_runnable, 100);
            }
            _updateNeeded = true;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Receivers are registered here and removed in onPause, so broadcasts are handled only
        // while the activity is in the foreground.
        getBroadcastManager().registerReceiver(_refreshReceiver,
                new IntentFilter("cz.solmetro.amber.sync.loadtest.Refresh"));

        getBroadcastManager().registerReceiver(_updateReceiver,
                new IntentFilter("cz.solmetro.amber.sync.loadtest.Update"));

        // Builds the list right away so the current state shows even if no broadcast arrives.
        updateList();
    }

    List<LoadTestItemState> _data;
    LoadTestItemAdapter _adapter;
    LoadTestParamsFragment _paramsFragment;

    public class LoadTestItemAdapter extends ListAdapterBase<LoadTestItemState> {


        public LoadTestItemAdapter(Context context) {
            super(context);

        }

        public LoadTestItemAdapter(Context context, List<LoadTestItemState> data) {
            super(context, data);

        }

        private class ViewHolder {
            @IView
            TextView params;
            @IView
            TextView progress;
            @IView
            ProgressBar progressBar;

        }

        @Override
        protected int getLayoutResId() {
            return R.layout.loadtest_item;
        }

        @Override
        protected Object getNewViewHolderInstance() {
            return new ViewHolder();
        }

        @Override
        protected void updateView(View convertView, LoadTestItemState item, int position) {

            // The ViewHolder kept in the row's tag, which is the type returned by
            // getNewViewHolderInstance.
            ViewHolder holder = (ViewHolder) convertView.getTag();


            holder.params.setText(item.getDescription());
            holder.progress.setText(item.progress);
            // Max is set before progress, so on a reused row the current value is not clamped
            // against the previous item's maximum.
            holder.progressBar.setMax(item.totalProgress);
            holder.progressBar.setProgress(item.currentProgress);

            // The bar is shown only for items still running; other items show just their text.
            if (item.isRunning()) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Replaces the data with a fresh snapshot and builds a new adapter over it. Items not yet
     * started are skipped: 10 states with 3 started give 3 rows, and 3 is stored as the last
     * length.
     */
    private void updateList() {

        List<LoadTestItemState> tmp = SyncLoadTestService.getItemStatesSafe();
        _data = new ArrayList<LoadTestItemState>();

        if (tmp != null)
        {
            for (LoadTestItemState item: tmp)
            {
                if (item.started)
                    _data.add(item);
            }
        }
        _adapter = new LoadTestItemAdapter(LoadTestActivity.this, _data);
        synclist.setAdapter(_adapter);
        // Passing the item count as the selection moves the list to its end so the newest rows
        // stay visible.
        synclist.setSelection(_adapter.getCount());
        _lastDataLength = _data.size();
    }

    @Override
    public void onPause() {
        super.onPause();
        getBroadcastManager().unregisterReceiver(_refreshReceiver);
        getBroadcastManager().unregisterReceiver(_updateReceiver);

        // Cancels the pending poll and clears the handler, so the next broadcast after resume
        // starts a new loop instead of assuming one is running.
        if (_handler != null) {
            _handler.removeCallbacks(_runnable);
            _handler = null;
        }
    }

    private LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(this);
    }

    /**
     * Shows Stop while the service runs and Start otherwise. The hidden button is GONE, so it
     * takes no space in the layout.
     */
    private void updateButtons() {
        if (SyncLoadTestService.isRunning())
        {
            btnStop.setVisibility(View.VISIBLE);
            btnStart.setVisibility(View.GONE);
        }
        else
        {
            btnStop.setVisibility(View.GONE);
            btnStart.setVisibility(View.VISIBLE);
        }

    }
}

/*
 * Drives the end-of-day process on one screen. A container panel shows one step fragment at a
 * time: cash dispensing first, then the financial statement, then optionally a sync fragment. Once
 * the process is done, a finish panel with a close button replaces the container. Step fragments
 * report back through the IEndDayProcess callbacks, each of which swaps the container fragment.
 * The _isFinished flag decides which panel is visible and whether Back asks for confirmation, and
 * it is kept across recreation in the saved state.
 */
package cz.solmetro.sfa.ui.vanselling.endday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.sync.SfaDemoSyncService;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.sync.SyncFragment;

import java.util.UUID;

public class EndDayActivity extends FragmentActivityBase implements IEndDayProcess, ConfirmationDialogFragment.Listener {
    /**
     * Read only in onFinancialStatementCompleted; while false the synchronization step is skipped
     * and the finish panel follows the financial statement directly.
     */
    private static boolean AUTO_START_SYNC;

    /**
     * Key of the SfaDate extra written by IntentBuilder.build and read back in onResolveFields.
     */
    public static final String EXTRA_USER_DAY_INFO_DATE = "cz.solmetro.sfa.ui.vanselling.endday.EndDayActivity.UserDayInfoDate";
    private static final String SAVED_STATE_IS_FINISHED = "cz.solmetro.sfa.ui.vanselling.endday.EndDayActivity.IsFinished";

    @IView
    private ViewGroup pnlContainer;
    @IView
    private ViewGroup pnlFinish;
    @IView
    private Button btnClose;

    private SfaDate _userDayInfoDate;
    /**
     * True once the finish panel is reached; false on a fresh start, restored from saved state
     * after recreation.
     */
    private boolean _isFinished;
    /**
     * Set only when a sync is started, and unregistered in onSynchronizationCompleted.
     */
    private SynchronizationBroadcast _synchronizationBroadcast;

    public static class IntentBuilder {
        private Context _context;
        private SfaDate _userDayInfoDate;

        public IntentBuilder setContext(Context context) {
            _context = context;
            return this;
        }

        public IntentBuilder setUserDayInfoDate(SfaDate value) {
            _userDayInfoDate = value;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(_context, EndDayActivity.class);
            intent.putExtra(EXTRA_USER_DAY_INFO_DATE, _userDayInfoDate);
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the current step fragment itself, so the
        // first step is added only on a fresh start; adding it again would send the user back to
        // cash dispensing.
        if (savedInstanceState == null) {
            initializeLayout();

            _isFinished = false;
        } else {
            _isFinished = savedInstanceState.getBoolean(SAVED_STATE_IS_FINISHED, false);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs in both branches so the visible panel matches _isFinished, including a finished
        // state restored after recreation.
        updateLayout();
    }

    @Override
    protected void onResolveFields() {
        super.onResolveFields();

        Intent intent = getIntent();
        // Null if the activity was started without the extra; the date is handed on to the step
        // fragments.
        _userDayInfoDate = (SfaDate) intent.getSerializableExtra(EXTRA_USER_DAY_INFO_DATE);
    }

    @Override
    public void onBackPressed() {
        // Once finished, Back leaves normally; before that it only shows a confirmation, and
        // leaving happens in onPositiveClick.
        if (_isFinished) {
            super.onBackPressed();
        } else {
            ConfirmationDialogFragment.newInstance(null, null, null, getString(R.string.end_of_day), getString(R.string.end_day_cancel_question), getString(R.string.yes), getString(R.string.no)).show(getSupportFragmentManager(), "AbortEndDay");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SAVED_STATE_IS_FINISHED, _isFinished);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.end_day_activity;
    }

    @Override
    public void onCashDispensingCompleted() {
        replaceContainerFragment(EndDayFinancialStatementFragment.newInstance(_userDayInfoDate));
    }

    @Override
    public void onFinancialStatementCompleted() {
        // Example: with the flag false the flow is cash dispensing, financial statement, finish
        // panel; with it true a SyncFragment stays shown until the finish broadcast arrives.
        if (AUTO_START_SYNC) {
            _synchronizationBroadcast = new SynchronizationBroadcast();
            // Registered before the sync service starts so a finish broadcast sent early is not
            // missed; it listens on the local broadcast manager only.
            getBroadcastManager().registerReceiver(_synchronizationBroadcast, new IntentFilter("cz.solmetro.amber.sync.SyncService.FinishSynchronization"));

            startSyncService();

            replaceContainerFragment(new SyncFragment());
        } else
            onSynchronizationCompleted();
    }

    private void replaceContainerFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.pnlContainer, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onSynchronizationCompleted() {
        log("onSynchronizationCompleted");

        getBroadcastManager().unregisterReceiver(_synchronizationBroadcast);

        _isFinished = true;

        updateLayout();
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment fragment, UUID id, Integer number) {
        if(fragment.getTag().equals("AbortEndDay")) {
            // Calls the superclass directly because this class's onBackPressed would show the same
            // dialog again while unfinished.
            super.onBackPressed();
        }
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment fragment, UUID id, Integer number) {

    }

    /**
     * Inner, non-static receiver so it can call the activity's onSynchronizationCompleted when the
     * sync service announces that it has finished.
     */
    private class SynchronizationBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            log("onReceive");

            onSynchronizationCompleted();
        }

        private void log(String message) {
            // Logs only in debug mode, tagged with this receiver's class name.
            if (SfaPreferences.debugMode)
                android.util.Log.d(this.getClass().getSimpleName(), message + "; " + toString());
        }
    }

    private void initializeLayout() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.pnlContainer, EndDayCashDispensingFragment.newInstance(_userDayInfoDate));
        fragmentTransaction.commit();
    }

    private void updateLayout() {
        // The two panels are mutually exclusive: exactly one of them is visible.
        if(_isFinished) {
            pnlContainer.setVisibility(View.GONE);
            pnlFinish.setVisibility(View.VISIBLE);
        } else {
            pnlContainer.setVisibility(View.VISIBLE);
            pnlFinish.setVisibility(View.GONE);
        }
    }

    private void startSyncService() {
        // Starts a differential synchronization; its completion comes back through
        // SynchronizationBroadcast.
        SfaDemoSyncService.startSyncService(this, SynchronizationMode.SyncDifferential, false);
    }

    private LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(this);
    }
}

/*
 * Edits the synchronization setup definitions for all tenants and writes them to preferences only
 * after the user confirms. The map comes from saved instance state or, failing that, from
 * preferences; the setup fragment shows it, and picking a tenant opens the detail activity, whose
 * returned map replaces the field. The refresh menu item swaps in a sync fragment on a named back
 * stack and starts the demo sync service in setup mode. When the finish broadcast reports a
 * successful, uncancelled setup sync, tenants are updated, the sync manager's definitions are
 * merged in and the sync fragment is popped. Back and save do nothing while a sync runs, and both
 * the cancel dialog and the save confirmation route back into this activity.
 */
package cz.solmetro.sfa.ui.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.amber.sync.setup.definition.TenantSetupDefinitionMap;
import cz.solmetro.amber.sync.setup.definition.TenantShort;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.sync.SfaDemoSyncService;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;

import java.util.UUID;

/**
 * Activity for synchronization setup.
 * 
 */
public class SynchronizationSetupActivity extends FragmentActivityBase implements ITenantSetupDefinitionProvider, ConfirmationDialogFragment.Listener
{
    /**
     * Request code used in {@link #startActivityForResult(Intent, int)} to 
     * get detail definitions in {@link #onActivityResult(int, int, Intent)}.
     */
    private static final int REQUEST_CODE_DETAIL = 0;

    /**
     * Backstack id used for stack with the sync fragment.
     */
    private static final String BACK_STACK_SYNC_FRAGMENT = "cz.solmetro.sfa.ui.sync.SynchronizationSetupActivity.SyncFragmentBackStack";

    /**
     * Fragment tag for setup fragment.
     */
    private static final String FRAGMENT_TAG_SETUP = "cz.solmetro.sfa.ui.sync.SynchronizationSetupActivity.SetupFragmentTag";

    /**
     * Fragment tag for sync fragment.
     */
    private static final String FRAGMENT_TAG_SYNC = "cz.solmetro.sfa.ui.sync.SynchronizationSetupActivity.SyncFragmentTag";

    /**
     * Key for information about setup definitions.
     */
    private static final String SAVE_STATE_SETUP_DEFINITIONS = "cz.solmetro.sfa.ui.sync.SynchronizationSetupActivity.SetupDefinitions";

    /**
     * Setup definitions for all tenants.
     */
    private TenantSetupDefinitionMap _setupDefinitions;

    /**
     * Sync broadcast receiver.
     */
    private BroadcastReceiver _syncReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Every finish broadcast arrives here, so the mode check drops syncs started in other
            // modes; a failed or cancelled setup sync leaves the sync fragment on screen.
            SyncManager syncManger = getSyncManager();
            if (syncManger.getMode() == SynchronizationMode.SYNCHRONIZATION_SETUP
                && syncManger.isAllTenantSuccess()
                && !syncManger.isCancellationRequested())
            {
                SfaApp.updateTenants();
                // Merges into the existing map rather than replacing the instance, so fragments
                // that fetched it through getTenantSetupDefinitions keep reading the same object.
                _setupDefinitions.mergeWith(getSyncManager().getSetupDefinitions());
                // POP_BACK_STACK_INCLUSIVE removes the sync fragment's own transaction as well,
                // which restores the setup fragment it replaced.
                SynchronizationSetupActivity.this.getSupportFragmentManager().popBackStack(BACK_STACK_SYNC_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Saved state wins over preferences, so unsaved edits survive recreation; preferences are
        // read only when nothing was saved.
        _setupDefinitions = getSetupDefinitionsFromSaveState(savedInstanceState);
        if (_setupDefinitions == null) { _setupDefinitions = SfaPreferences.getSynchronizationSetup(); }

        // Only on first creation; after recreation the fragment manager restores the fragments,
        // and replacing them again would discard the restored one.
        if (savedInstanceState == null) { initializeLayout(); }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered only while resumed, so a finish broadcast sent while paused is missed and the
        // sync fragment is not popped automatically.
        getBroadcastManager().registerReceiver(_syncReceiver, new IntentFilter("cz.solmetro.amber.sync.SyncService.FinishSynchronization"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Keeps the edited map across recreation, where onCreate reads it back before falling back
        // to preferences.
        if (_setupDefinitions != null) { outState.putSerializable(SAVE_STATE_SETUP_DEFINITIONS, _setupDefinitions); }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        getBroadcastManager().unregisterReceiver(_syncReceiver);
    }

    @Override
    public void onBackPressed()
    {
        // While a sync runs, back is swallowed entirely and the user cannot leave or pop the sync
        // fragment.
        if (!((Application) getApplication()).getSyncManager()
                                              .isSyncRunning())
        {
            Fragment syncFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SYNC);
            // With no sync fragment the setup screen is on top, so leaving goes through the
            // unsaved-change check; otherwise the base handling pops the sync fragment's back
            // stack entry.
            if (syncFragment == null) { onCloseRequired(); }
            else { super.onBackPressed(); }
        }
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.synchronization_setup_activity;
    }

    @Override
    public TenantSetupDefinitionMap getTenantSetupDefinitions()
    {
        return _setupDefinitions;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.synchronization_setup_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_item_refresh)
        {
            // Shown even when a sync is already running, so the user can watch it;
            // showSyncFragment does nothing if the fragment already exists.
            showSyncFragment();

            SyncManager syncManager = getSyncManager();
            if (!syncManager.isSyncRunning())
            {
                startSyncService();
            }

            return true;
        }
        else if (item.getItemId() == R.id.menu_item_save)
        {
            SyncManager syncManager = getSyncManager();
            if (!syncManager.isSyncRunning())
            {
                // Save is ignored while a sync runs, but the item still counts as handled.
                showConfirmationSaveDialog();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The detail activity sets RESULT_OK on both apply and back, so in practice its map always
        // replaces the current one; the request code is not checked.
        if (resultCode == Activity.RESULT_OK)
        {
            // The whole map is replaced because the detail activity receives and returns
            // definitions for all tenants, not just the selected one.
            _setupDefinitions = (TenantSetupDefinitionMap) data.getSerializableExtra(SynchronizationSetupDetailActivity.EXTRA_SETUP_DEFINITIONS);
        }
    }
    
    /**
     * Shows synchronization setup detail for specified tenant.
     * 
     * @param tenant Tenant.
     */
    public void showSynchronizationSetupDetail(TenantShort tenant)
    {
        // The builder throws IllegalArgumentException if the tenant or the current map is null.
        startActivityForResult(
                new SynchronizationSetupDetailActivity.IntentBuilder(this)
                    .setSetupDefinitions(getTenantSetupDefinitions())
                    .setTenantShort(tenant)
                    .build(),
                REQUEST_CODE_DETAIL);
    }

    /**
     * Initializes layout.
     */
    private void initializeLayout()
    {
        showDetailFragment();
    }

    /**
     * Tries to get setup definitions from saveState instance.
     * 
     * @param savedInstanceState Save instance state bundle.
     * @return {@link TenantSetupDefinitionMap} instance or null.
     */
    private TenantSetupDefinitionMap getSetupDefinitionsFromSaveState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_STATE_SETUP_DEFINITIONS))
        {
            // Null is returned when the key is absent, so onCreate can fall back to preferences.
            return (TenantSetupDefinitionMap) savedInstanceState.getSerializable(SAVE_STATE_SETUP_DEFINITIONS);    
        }

        return null;
    }

    /**
     * Shows {@link SynchronizationSetupFragment} with sync settings.
     */
    private void showDetailFragment()
    {
        SynchronizationSetupFragment setupFragment = SynchronizationSetupFragment.newInstance();
        // Not added to the back stack, so popping the sync fragment returns here and back from
        // here goes to onCloseRequired.
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.pnlContainer, setupFragment, FRAGMENT_TAG_SETUP)
                                   .commit();
    }

    /**
     * Shows sync fragment.
     */
    private void showSyncFragment()
    {
        FragmentManager manager = getSupportFragmentManager();

        Fragment syncFragment = manager.findFragmentByTag(FRAGMENT_TAG_SYNC);

        // Prevents a second sync fragment and a second back stack entry when refresh is tapped
        // repeatedly.
        if (syncFragment == null)
        {
            Bundle args = new Bundle();
            args.putSerializable("cz.solmetro.sfa.ui.sync.SyncFragment.Mode", SyncFragmentMode.SYNCHRONIZATION_SETUP);
            syncFragment = new SyncFragment();
            syncFragment.setArguments(args);

            // The named back stack entry lets both the back button and the finish receiver remove
            // the fragment by name.
            manager.beginTransaction()
                    .replace(R.id.pnlContainer, syncFragment, FRAGMENT_TAG_SYNC)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .addToBackStack(BACK_STACK_SYNC_FRAGMENT)
                    .commit();
        }
    }

    /**
     * Starts sync service.
     */
    private void startSyncService()
    {
        SfaDemoSyncService.startSyncService(this, SynchronizationMode.SYNCHRONIZATION_SETUP, true);
    }

    /**
     * Triggers when cancel with no save of synchronization data required.
     */
    private void onCloseRequired()
    {
        // Compares the edited map with the persisted setup; when nothing differs, the activity
        // closes without asking.
        if (!_setupDefinitions.isChangedAgainst(SfaPreferences.getSynchronizationSetup()))
        {
            // Calls the base handler directly, because this class's own onBackPressed would come
            // back here again.
            super.onBackPressed();
        }
        else
        {
            showConfirmationCancelDialog();
        }
    }

    /**
     * Shows confirmation dialog for save.
     */
    private void showConfirmationSaveDialog()
    {
        // Integer tag 0 identifies the save confirmation in onPositiveClick
        ConfirmationDialogFragment confirmationDialog = ConfirmationDialogFragment.newInstance(
                null, 
                null, 
                Integer.valueOf(0), 
                getString(R.string.synchronization_setup), 
                getString(R.string.synchronization_setup_save_question),
                getString(R.string.yes),
                getString(R.string.no));

        // The user's answer arrives in onPositiveClick or onNegativeClick, where the integer tag
        // selects the action.
        confirmationDialog.show(getSupportFragmentManager(), "confirmationDialog");
    }

    /**
     * Shows confirmation dialog for cancel.
     */
    private void showConfirmationCancelDialog()
    {
        CancelDialog cancelDialog = CancelDialog.newInstance();
        cancelDialog.show(getSupportFragmentManager(), "cancelDialog");
    }

    /**
     * Saves setup definitions.
     */
    private void save()
    {
        // Writing preferences happens only on the confirmed save path, so closing by any other
        // route leaves the persisted setup untouched.
        SfaPreferences.setSynchronizationSetup(_setupDefinitions);
    }

    /**
     * Returns local broadcast manager.
     */
    private LocalBroadcastManager getBroadcastManager()
    {
        return LocalBroadcastManager.getInstance(this);
    }

    /**
     * Returns synchronization manager.
     */
    private SyncManager getSyncManager()
    {
        return ((Application) getApplication()).getSyncManager();
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID tag, Integer integerTag)
    {
        // Unboxing assumes every confirmation dialog that reports here carries an integer tag.
        int number = integerTag;

        switch (number)
        {
            case 0:
                // Persists before clearing tenants and finishing, so the new setup is stored
                // before the activity closes.
                save();
                SfaApp.clearTenants(this, false);
                finish();
                break;
            case 1:
                // Closes through the base back handling and skips the unsaved-change check.
                super.onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Declining leaves the activity and its unsaved edits unchanged.
     */
    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID tag, Integer integerTag)
    {
    }

    /**
     * Dialog used when synchronization setup is cancelled and data are modified.
     * 
     *
     */
    public static class CancelDialog extends DialogFragmentBase
    {
        /**
         * Creates new instance of {@link CancelDialog}.
         * 
         * @return new instance.
         */
        public static CancelDialog newInstance()
        {
            return new CancelDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            super.onCreateDialog(savedInstanceState);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.synchronization_setup);
            builder.setMessage(R.string.synchronization_setup_cancel_question);
            // Finishes without saving, so unsaved edits are discarded.
            builder.setPositiveButton(R.string.synchronization_setup_cancel_answer_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    getParent().finish();
                }
            });
            // Does not save directly; the save confirmation dialog still has to be accepted.
            builder.setNeutralButton(R.string.synchronization_setup_cancel_answer_save, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    getParent().showConfirmationSaveDialog();
                }
            });
            // A null listener means this button only dismisses the dialog and the user stays on
            // the setup screen.
            builder.setNegativeButton(R.string.synchronization_setup_cancel_answer_back, null);

            return builder.create();
        }

        /**
         * Returns parent {@link SynchronizationSetupActivity}.
         * 
         * @return Parent {@link SynchronizationSetupActivity}.
         */
        private SynchronizationSetupActivity getParent()
        {
            return getParent(SynchronizationSetupActivity.class, true);
        }
    }
}

package cz.solmetro.amber.sync.items.groups;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.exceptions.InvalidServerURLException;
import cz.solmetro.amber.sync.exceptions.LoginException;
import cz.solmetro.amber.sync.exceptions.ServerAvailabilityException;
import cz.solmetro.amber.sync.exceptions.SyncException;
import cz.solmetro.amber.sync.exceptions.SyncFatalException;
import cz.solmetro.amber.sync.exceptions.TenantSyncException;
import cz.solmetro.amber.sync.exceptions.UpdateDownloadException;
import cz.solmetro.amber.sync.exceptions.UserCancellationException;
import cz.solmetro.amber.sync.items.ISyncItem;
import cz.solmetro.amber.sync.items.SyncState;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.utils.LogUtils;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p/>
 * Class that groups data synchronization blocks.
 *
 */
public abstract class SyncGroup implements ISyncItem {

    /**
     * Reference to parent synchronization manager.
     */
    private final SyncManager _syncManager;

    /**
     * Final message that appears in situations when blocks are set
     * to continuation on error.
     */
    private final StringBuilderEx _finalMessage;

    /**
     * Flag that -- when on -- marks that in case of exit (due to error,
     * cancellation or normal completion) the data editing during synchronization setting
     * should be set derived from user's preferences.
     */
    private boolean _preventDataEditing;

    /**
     * Flag that turns progress bar on and off
     */
    private boolean _expanded;

    /**
     * State of synchronisation group.
     */
    private SyncState _state;

    /**
     * Final message of this group.
     */
    private String _msg;

    /**
     * List of synchronization blocks owned by the group.
     */
    private List<SyncBlock> _syncBlocks;

    // <editor-fold defaultstate="collapsed" desc="Init">

    /**
     * Creates a new synchronization group with given parenting synchronization
     * manager.
     *
     * @param syncManager Parenting synchronization manager.
     */
    public SyncGroup(SyncManager syncManager) {
        _syncManager = syncManager;
        _finalMessage = new StringBuilderEx().setSeparator("; ");
        _preventDataEditing = false;
        _expanded = false;
        _state = SyncState.WAITING;
        // A copy-on-write list lets the progress and weight loops iterate while blocks are still
        // being added, without ConcurrentModificationException.
        _syncBlocks = new CopyOnWriteArrayList<SyncBlock>();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Parameters">

    /**
     * @return Parenting synchronization manager.
     */
    public SyncManager getSyncManager() {
        return _syncManager;
    }

    /**
     * @return Owning application.
     */
    public Application getApplication() {
        return getSyncManager().getApplication();
    }

    /**
     * @return Connection to the remote server.
     */
    public RemoteServerService getServerService() {
        return getSyncManager().getServerService();
    }

    /**
     * @return Application context.
     */
    public Context getContext() {
        return getSyncManager().getContext();
    }

    /**
     * Gets current state of the group.
     */
    @Override
    public SyncState getState() {
        return _state;
    }

    /**
     * Gets whether progressbar is displayed
     *
     * @return true if progressbar is displayed
     */
    public boolean getExpanded() {
        return _expanded;
    }

    /**
     * Sets whether progressbar should be displayed
     *
     * @param expand true if progressbar should be displayed
     */
    public void setExpanded(boolean expand) {
        _expanded = expand;
    }

    /**
     * Gets status message for current state. The message is shown whenever
     * the SyncState.FINISHED state arrives.
     *
     * @return Status message for user.
     */
    @Override
    public String getMsg(Context context) {
        return _msg;
    }

    /**
     * Sums the progress of all owned blocks. An empty group reports 0.
     */
    @Override
    public int getProgress() {
        int progress = 0;
        for (final SyncBlock block : _syncBlocks) {
            progress += block.getProgress();
        }

        return progress;
    }

    /**
     * @return Total work that needs to be performed by the group in scope
     * of the whole synchronisation.
     */
    public int getTotalWeight() {
        int totalWeight = 0;
        for (final SyncBlock block : _syncBlocks) {
            totalWeight += block.getTotalWeight();
        }

        return totalWeight;
    }

    /**
     * Gets list of synchronization blocks owned by the group.
     *
     * @return List of synchronization blocks.
     */
    public List<SyncBlock> getSyncBlocks() {
        return _syncBlocks;
    }

    /**
     * @return Flag that says if after completion the local peristence
     * data editing by user shall be enabled. See synchronisation settings
     * parameters.
     */
    public boolean getPreventDataEditing() {
        return _preventDataEditing;
    }

    /**
     * @param preventDataEditing Flag that says if after completion the local persistence
     *                           data editing by user shall be enabled. See synchronisation settings
     */
    public void setPreventDataEditing(boolean preventDataEditing) {
        _preventDataEditing = preventDataEditing;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public interface">

    /**
     * Marks that total progress needs to be updated and to be notified
     * to subscribed listeners.
     */
    public void updateProgress() {
        getSyncManager().updateProgress();
    }

    /**
     * Registers single synchronization block to be executed in scope of the group.
     */
    protected void registerBlock(SyncBlock block) {
        _syncBlocks.add(block);
    }

    /**
     * Entry point of the group when execution starts. It performs execution of all blocks
     * owned by this group or later marks the error in case of it happens. Additionally the
     * method can throw an exception that needs to be handled by parent.
     *
     * @throws Exception
     */
    public void execute() throws Exception {
        // show current group
        getSyncManager().setCurrentGroup(this);

        // prepare common data
        _expanded = true; // by default
        // When _preventDataEditing is set, editing is disallowed here before any block runs and
        // allowed again when the group finishes.
        markPreventDataEditing(false);
        setState(SyncState.RUNNING);

        try {
            // do execute blocks
            for (final SyncBlock block : getSyncBlocks()) {
                executeBlock(block);
            }

            // Messages collected from tenants that failed but were skipped become the group
            // message. The separator is "; ", so two failures read "a; b".
            _msg = _finalMessage.toString();

            // set finish state
            SyncState state = SyncState.FINISHED;

            // The group ends in the worst block state. ERROR wins over CANCELLED and ends the scan
            // at once, while CANCELLED alone keeps scanning in case a later block failed.
            for (final SyncBlock block : getSyncBlocks()) {
                if (block.getState() == SyncState.CANCELLED) {
                    state = SyncState.CANCELLED;
                }

                if (block.getState() == SyncState.ERROR) {
                    state = SyncState.ERROR;
                    break;
                }
            }

            // set state
            setState(state);
        } catch (TenantSyncException syncExc) {
            _msg = syncExc.getMessage();
            setState(SyncState.ERROR);
            throw syncExc; // rethrow
        } catch (UpdateDownloadException syncExc) {
            _msg = syncExc.getLocalizedMessage(getContext());
            setState(SyncState.ERROR);
            throw syncExc; // rethrow
        } catch (ServerAvailabilityException syncExc) {
            _msg = getContext().getString(R.string.sync_cannot_be_started,
                    syncExc.getLocalizedMessage(getContext()));
            setState(SyncState.ERROR);
            throw syncExc; // rethrow
        } catch (InvalidServerURLException syncExc) {
            _msg = getContext().getString(R.string.sync_cannot_be_started,
                    syncExc.getLocalizedMessage(getContext()));
            setState(SyncState.ERROR);
            throw syncExc; // rethrow
        } catch (LoginException syncExc) {
            _msg = getContext().getString(R.string.sync_cannot_be_started,
                    syncExc.getLocalizedMessage(getContext()));
            setState(SyncState.ERROR);
            throw syncExc; // rethrow
        } catch (SyncFatalException syncExc) {
            _msg = getContext().getString(R.string.sync_cannot_be_run,
                    syncExc.getLocalizedMessage(getContext()));
            setState(SyncState.ERROR);
            throw syncExc; // rethrow
        } catch (SyncException syncExc) {
            _msg = syncExc.getLocalizedMessage(getContext());
            setState(SyncState.ERROR);
            throw syncExc; // rethrow
        } catch (UserCancellationException cancelExc) {
            _msg = getContext().getString(R.string.sync_cancelled);
            setState(SyncState.CANCELLED);
            throw cancelExc; // rethrow
        } catch (Exception exc) {
            _msg = exc.getMessage();
            setState(SyncState.ERROR);
            throw exc; // rethrow
        } finally {
            // This always runs, so the preference and the current group are reset even after an
            // error or cancellation. The progress bar stays expanded only for ERROR or CANCELLED,
            // keeping the problem visible.
            markPreventDataEditing(true);
            _expanded = (getState() == SyncState.ERROR || getState() == SyncState.CANCELLED);

            // hide current group
            getSyncManager().setCurrentGroup(null);
        }
    }

    /**
     * Checks for an interruption request before each block, then runs prepare and execute in that
     * order. Exceptions tied to a tenant are absorbed here when the group has a tenant, so the
     * remaining blocks still run.
     */
    private void executeBlock(SyncBlock block) throws Exception {
        try {
            // process block
            getSyncManager().interruptSyncIfRequired(this); // check interruption request
            LogUtils.logInfo("sync-process", "Prepare block " + block.toString());
            block.prepare(); // prepare
            LogUtils.logInfo("sync-process", "Execute block " + block.toString());
            block.execute(); // execute
        } catch (UserCancellationException userCttExc) {
            // With a tenant, a cancellation switches the manager to save mode and marks only this
            // tenant as failed. Without one, the cancellation propagates and stops the group.
            if (handledExceptionOnTenant() != null) {
                // set mode
                getSyncManager().setSaveMode();
                _finalMessage.append(userCttExc.getMessage());

                // set tenant failed
                getSyncManager().setTenantFailed(handledExceptionOnTenant(), userCttExc.getMessage());
            } else throw userCttExc;
        } catch (TenantSyncException e) {
            processTenantException(e);
        }
    }

    /**
     * Rethrows when no tenant is handled, as in the base class. Otherwise it records the message
     * and marks the exception's tenant as failed.
     */
    private void processTenantException(TenantSyncException exc) throws TenantSyncException {
        if (handledExceptionOnTenant() != null) {
            // append message and skip tenant synchronization
            _finalMessage.append(exc.getMessage());
            getSyncManager().setTenantFailed(exc.getTenant(), exc.getMessage());
        } else
            throw exc; // rethrow
    }

    private void markPreventDataEditing(boolean finished) {
        if (_preventDataEditing) {
            SfaPreferences.setDataEditingAllowed(finished);
        }
    }

    /**
     * Sets current state and notifies the change to subscribed listeners.
     *
     * @param state State to be set.
     */
    private void setState(SyncState state) {
        _state = state;
        updateProgress();
    }

    /**
     * @return Tenant which shall be marked as failed in case of handle exception on it.
     */
    protected ITenant handledExceptionOnTenant() {
        return null;
    }

    // </editor-fold>
}

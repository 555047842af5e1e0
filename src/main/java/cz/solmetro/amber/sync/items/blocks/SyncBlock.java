/*
 * Base for a sync block: an ordered list of weighted steps, run one by one under the owning
 * SyncGroup. The block exposes its state, message and progress for display. Subclasses register
 * steps in their constructor or in prepare. execute then marks the block as the sync manager's
 * current block and runs each step, adding its weight to progress. Any exception is turned into an
 * ERROR or CANCELLED state plus a message, then rethrown. Every state or progress change calls the
 * group's updateProgress.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.exceptions.InvalidServerURLException;
import cz.solmetro.amber.sync.exceptions.SyncException;
import cz.solmetro.amber.sync.exceptions.SyncServerException;
import cz.solmetro.amber.sync.exceptions.TenantSyncException;
import cz.solmetro.amber.sync.exceptions.UpdateDownloadException;
import cz.solmetro.amber.sync.exceptions.UserCancellationException;
import cz.solmetro.amber.sync.items.ISyncItem;
import cz.solmetro.amber.sync.items.SyncState;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.SyncStep;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.utils.LogUtils;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.amber.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncBlock implements ISyncItem {

	private String _message;
	/**
	 * Collects the completion text and absorbed tenant errors, joined by "; ". Unlike _message,
	 * this class never clears it.
	 */
	private final StringBuilderEx _finalMessage;
	private SyncState _state;
	private String _additionalInfo;
	/**
	 * Sum of the weights of finished steps, read against getTotalWeight. For example, steps
	 * weighted 3, 2, 1 give 3, 5, 6 out of 6.
	 */
	private int _progress;
	private List<SyncStepRec> _steps;
	private final SyncGroup _syncGroup;
	private boolean _lastMessageWasWarning;

	public SyncBlock(SyncGroup syncGroup) {
		_syncGroup = syncGroup;
		_finalMessage = new StringBuilderEx().setSeparator("; ");
		_steps = new ArrayList<>();
		_state = SyncState.WAITING;
		_message = "";
		_additionalInfo = "";
		_progress = 0;

		// Runs after the fields are set, so a null group fails at once with
		// IllegalArgumentException.
		checkParameters();
	}

	public SyncGroup getSyncGroup() {
		return _syncGroup;
	}

	public SyncManager getSyncManager() {
		return _syncGroup.getSyncManager();
	}

	public Application getApplication() {
		return _syncGroup.getApplication();
	}

	public RemoteServerService getServerService() {
		return _syncGroup.getServerService();
	}

	public Context getContext() {
		return _syncGroup.getContext();
	}

	public SyncState getState() {
		return _state;
	}

	/**
	 * Joins the current step or error text, the accumulated final messages and the latest
	 * additional info with " - ". The last two are skipped when empty.
	 */
	public String getMsg(Context context) {
		StringBuilderEx msg = new StringBuilderEx();
		msg.setSeparator(" - ");
		msg.append(_message);

		if (!TextUtils.isEmpty(_finalMessage)) {
			msg.append(_finalMessage);
		}

		if (!TextUtils.isEmpty(_additionalInfo)) {
			msg.append(_additionalInfo);
		}
		return msg.toString();
	}

	public boolean getIsWarningPending() {
		return _lastMessageWasWarning;
	}

	public int getProgress() {
		return _progress;
	}

	public int getTotalWeight() {
		int total = 0;
		for (SyncStepRec rec : _steps) {
			total += rec.weight;
		}
		return total;
	}

	public void registerStep(SyncStep step, int weight) {
		_steps.add(new SyncStepRec(step, weight));
	}

	public void execute() throws Exception {
		Context context = getContext();
		// Set before any step runs and cleared in finally, so the manager sees this block as
		// current only while it executes, whatever the outcome.
		getSyncManager().setCurrentBlock(this);
		setState(SyncState.RUNNING);
		try {
			for (SyncStepRec rec : _steps) {
				executeStep(rec);
			}
			_finalMessage.append(context.getString(R.string.sync_completed));
			_message = "";
			setState(SyncState.FINISHED);
		} catch (TenantSyncException e) {
			_message = e.getMessage();
			setState(SyncState.ERROR);
			throw e;
		} catch (UpdateDownloadException e) {
			_message = e.getLocalizedMessage(context);
			setState(SyncState.ERROR);
			throw e;
		} catch (InvalidServerURLException e) {
			_message = e.getLocalizedMessage(context) + "\n"
					+ SfaPreferences.getServer();
			setState(SyncState.ERROR);
			throw e;
		} catch (SyncException e) {
			_message = e.getLocalizedMessage(context);
			setState(SyncState.ERROR);
			throw e;
		} catch (SyncServerException e) {
			_message = e.getMessage() + "\n" + e.getAdditionalInfo();
			setState(SyncState.ERROR);
			throw e;
		} catch (UserCancellationException e) {
			_message = context.getString(R.string.sync_cancelled);
			setState(SyncState.CANCELLED);
			throw e;
		} catch (Exception e) {
			_message = e.getMessage();
			setState(SyncState.ERROR);
			throw e;
		} finally {
			getSyncManager().setCurrentBlock(null);
		}
	}

	/**
	 * Clears the warning flag, which updateProgressWarning sets, so getIsWarningPending reflects
	 * only the latest of the two calls.
	 */
	public void updateProgress(String additionalInfo) {
		_additionalInfo = additionalInfo;
		_lastMessageWasWarning = false;
		_syncGroup.updateProgress();
	}

	public void updateProgressWarning(String additionalInfo) {
		_additionalInfo = additionalInfo;
		_lastMessageWasWarning = true;
		_syncGroup.updateProgress();
	}

	public void appendFinalMessage(String msg) {
		_finalMessage.append(msg);
	}

	public void prepare() throws Exception {
	}

	/**
	 * Turns any exception from the action into a log entry plus errorMsg in the final message, so
	 * a failed optional preparation does not stop the block.
	 */
	protected void prepareSafe(Runnable action, String errorMsg) {
		try {
			action.run();
		} catch (Exception e) {
			LogMessage.logException("Synchronization", e);
			appendFinalMessage(errorMsg);
		}
	}

	protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(
			Class<TEntity> klass) {
		return getApplication().getDao(klass);
	}

	protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(
			TEntity entity) {
		return getApplication().<TEntity>getDao(entity);
	}

	protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(String s) {
		return getApplication().getDao(s);
	}

	public boolean isInsuring() {
		return false;
	}

	/**
	 * When true, a TenantSyncException from a step is recorded against its tenant and the
	 * remaining steps still run.
	 */
	protected boolean isTenantSyncExceptionHandled() {
		return true;
	}

	private void checkParameters() {
		if (_syncGroup == null) {
			throw new IllegalArgumentException("Parameter syncGroup must be set");
		}
	}

	private void executeStep(SyncStepRec rec) throws Exception {
		Context context = getContext();

		LogUtils.logInfo("sync-process", "Execute step " + rec.step.toString());
		// Lets the sync manager stop the run between steps, before this step's name is shown.
		getSyncManager().interruptSyncIfRequired(getSyncGroup());

		_message = rec.step.getName(context);
		updateProgress("");

		try {
			rec.step.execute();
		} catch (TenantSyncException e) {
			processTenantException(e);
		}

		// Added only after the step returns or its tenant exception is absorbed; a step that
		// throws anything else adds no progress.
		_progress += rec.weight;
	}

	private void processTenantException(TenantSyncException e)
			throws TenantSyncException {
		if (!isTenantSyncExceptionHandled()) {
			throw e;
		}
		_finalMessage.append(e.getMessage());
		// The failure is recorded against the tenant carried by the exception.
		getSyncManager().setTenantFailed(e.getTenant(), e.getMessage());
	}

	private void setState(SyncState state) {
		_state = state;
		updateProgress("");
	}

	public class SyncStepRec {
		public SyncStep step;
		public int weight;

		public SyncStepRec(SyncStep step, int weight) {
			this.step = step;
			this.weight = weight;
		}
	}
}

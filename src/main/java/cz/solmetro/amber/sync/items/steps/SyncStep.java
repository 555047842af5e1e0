package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.items.IFeedbackListener;
import cz.solmetro.amber.sync.items.Message;
import cz.solmetro.amber.sync.items.MessageType;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.server.RemoteServerService;

/**
 * Base for one unit of sync work; all services, context and progress reporting come from the
 * owning block.
 */
public abstract class SyncStep implements IFeedbackListener {

	private final SyncBlock _syncBlock;
	
	public SyncStep(SyncBlock syncBlock) {
		super();
		_syncBlock = syncBlock;
	}

	/**
	 * Vrati {@link SyncBlock}, ve kterem je {@link SyncStep} spusten.
	 */
	protected SyncBlock getSyncBlock() {
		return _syncBlock;
	}
	
	/**
	 * Vrati {@link SyncManager}, ktery spustil {@link SyncStep}.
	 */
	protected SyncManager getSyncManager() {
		return _syncBlock.getSyncManager();
	}
	
	/**
	 * Vrati {@link RemoteServerService}, ktery je pouzit pro komunikaci se serverem.
	 */
	protected RemoteServerService getServerService() {
		return _syncBlock.getServerService();
	}
	
	/**
	 * Vrati android context, ve ktery {@link SyncStep} bezi.
	 */
	protected Context getContext() {
		return _syncBlock.getContext();
	}
	
	/**
	 * Vrati nazev {@link SyncStep} zobrazovany uzivateli.
	 * @param context android context
	 */
	public abstract String getName(Context context);
	
	/**
	 * Spusti logiku {@link SyncStep}.
	 */
	public abstract void execute() throws Exception;
	
	/**
	 * Warnings go to a separate progress channel; every other type is shown as normal progress.
	 */
	@Override
	public void onProgress(Message message) {
		if(message.getType().equals(MessageType.WARNING)) {
			_syncBlock.updateProgressWarning(message.getMessage());
		} else {
			_syncBlock.updateProgress(message.getMessage());
		}
	}

	/**
	 * Plain text is reported as a message of the default type, not as a warning.
	 */
	public void onProgress(String message) {
		this.onProgress(new Message(message));
	}

	protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(Class<TEntity> clazz) {
		return this.getAppication().getDao(clazz);
	}

	protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(TEntity entity) {
		return this.getAppication().getDao(entity);
	}

	protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(String entityName) {
		return this.getAppication().getDao(entityName);
	}

	/**
	 * Writes only when advanced sync logging is enabled in settings; otherwise the text is
	 * dropped.
	 */
	protected void logAdvancedInfo(String text) {
		if (!SettingCore.isAdvancedSyncLoggingOnClient())
			return;
		
		LogMessage.logInfo("Synchronization", text);
	}

	private Application getAppication() {
		return this._syncBlock.getApplication();
	}

}

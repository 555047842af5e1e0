/*
 * Sends one batch of stored log messages for a tenant to the server, at most limitRows of them.
 * After a successful upload it flags them for deletion and saves them. The SegmentCounter built
 * from processed and total only adds progress to the step name. Failures are logged instead of
 * thrown, and the step does nothing in test mode.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.filters.LogMessageFilter;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.utils.EntityUploadPreperation;
import cz.solmetro.amber.sync.utils.EntityUploadSerializer;
import cz.solmetro.amber.utils.ToStringHelper;

import java.util.List;

public class UploadLogMessageStep extends TenantBaseStep {

	/**
	 * Row cap copied into the filter, so each step uploads one bounded batch.
	 */
	private final long _limitRows;
	private final SegmentCounter _counter;

	public UploadLogMessageStep(SyncBlock syncBlock, ITenant tenant, long limitRows, long processed, long total) {
		super(syncBlock, tenant);
		_limitRows = limitRows;
		// The constructor takes processed before total, while SegmentCounter takes total first;
		// the arguments are swapped here to match.
		_counter = new SegmentCounter(total, processed);
	}
	
	@Override
	public String getName(Context context) {
		// For example, processed 200 of total 1000 for a tenant named "A" gives "(200/1000) A"; if
		// either count is 0 the bare name is shown.
		return _counter.modifyMessage(this.getTenant().getName());
	}

	@Override
	public void executeForTenant() throws Exception {
		if (this.getSyncManager().isInTestMode())
			return;
		try {
			List<LogMessage> logMessages = this.getLogMessages();
			EntityUploadPreperation uploadPreperation = new EntityUploadPreperation(logMessages);
			String serializedObjects = new EntityUploadSerializer().getJsonSerializer().serialize(uploadPreperation.prepare());
			this.getServerService().uploadData(this.getSyncManager().getSessionId(this.getTenant()), this.getTenant(), serializedObjects, this);
			
			// Runs only after uploadData returns without throwing, so logs stay stored when the
			// upload fails.
			this.deleteLogs(logMessages);
		} catch (Exception e) {
			// The failure is logged with the tenant's log info and swallowed, so executeForTenant
			// returns normally and TenantBaseStep wraps nothing.
			LogMessage.logException("Synchronization",
					String.format("UploadLogMessageStep.execute: chyba při odesílání logů tenantu %s", this.getTenant().getLogInfo()),
					e);
		}
	}
	
	@Override
	public String toString() {
		return new ToStringHelper(this)
			.add("Tenant", this.getTenant())
			.toString();
	}

	private List<LogMessage> getLogMessages() {
		LogMessageFilter filter = new LogMessageFilter();
		filter.limitRows = _limitRows;
		return getDao(LogMessage.class).getByFilter(filter, this.getTenant());
	}

	private void deleteLogs(List<LogMessage> logMessages) {
		
		for (LogMessage logMessage : logMessages) {
			// Logs are flagged for deletion rather than removed here; the whole list is then
			// persisted in one save call.
			logMessage.setDeleteRequested(true);
		}
		getDao(LogMessage.class).save(logMessages, this.getTenant());
	}
}

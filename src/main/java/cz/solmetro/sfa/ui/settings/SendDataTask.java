/*
 * Creates a backup file in external temporary storage, uploads it to the remote server as a
 * DATABASE file, then deletes it. Any exception is logged and reported as an ERROR Result with a
 * fixed localized message, and onPostExecute passes the Result to the listener.
 */
package cz.solmetro.sfa.ui.settings;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.MasterTenant;
import cz.solmetro.amber.dao.SingleTenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.ExternalTempRepository;
import cz.solmetro.amber.io.StandardArticle;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.sync.server.utils.SyncReconnectionCounterProvider;
import cz.solmetro.amber.utils.AsyncTaskBase;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.Result.ResultType;
import cz.solmetro.sfa.SfaApp;

public class SendDataTask extends AsyncTaskBase<Void, Void, Result> {

	private final Value<Context> _context;
	
	public SendDataTask(Value<Context> context) {
		_context = context;
	}

	@Override
	protected Result doInBackground(Void... params) {
		try {
			StandardArticle file = new StandardArticle(new ExternalTempRepository(_context), new DefaultBackupDataFilename().asString());
			// BackupData receives a reference to the file's uri method and is executed before the
			// upload sends that same file.
			BackupData backupData = new BackupData(file::uri);
			backupData.execute(null);
			
			//Upload file
			RemoteServerService remoteServerService = new RemoteServerService(_context.value(), new SyncReconnectionCounterProvider(), null,
					SfaPreferences.getUsername(), SfaPreferences.getPassword());
			// The is_multitenant resource flag decides the upload target: the master tenant when
			// true, the single tenant otherwise.
			ITenant tenant = Application.getInstance().getResources().getBoolean(R.bool.is_multitenant) ? MasterTenant.getInstance()
					: SingleTenant.getInstance();
			// Sent with the generic binary content type.
			remoteServerService.uploadFile(tenant, file, "DATABASE", "application/octet-stream", null);
			// The temporary file is removed only after the upload call returns without throwing.
			file.delete();
			
			return new Result(ResultType.SUCCESS, _context.value().getString(cz.solmetro.sfa.R.string.file_send_finished));
		} catch (Exception e) {
			LogMessage.logException(e);
			return new Result(ResultType.ERROR, SfaApp.getContext().getString(cz.solmetro.sfa.R.string.file_send_error));
		}
	}
	
	@Override
	protected void onPostExecute(Result result) {
		callListener(result);
	}
}

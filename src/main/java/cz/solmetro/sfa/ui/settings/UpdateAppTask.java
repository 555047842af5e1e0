/*
 * Downloads an application package from the remote server for the main tenant and passes the
 * listener either a SUCCESS Result with the start-installation message or an ERROR Result carrying
 * the exception's message.
 */
package cz.solmetro.sfa.ui.settings;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.ApkArticle;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.sync.server.utils.SyncReconnectionCounterProvider;
import cz.solmetro.amber.utils.AsyncTaskBase;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.Result.ResultType;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public class UpdateAppTask extends AsyncTaskBase<Void, Void, Result> {
	private Context _context;

	public UpdateAppTask(Context context) {
		_context = context;
	}

	@Override
	protected Result doInBackground(Void... params) {
		// Fetched outside the try blocks, so a failure here is not turned into a Result.
		ITenant tenant = SfaApp.getInstance().getSyncManager().getMainTenant();
		RemoteServerService remoteServerService = null;
		// The outer catch covers creating the server service and the inner one covers the
		// download; both log the exception and return its message, which may be null.
		try {
			remoteServerService = new RemoteServerService(_context, new SyncReconnectionCounterProvider(), null,
				SfaPreferences.getUsername(), SfaPreferences.getPassword());
			
			try {
				remoteServerService.downloadPackage(tenant, new ApkArticle(() -> Application.getInstance()), null);
				return new Result(ResultType.SUCCESS, _context.getString(R.string.start_installation));
			} catch (Exception e) {
				LogMessage.logException(e);
				return new Result(ResultType.ERROR, e.getMessage());
			}
		} catch (Exception e) {
			LogMessage.logException(e);
			return new Result(ResultType.ERROR, e.getMessage());
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		callListener(result);
	}
}

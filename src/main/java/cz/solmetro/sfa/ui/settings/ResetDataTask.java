/*
 * Wipes local data on a background task: it optionally deletes all stored blobs, then clears the
 * tenants, and passes a success or error Result built from localized strings to the listener.
 */
package cz.solmetro.sfa.ui.settings;

import android.content.Context;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.BlobRepository;
import cz.solmetro.amber.utils.AsyncTaskBase;
import cz.solmetro.amber.utils.Result.ResultType;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public class ResetDataTask extends AsyncTaskBase<ResetDataTask.Configuration, Void, Boolean> {
	
	private Context _context;
	
	public ResetDataTask(Context context) {
		_context = context;
	}
	
	public static class Configuration {
		public boolean deletePhotos;
	}

	@Override
	protected Boolean doInBackground(Configuration... params) {
		// Only the first configuration is read; executing with no argument would throw an index
		// exception.
		Configuration configuration = params[0];
		if (configuration.deletePhotos) {
			BlobRepository blobRepository = new BlobRepository(() -> _context);
			// A failed blob delete is only logged, so clearing the tenants still runs.
			try {
				blobRepository.deleteAll();
			} catch (Exception e) {
				LogMessage.logException(e);
			}
		}
		
		return SfaApp.clearTenants(_context, false);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		cz.solmetro.amber.utils.Result r = (result) ?
			new cz.solmetro.amber.utils.Result(ResultType.SUCCESS, _context.getString(R.string.data_clear_info)) :
			new cz.solmetro.amber.utils.Result(ResultType.ERROR, _context.getString(R.string.data_clear_error));
		
		callListener(r);
	}
}

/*
 * Restores local databases from a zip stream in the background: it stops location tracking, clears
 * user day info, deletes every tenant's database, writes each zip entry into the database
 * directory, re-initializes and updates the tenants, and broadcasts tenant-update and data-deleted
 * intents. Any exception is logged and becomes an ERROR Result with its message, which
 * onPostExecute hands to the listener.
 */
package cz.solmetro.sfa.ui.settings;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.AsyncTaskBase;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.Result.ResultType;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.service.locationtracking.LocationTrackingService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RestoreDataTask extends AsyncTaskBase<Void, Void, Result> {
	
	/**
	 * Supplies the zip stream lazily; value() is only called once the old databases are gone.
	 */
	private final Value<InputStream> input;
	
	public RestoreDataTask(Value<InputStream> input) {
		this.input = input;
	}

	@Override
	protected Result doInBackground(Void... params) {
		try {
			//Stop location tracking service
			Intent stopSyncService = new Intent(SfaApp.getContext(), LocationTrackingService.class);
			SfaApp.getInstance().stopService(stopSyncService);
			SfaPreferences.setLocationTrackingIsActive(false);
			
			//Clear user data
			UserDayInfoProxy.clear();
			
			//Delete databases
			List<ITenant> tenants = SfaApp.getAllTenants();
			// Old databases are deleted before the stream is opened, so the extracted files take
			// their place.
			DbAdapter.getInstance().deleteDatabases(tenants);
		
			//Extract zip
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(input.value()));
			byte[] buffer = new byte[4096];
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				String filename = ze.getName();
				// Each entry becomes one file named after the entry; its bytes are copied in
				// 4096-byte chunks until read returns -1 at the entry's end.
				FileOutputStream fout = new FileOutputStream(resolveDatabaseFile(filename));
				
	            int length;
	            while ((length = zin.read(buffer)) != -1) {
	               fout.write(buffer, 0, length);
	            }
	            fout.close();
	            zin.closeEntry();
			}
			zin.close();
			
			//Initialize updated tenants
			SfaApp.initTenants();
			SfaApp.updateTenants();
			
			//Send broadast about updated tenants
			Intent tenantsUpdatedIntent = new Intent("cz.solmetro.amber.sync.SyncService.TenantsUpdated");
			LocalBroadcastManager.getInstance(SfaApp.getContext()).sendBroadcast(tenantsUpdatedIntent);
			LocalBroadcastManager.getInstance(SfaApp.getContext()).sendBroadcast(new Intent("cz.solmetro.sfa.SfaApp.DataDeleted"));
			return new Result(ResultType.SUCCESS, SfaApp.getResString(R.string.restore_local_database_finished));
		} catch (Exception e) {
			LogMessage.logException(e);
			return new Result(ResultType.ERROR, SfaApp.getResString(R.string.restore_local_database_error) 
					+ ": " + e.getMessage());
		}
	}
	
	/**
	 * Maps an entry name to a file in the app database directory, throwing IOException if its
	 * canonical path does not start with that directory; for "main.db" the target is the directory
	 * plus main.db and passes.
	 */
	private static File resolveDatabaseFile(String filename) throws IOException {
		File target = SfaApp.getContext().getDatabasePath(filename);
		// The base directory is where the entry's last name component alone would be placed.
		File baseDir = SfaApp.getContext().getDatabasePath(new File(filename).getName()).getParentFile();
		String basePath = baseDir.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid entry name: " + filename);
		}
		return target;
	}
	
	@Override
	protected void onPostExecute(Result result) {
		callListener(result);
	}
}

/*
 * Downloads the application package from the server as the main tenant. It records the outcome in
 * the sync manager's app-version-check state.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.io.ApkArticle;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.exceptions.UpdateDownloadException;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;

public class NewVersionStep extends SyncStep {

	public NewVersionStep(SyncBlock syncBlock) {
		super(syncBlock);
	}
	
	@Override
	public String getName(Context context) {
		return context.getString(R.string.sync_downloading_update);
	}

	@Override
	public void execute() throws Exception {
		SyncManager manager = this.getSyncManager();
		try {
			ITenant tenant = manager.getMainTenant();
			this.getServerService().downloadPackage(tenant, new ApkArticle(Application::getInstance), this);
			// In test mode the package is still downloaded, but the check state is left unchanged.
			if (!this.getSyncManager().isInTestMode())
				manager.setAppVersionCheck(SyncManager.AppVersionCheck.NEW_VERSION_DOWNLOADED);
		} catch (Exception e) {
			// Any failure marks DOWNLOAD_ERROR, including failures in the manager calls inside the
			// try. The failure is rethrown wrapped in UpdateDownloadException, so callers see one
			// exception type.
			manager.setAppVersionCheck(SyncManager.AppVersionCheck.DOWNLOAD_ERROR);
			throw new UpdateDownloadException(e);
		}
	}
}

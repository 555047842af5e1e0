/*
 * Uploads one log file article to the server as the main tenant and deletes it locally once sent.
 * It does nothing in test mode, and upload errors are logged rather than thrown.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.Article;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.ToStringHelper;

public class UploadLogFileStep extends SyncStep {

	private final Article article;

	public UploadLogFileStep(SyncBlock syncBlock, Article article) {
		super(syncBlock);
		this.article = article;
	}
	
	@Override
	public String getName(Context context) {
		// If reading the name fails, a fixed label is returned, so the step can still be listed.
		try {
			return this.article.name();
		} catch (Exception e) {
			return "Unknown name";
		}
	}

	@Override
	public void execute() throws Exception {
		if (this.getSyncManager().isInTestMode())
			return;
		try {
			ITenant tenant = this.getSyncManager().getMainTenant();
			this.getServerService().uploadFile(tenant, this.article, "STACK", "application/octet-stream", this);
			// Deletion follows a successful upload, so a failed upload keeps the file.
			this.article.delete();
		} catch (Exception e) {
			// The exception is logged instead of rethrown, so execute completes normally.
			LogMessage.logException("Synchronization", 
					String.format("UploadLogFileStep.execute: chyba při odesílání souboru %s", this.article.name()), 
					e);
		}
	}
	
	@Override
	public String toString() {
		return new ToStringHelper(this)
		.add("File", this.article)
		.toString();
	}
}

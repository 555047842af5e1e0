/*
 * Pings the server as the main tenant to confirm it can be reached. Only a malformed URL is turned
 * into InvalidServerURLException; other failures pass through unchanged.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.exceptions.InvalidServerURLException;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;

import java.net.MalformedURLException;

public class ServerAvailabilityStep extends SyncStep {

	public ServerAvailabilityStep(SyncBlock syncBlock) {
		super(syncBlock);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.sync_check_server_connection);
	}

	@Override
	public void execute() throws Exception {
		try {
			ITenant tenant = this.getSyncManager().getMainTenant();
			this.getServerService().ping(tenant, this);
		}
		catch (MalformedURLException e) {
			throw new InvalidServerURLException(e);
		}		
	}
		
}

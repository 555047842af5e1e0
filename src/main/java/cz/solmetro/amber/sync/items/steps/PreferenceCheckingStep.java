/*
 * Validates the stored server address and username before synchronizing. If either is blank it
 * fails with an InvalidSettingsException that records which of the two was blank.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.sync.exceptions.InvalidSettingsException;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;

public class PreferenceCheckingStep extends SyncStep {

	public PreferenceCheckingStep(SyncBlock syncBlock) {
		super(syncBlock);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.sync_check_preference);
	}

	@Override
	public void execute() throws InvalidSettingsException {
		// Both checks run before throwing, so one exception reports both problems instead of only
		// the first.
		boolean isInvalidServer = checkServer();
		boolean isEmptyUsername = checkUsername();
		if (isInvalidServer || isEmptyUsername) {
			throw new InvalidSettingsException(isInvalidServer, isEmptyUsername);
		}
	}
	
	private boolean checkServer() {
		String server = SfaPreferences.getServer();
		
		// Blank includes whitespace only, e.g. a server value of "  " trims to empty and counts as
		// invalid.
		return server.trim().isEmpty();
	}
	
	private boolean checkUsername() {
		
		String username = SfaPreferences.getUsername();
		
		return username.trim().isEmpty();
	}

}

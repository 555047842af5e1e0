/*
 * Builds the opening block for the main tenant with these steps, in order: start synchronization,
 * check the app version, register groups and, when the mode has no separate setup phase, set the
 * sync setup inline. The weights are 3, 2, 1 and optionally 2, so the total weight is 6 or 8.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.CheckAppVersionStep;
import cz.solmetro.amber.sync.items.steps.RegisterGroupsStep;
import cz.solmetro.amber.sync.items.steps.SetSyncSetupStep;
import cz.solmetro.amber.sync.items.steps.StartSynchronizationStep;

public class StartSynchronizationBlock extends SyncBlock {
	public StartSynchronizationBlock(SyncGroup syncGroup) {
		super(syncGroup);
		registerSteps();
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.sync_start_synchronization);
	}

	private void registerSteps() {
		SyncManager manager = getSyncManager();
		ITenant tenant = manager.getMainTenant();

		registerStep(new StartSynchronizationStep(this, tenant), 3);

		registerStep(new CheckAppVersionStep(this), 2);

		registerStep(new RegisterGroupsStep(this, tenant), 1);

		if (!manager.getMode().hasSyncSetupPhase()) {
			registerStep(new SetSyncSetupStep(this, tenant), 2);
		}
	}
}

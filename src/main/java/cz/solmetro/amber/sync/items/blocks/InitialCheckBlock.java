/*
 * Block built from a group alone, with no tenant, that checks preferences, network connection and
 * server availability; its three steps are registered at construction in that order, with second
 * arguments 1, 2 and 3.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.ConnectionCheckingStep;
import cz.solmetro.amber.sync.items.steps.PreferenceCheckingStep;
import cz.solmetro.amber.sync.items.steps.ServerAvailabilityStep;

public class InitialCheckBlock extends SyncBlock
{

	public InitialCheckBlock(final SyncGroup group)
	{
		super(group);
		registerSteps();
	}

	@Override
	public String getName(final Context context)
	{
		return context.getString(R.string.checking_sync_block_title);
	}

	private void registerSteps()
	{
		registerStep(new PreferenceCheckingStep(this), 1);
		registerStep(new ConnectionCheckingStep(this), 2);
		registerStep(new ServerAvailabilityStep(this), 3);
	}

}

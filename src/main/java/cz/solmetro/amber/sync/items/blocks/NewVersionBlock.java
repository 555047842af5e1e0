/*
 * Wraps one new-version step in a block labelled as downloading an update. The step is registered
 * in the constructor, so no prepare phase is needed.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.NewVersionStep;

public class NewVersionBlock extends SyncBlock  {

    public NewVersionBlock(SyncGroup syncGroup) {
        super(syncGroup);
        registerSteps();
    }

    @Override
    public String getName(Context context) { return context.getString(R.string.sync_downloading_update); }

    private void registerSteps() {
        // As the only step, its weight 1 is the block's total weight, and progress goes from 0 to
        // 1 when it ends.
        registerStep(new NewVersionStep(this), 1);
    }
}

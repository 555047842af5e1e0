/*
 * Opens the store check detail screen with its SKU list in evaluative form; the only difference
 * from the base screen is the list fragment this override supplies.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuEvaluativeListFragment;

import java.util.UUID;

/**
 * Shows the SKUs of one activity store check in the evaluative form (display mode EVALUATIVE): present or absent a SKU.
 */
public class ActivityStoreCheckEvaluativeDetailActivity extends ActivityStoreCheckDetailActivity {

    /**
     * Targets this subclass, so the evaluative list is shown; the check and edit mode go into the
     * intent through the inherited fillIntent.
     */
    public static Intent createActivityIntent(Context context, ActivityStoreCheck activityStoreCheck, ActivityStoreCheckEditMode editMode) {
        return fillIntent(new Intent(context, ActivityStoreCheckEvaluativeDetailActivity.class), activityStoreCheck, editMode);
    }

    @Override
    protected Fragment createListFragment(UUID activityStoreCheckId, ActivityStoreCheckEditMode editMode) {
        // The evaluative fragment receives the same check id and edit mode the base screen was
        // started with.
        return ActivitySkuEvaluativeListFragment.newInstance(activityStoreCheckId, editMode);
    }
}

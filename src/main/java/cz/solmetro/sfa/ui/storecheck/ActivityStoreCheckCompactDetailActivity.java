/*
 * Compact variant of the store check detail screen. It reuses the parent's extras, toolbar, title
 * and result forwarding, and hosts the compact list fragment instead of the plain list. It must be
 * started through createActivityIntent, because the parent's onCreate throws when either extra is
 * missing.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuCompactListFragment;

import java.util.UUID;

/**
 * Shows the SKUs of one activity store check in the compact form (display mode COMPACT): one row a SKU with its shelf states.
 */
public class ActivityStoreCheckCompactDetailActivity extends ActivityStoreCheckDetailActivity {

    public static Intent createActivityIntent(Context context, ActivityStoreCheck activityStoreCheck, ActivityStoreCheckEditMode editMode) {
        // The intent targets this class, so the compact variant opens instead of the plain list.
        return fillIntent(new Intent(context, ActivityStoreCheckCompactDetailActivity.class), activityStoreCheck, editMode);
    }

    @Override
    protected Fragment createListFragment(UUID activityStoreCheckId, ActivityStoreCheckEditMode editMode) {
        return ActivitySkuCompactListFragment.newInstance(activityStoreCheckId, editMode);
    }
}

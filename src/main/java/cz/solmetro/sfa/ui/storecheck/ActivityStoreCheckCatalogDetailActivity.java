/*
 * Catalog variant of the store check detail screen. It reuses the parent's extras, toolbar, title
 * and result forwarding, and only swaps the hosted list for the catalog list fragment. It must be
 * started through createActivityIntent, because the parent's onCreate throws when either extra is
 * missing.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuCatalogListFragment;

import java.util.UUID;

/**
 * Shows the SKUs of one activity store check in the catalog form (display mode CATALOG): SKUs by category and catalogue.
 */
public class ActivityStoreCheckCatalogDetailActivity extends ActivityStoreCheckDetailActivity {

    public static Intent createActivityIntent(Context context, ActivityStoreCheck activityStoreCheck, ActivityStoreCheckEditMode editMode) {
        // The intent targets this class, so the catalog variant opens instead of the plain list.
        return fillIntent(new Intent(context, ActivityStoreCheckCatalogDetailActivity.class), activityStoreCheck, editMode);
    }

    @Override
    protected Fragment createListFragment(UUID activityStoreCheckId, ActivityStoreCheckEditMode editMode) {
        return ActivitySkuCatalogListFragment.newInstance(activityStoreCheckId, editMode);
    }
}

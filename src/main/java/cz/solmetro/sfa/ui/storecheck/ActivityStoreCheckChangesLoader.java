/*
 * Builds one display string on the loader's background thread. For each active SKU of the store
 * check it compares the present flag with the first entry of that SKU's history, and counts the
 * changes in each direction. SKUs that cannot be compared are skipped, and when none could be
 * compared a different message is returned instead of two zeros.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.content.Context;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ActivitySkuHistory;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivitySkuCollection;
import cz.solmetro.sfa.entities.ActivityStoreCheck;

import java.util.List;

/**
 * Sums up how the presence of the store check's SKUs differs from the customer's last realized
 * check of the same store check: how many SKUs are present now that were missing then, and the
 * other way round. Reloads whenever an activity SKU is saved.
 */
public class ActivityStoreCheckChangesLoader extends AsyncTaskLoaderBase<String> {

    private final ActivityStoreCheck activityStoreCheck;

    public ActivityStoreCheckChangesLoader(Context context, ActivityStoreCheck activityStoreCheck) {
        super(context);
        this.activityStoreCheck = activityStoreCheck;
        setObservedClasses(ActivitySku.class);
    }

    @Override
    public String loadInBackground() {
        ActivitySkuCollection skus = activityStoreCheck.getActivitySkus();

        int newlyPresent = 0;
        int newlyMissing = 0;
        boolean compared = false;

        for (int i = 0; i < skus.getSize(); i++) {
            ActivitySku sku = skus.get(i);
            // Inactive SKUs and SKUs with no presence answer yet are skipped and count toward
            // neither total.
            if (!EntityState.Active.equals(sku.getState()) || sku.getIsPresent() == null) {
                continue;
            }

            // The history holds the customer's earlier realized checks, newest first.
            List<ActivitySkuHistory> history = sku.getHistory();
            // A SKU with no history, or with no presence recorded in the newest entry, is skipped
            // as well.
            if (history.isEmpty() || history.get(0).is_present == null) {
                continue;
            }
            // This is set once any SKU was compared, even when nothing changed. A result of "0 /
            // 0" therefore means no change, which differs from having no earlier check.
            compared = true;

            boolean presentBefore = history.get(0).is_present;
            // For example, a SKU present now but missing then counts as newly present; the same
            // state in both adds nothing.
            if (sku.getIsPresent() && !presentBefore) {
                newlyPresent++;
            } else if (!sku.getIsPresent() && presentBefore) {
                newlyMissing++;
            }
        }

        if (!compared) {
            // Returned when no SKU had a comparable earlier value.
            return getContext().getString(R.string.visits_store_check_no_previous_check);
        }
        return getContext().getString(R.string.visits_store_check_changes, newlyPresent, newlyMissing);
    }
}

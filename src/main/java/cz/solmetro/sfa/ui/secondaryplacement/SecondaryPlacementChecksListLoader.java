/*
 * Loads in the background the active secondary placement instances of one placement for one
 * customer, then sorts them so the most recent activity comes first. The filter values come from
 * the constructor, and the sort runs on the loaded collection before it is returned.
 * SecondaryPlacementInstance and Blob are registered as observed classes.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.content.Context;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.filters.SecondaryPlacementInstanceFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

public class SecondaryPlacementChecksListLoader extends ResultLoaderBase<EntityCollection<SecondaryPlacementInstance>> {
    private final SecondaryPlacement _secondaryPlacement;
    private final UUID _customerId;

    public SecondaryPlacementChecksListLoader(Context context, SecondaryPlacement secondaryPlacement, UUID customerId) {

        super(context);
        // Blob is observed alongside the instances, and the list rows show instance photos.
        setObservedClasses(SecondaryPlacementInstance.class, Blob.class);
        _secondaryPlacement = secondaryPlacement;
        _customerId = customerId;
    }

    @Override
    protected EntityCollection<SecondaryPlacementInstance> loadInBackgroundSafe() {
        // Only active instances matching both the customer id and the placement id are loaded.
        final SecondaryPlacementInstanceFilter filter = new SecondaryPlacementInstanceFilter();
        filter.state = EntityState.Active;
        filter.customerUid = _customerId;
        filter.secondaryPlacementUid = _secondaryPlacement.getId();
        EntityCollection<SecondaryPlacementInstance> result = new EntityCollection<>(this.getDao(SecondaryPlacementInstance.class), filter);
        // Sorts the collection in place before it reaches the fragment.
        this.sort(result);
        return result;
    }

    private void sort(EntityCollection<SecondaryPlacementInstance> secondaryPlacementInstances){
        // The order is descending by activity date, with instances that have no date placed last.
        // For example, dates of the 5th, none and the 3rd end up ordered 5th, 3rd, none.
        Collections.sort(secondaryPlacementInstances, new Comparator<SecondaryPlacementInstance>() {
            @Override
            public int compare(SecondaryPlacementInstance lhs, SecondaryPlacementInstance rhs) {
                Date lhsDate = getActivityDate(lhs);
                Date rhsDate = getActivityDate(rhs);
                // Two undated instances count as equal, so they stay together at the end.
                if(lhsDate == null && rhsDate == null){
                    return 0;
                }
                // An undated left side sorts after a dated right side, and the next check is the
                // mirror case.
                if(lhsDate == null){
                    return 1;
                }
                if(rhsDate == null){
                    return -1;
                }
                // The signs are reversed for newest first. Comparing with < and > instead of
                // subtracting avoids squeezing a long millisecond difference into an int.
                if(lhsDate.getTime() < rhsDate.getTime()) {
                    return 1;
                } else if(lhsDate.getTime() > rhsDate.getTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }

            // Returns null when the instance has no activity. Otherwise it uses the realization
            // begin time when set, falling back to the realization date.
            private Date getActivityDate(SecondaryPlacementInstance secondaryPlacementInstance) {
                ActivitySfa activitySfa = secondaryPlacementInstance.getActivity();
                if(activitySfa == null) {
                    return null;
                }

                return activitySfa.getRealizationBegin() == null ? activitySfa.getRealizationDate().toDate() : activitySfa.getRealizationBegin();
            }
        });
    }

}

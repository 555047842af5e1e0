/*
 * Lists the sort orders offered for the business request list. Each is tied to a string resource
 * that getName resolves against a Context for display. BusinessRequestListFilter.reset picks
 * BY_NEXT_ACTIVITY as the default.
 */
package cz.solmetro.sfa.filters;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.sfa.R;

public enum BusinessRequestSortingMode implements IContextNameProvider {
    NAME(R.string.name),
    CREATED_DATE(R.string.created_date),
    DEADLINE(R.string.deadline),
    CUSTOMER(R.string.customer),
    CATEGORY(R.string.task_category),
    RESOLUTION_INFO(R.string.resolution_info),
    BY_NEXT_ACTIVITY(R.string.by_planned_activity);

    private int _resourceId;

    BusinessRequestSortingMode(int resourceId) {
        _resourceId = resourceId;
    }

    /**
     * Returns the raw string resource id, unresolved.
     */
    public int getResourceId() {
        return _resourceId;
    }

    /* (non-Javadoc)
     * @see cz.solmetro.amber.entities.IContextNameProvider#getName(android.content.Context)
     */
    @Override
    public String getName(Context context) {
        return context.getString(_resourceId);
    }

}

/*
 * Loads the business request list rows that match a filter off the main thread, through
 * BusinessRequestListData.getByFilter. setObservedClasses registers BusinessRequest with the base
 * loader as the entity type tied to this loader.
 */
package cz.solmetro.sfa.ui.businessrequest;

import android.content.Context;

import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;
import cz.solmetro.sfa.data.BusinessRequestListData;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.filters.BusinessRequestListFilter;

import java.util.List;

public class BusinessRequestLoader extends AsyncTaskLoaderBase<List<BusinessRequestListData>> {
    /**
     * Fixed for the loader's lifetime; each load reads the filter object in whatever state it has
     * at that moment.
     */
    private final BusinessRequestListFilter _filter;

    public BusinessRequestLoader(Context context, BusinessRequestListFilter filter) {
        super(context);
        this._filter = filter;
        setObservedClasses(BusinessRequest.class);
    }

    @Override
    public List<BusinessRequestListData> loadInBackground() {
        return BusinessRequestListData.getByFilter(_filter);
    }

}

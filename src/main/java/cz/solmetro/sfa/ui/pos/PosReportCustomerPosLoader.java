/*
 * Loads the active customer POS entries that are on store in the background, optionally for one
 * customer, and narrows them by the provider's custom filter. It caches the last delivered
 * collection, so a restarted loader hands that back without querying again.
 */
package cz.solmetro.sfa.ui.pos;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.CustomerPosCollection;
import cz.solmetro.sfa.filters.CustomerPosFilter;
import cz.solmetro.sfa.ui.customfilters.ICustomFilterProvider;

import java.util.UUID;

public class PosReportCustomerPosLoader extends AsyncTaskLoader<CustomerPosCollection>
{
    private final UUID _customerId;
    private final ICustomFilterProvider _filterProvider;
    private CustomerPosCollection _items;

    public PosReportCustomerPosLoader(Context context, ICustomFilterProvider filterProvider, UUID customerId){
        super(context);
        _filterProvider = filterProvider;
        _customerId = customerId;
    }

    @Override
    public CustomerPosCollection loadInBackground() {
        CustomerPosFilter filter = new CustomerPosFilter();
        filter.state = EntityState.Active;
        filter.isOnStore = true;
        if(_customerId != null){
            filter.customerId = _customerId;
        }

        // The cast requires the provider to return a CustomerPosCustomFilter; any other type
        // throws ClassCastException on the loader thread. It is applied after the fixed state,
        // on-store and customer criteria are set.
        CustomerPosCustomFilter customFilter = (CustomerPosCustomFilter)_filterProvider.getCustomFilter();
        customFilter.updateEntityFilter(filter);

        return new CustomerPosCollection(filter);
    }

    @Override
    public void deliverResult(CustomerPosCollection data) {
        // Results that arrive while the loader is stopped are dropped and not cached, so the next
        // start loads again.
        if (isStarted()) {
            _items = data;
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // Cached data is delivered again; a fresh load is forced only when there is no cache.
        if (_items != null) {
            deliverResult(_items);
        }

        if (_items == null){
            forceLoad();
        }
    }
}

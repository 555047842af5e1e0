package cz.solmetro.sfa.ui.pos;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.PosIssueCollection;
import cz.solmetro.sfa.filters.PosIssueFilter;
import cz.solmetro.sfa.ui.customfilters.ICustomFilterProvider;

import java.util.UUID;

/**
 * Loads the active POS issues, optionally limited to one customer and narrowed by the provider's custom filter.
 */
public class PosReportIssueLoader extends AsyncTaskLoader<PosIssueCollection> {
    /**
     * Null means issues of all customers are loaded.
     */
    private final UUID _customerId;
    private final ICustomFilterProvider _filterProvider;
    private PosIssueCollection _items;

	public PosReportIssueLoader(Context context, ICustomFilterProvider filterProvider, UUID customerId){
		super(context);
		_filterProvider = filterProvider;
        _customerId = customerId;
    }
	    
	@Override
    public PosIssueCollection loadInBackground() {
        PosIssueFilter filter = new PosIssueFilter();
        filter.state = EntityState.Active;
        if(_customerId != null){
            filter.customerId = _customerId;
        }

        // The provider must return a PosIssueCustomFilter; any other filter type fails this cast
        // on the background thread.
        PosIssueCustomFilter customFilter = (PosIssueCustomFilter)_filterProvider.getCustomFilter();
        customFilter.updateEntityFilter(filter);

        return new PosIssueCollection(filter);
    }
 
    /**
     * Called when there is new data to hand out to the registered components.
     */
    @Override
    public void deliverResult(PosIssueCollection data) {
        // Results arriving while stopped are dropped and not cached, so the next start loads
        // again.
        if (isStarted()) {
            // If the Loader was started, immediately deliver its results.
            _items = data;
            super.deliverResult(data);
        }
    }
 
    /**
     * Delivers the cached data if there is any, otherwise starts a load.
     */
    @Override
    protected void onStartLoading() {
        if (_items != null) {
            // Deliver any previously loaded data immediately.  
            deliverResult(_items);
        }
 
        if (_items == null){
            // Otherwise force a load.
            forceLoad();
        }
    }
}

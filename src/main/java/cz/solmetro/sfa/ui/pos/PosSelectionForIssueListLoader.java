/*
 * Loads in the background the active SKUs marked for POS issue, narrowed by the current
 * PosSelectionForIssueCustomFilter, and keeps the last delivered list to hand back on restart
 * without querying again.
 */
package cz.solmetro.sfa.ui.pos;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.ui.customfilters.ICustomFilterProvider;

import java.util.List;

public class PosSelectionForIssueListLoader extends AsyncTaskLoader<List<Sku>> {
	private List<Sku> _items;
	private final ICustomFilterProvider _filterProvider;

	public PosSelectionForIssueListLoader(Context context, ICustomFilterProvider filterProvider) {
		super(context);

		_filterProvider = filterProvider;
	}

	
	@Override
	public List<Sku> loadInBackground() {
		// The fixed criteria are set first. updateEntityFilter changes only name, code, catalogue,
		// category and brand, so these two always stay in place.
		SkuFilter skuFilter = new SkuFilter();
		skuFilter.state = EntityState.Active;
		skuFilter.isForPosIssue = true;
		PosSelectionForIssueCustomFilter customFilter = (PosSelectionForIssueCustomFilter)_filterProvider.getCustomFilter();
		customFilter.updateEntityFilter(skuFilter);
		return SfaApp.getInstance().getDao(Sku.class).getByFilter(skuFilter);
	}
	
	@Override
	public void deliverResult(List<Sku> data) {
		// Results that arrive while the loader is stopped are neither delivered nor cached.
		if (isStarted()) {
			_items = data;
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		// A cached list is delivered again without a new query. Otherwise a load is forced.
		if (_items != null)
			deliverResult(_items);
		else
			forceLoad();
	}
}

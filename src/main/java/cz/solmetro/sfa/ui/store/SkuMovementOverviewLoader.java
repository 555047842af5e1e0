/*
 * Counts the stock movements that match a filter on a background thread and wraps the count in a
 * SkuMovementSummary. A start with no cached summary forces a load, and later starts redeliver the
 * cached one.
 */
package cz.solmetro.sfa.ui.store;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.filters.SkuMovementFilter;

public class SkuMovementOverviewLoader extends AsyncTaskLoader<SkuMovementSummary> {

	private SkuMovementSummary _summary;
	private SkuMovementFilter _filter;
	
	public SkuMovementOverviewLoader(Context context, SkuMovementFilter filter) {
		super(context);
		_filter = filter;
	}

	@Override
	public SkuMovementSummary loadInBackground() {
		
		int total = SfaApp.getInstance().getDao(SkuMovement.class).getByFilter(_filter).size();
		return new SkuMovementSummary(total);
	}
	
	@Override
	public void deliverResult(SkuMovementSummary summary) {
        // A result that arrives while the loader is stopped is dropped and not cached, so the next
        // start loads again.
        if (isStarted()) {
        	_summary = summary;
            super.deliverResult(summary);
        }
	}

	@Override
	protected void onStartLoading() {
		if (_summary != null) {
			deliverResult(_summary);
		}
		else {
			forceLoad();			
		}
	}
	
}

/*
 * Shows how many sku movements match the filter of the section currently loaded in the host
 * activity. onActivityCreated reads that filter from the IMasterContainer and starts loader 0 only
 * when a filter exists. onCreateLoader passes the filter to SkuMovementOverviewLoader, and
 * onLoadFinished writes getTotalCount into lblTotal.
 */
package cz.solmetro.sfa.ui.store;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.filters.SkuMovementFilter;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IOverview;

public class SkuMovementOverviewFragment extends FragmentBase implements IOverview, LoaderManager.LoaderCallbacks<SkuMovementSummary>
{	
	private SkuMovementFilter _filter;
	@IView private TextView lblTotal;
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.sku_movement_overview_fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		_filter = (SkuMovementFilter)((IMasterContainer)getActivity()).getLoadedSection().getFilter();
		if (_filter != null)
		{		
			// LoaderManager reuses an existing loader with id 0, in which case onCreateLoader is
			// not called again and the filter it was given stays in use.
			getLoaderManager().initLoader(0, null, this);
		}
	}
	
	public void setFilter(Object filter)
	{
		// Null and any non-SkuMovementFilter values are ignored. This method only stores the
		// filter and does not restart the loader.
		if (filter == null) { return; }
		
		if (filter instanceof SkuMovementFilter)
			_filter = (SkuMovementFilter)filter;
	}
	
	public Loader<SkuMovementSummary> onCreateLoader(int id, Bundle args)
	{
		return new SkuMovementOverviewLoader(getActivity(), _filter);
	}

	public void onLoadFinished(Loader<SkuMovementSummary> loader, SkuMovementSummary data)
	{
		this.lblTotal.setText(Integer.toString(data.getTotalCount()));
	}

	public void onLoaderReset(Loader<SkuMovementSummary> loader)
	{
		
	}

	public Fragment getFragment()
	{
		return this;
	}
}

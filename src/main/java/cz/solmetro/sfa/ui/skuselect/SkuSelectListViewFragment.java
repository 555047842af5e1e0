/*
 * Loads and shows the SKU list of the SKU selection screen as a single-choice list and hands
 * clicks and package lookups to the hosting SkuSelectActivity. The config and the tablet flag
 * travel in the arguments bundle. onCreate reads the config, ensureAdapter builds the adapter
 * once, and the setEntity overloads fill it. onPause saves the scroll position and detaches the
 * adapter, and onResume reattaches it and scrolls back. The selected row is stored in the
 * activity, not here, so getAdapterItem reads it back from there.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;
import cz.solmetro.sfa.ui.skuselect.SkuSelectListAdapter.AdapterItem;

import java.util.List;
import java.util.UUID;

public class SkuSelectListViewFragment<ENTITY extends SfaEntity & ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem>
	extends ListFragment implements IListPresenceFragment<ENTITY, ITEM> {
	
	private static final String EXTRA_SKU_SELECT_CONFIG = "cz.solmetro.sfa.ui.skuselect.SkuSelectActivity.ListViewFragment.SkuSelectConfig";
	private static final String EXTRA_IS_TABLET = "cz.solmetro.sfa.ui.skuselect.SkuSelectActivity.ListViewFragment.IsTablet";

	private SkuSelectListAdapter<ENTITY, ITEM> _adapter;
	private int _cachedPosition = -1;
	private SkuSelectConfig _config;
	private ListView _list;

	/**
	 * Unchecked cast: every click, detail and package call assumes the host activity is a
	 * SkuSelectActivity with the same type parameters.
	 */
	private SkuSelectActivity<ENTITY, ITEM> getSkuSelectActivity() {
		return (SkuSelectActivity<ENTITY, ITEM>) getActivity();
	}

	/**
	 * Config and tablet flag go into the arguments bundle, so onCreate and adapter creation can
	 * read them again when the framework recreates the fragment.
	 */
	public static <ENTITY extends SfaEntity & ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> SkuSelectListViewFragment<ENTITY, ITEM> newInstance(
		Fragment fragment, boolean isTablet, SkuSelectConfig config) {

		Bundle args = new Bundle();

		args.putSerializable(EXTRA_SKU_SELECT_CONFIG, config);
		args.putBoolean(EXTRA_IS_TABLET, isTablet);

		SkuSelectListViewFragment<ENTITY, ITEM> fragmentList = new SkuSelectListViewFragment<ENTITY, ITEM>();
		fragmentList.setArguments(args);

		return fragmentList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_list = getListView();
		// Single-choice mode lets the list mark the clicked row as checked, and resetItemChecked
		// takes that mark away again.
		_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(
				AdapterView<?> parent, View view, int position, long id) {

				AdapterItem<ITEM> skuAdapterItem = (AdapterItem<ITEM>) _adapter.getItem(position);

				// Save position
				getSkuSelectActivity().setSelectedPosition(position);
				// Rebuilding the options menu lets menu entries that depend on the current
				// selection update.
				getSkuSelectActivity().invalidateOptionsMenu();

				// Show sku details and corresponding package types
				getSkuSelectActivity().showDetail(skuAdapterItem);
			}

		});
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
		final View inflate = layoutinflater.inflate(R.layout.list_view_static_header_no_frame,
				viewgroup, false);

		// The layout may lack listHeader; only when it is present does it get a header row that
		// cannot be selected and an adapter of its own, built from the same config and tablet
		// flag.
		final ListView listHeader = (ListView) inflate.findViewById(R.id.listHeader);
		if (listHeader != null) {

			final View headerView =
				layoutinflater.inflate(R.layout.sku_select_list_header, listHeader, false);

			listHeader.addHeaderView(headerView, null, false);
			listHeader.setAdapter(new SkuSelectListAdapter<ENTITY, ITEM>(getActivity(), _config, getArguments()
				.getBoolean(EXTRA_IS_TABLET)));
		}

		return inflate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps _adapter, _config and _cachedPosition across configuration
		// changes instead of rebuilding them.
		setRetainInstance(true);
		// onCreate runs before onCreateView, so _config is already set when the header adapter is
		// built.
		_config = getConfigFromArguments();
	}

	@Override
	public void onResume() {
		super.onResume();
		setListAdapter(_adapter);

		// -1 means onPause has not run yet, so there is no position to restore.
		if (_cachedPosition != -1) {
			scrollToPosition(_cachedPosition);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves the first visible row before the adapter is detached; for example, if row 12 is at
		// the top, onResume scrolls back to row 12.
		_cachedPosition = _list.getFirstVisiblePosition();
		setListAdapter(null);
	}

	@Override
	public AdapterItem<ITEM> getAdapterItem() {
		// Uses the position saved by the click handler, so a row must have been clicked and
		// _adapter must exist.
		return (AdapterItem<ITEM>) _adapter.getItem(getSkuSelectActivity().getSelectedPosition());
	}

	@Override
	public void refreshItem(UUID skuID) {
		// Redraws every row; skuID is not used to pick a single row.
		_adapter.notifyDataSetChanged();
	}

	@Override
	public void resetItemChecked() {
		if (_list != null) {
			// In single-choice mode, checking INVALID_POSITION clears the previous check, so no
			// real row stays checked.
			_list.setItemChecked(ListView.INVALID_POSITION, true);
		}
	}

	@Override
	public void setEntity(ENTITY entity, SkuSelectCustomFilter filter) {
		_adapter.setEntity(_config, entity, filter);
	}

	@Override
	public void ensureAdapter(Context context) {	
		// Builds the adapter only once, and only when there is a context; later calls keep the
		// existing adapter and its data. It must run after onActivityCreated has set _list.
		if (_adapter == null && context != null) {
			_adapter = new SkuSelectListAdapter<ENTITY, ITEM>(context, _config, getArguments()
				.getBoolean(EXTRA_IS_TABLET));
			_list.setAdapter(_adapter);
		}
	}

	@Override
	public void scrollToPosition(final int position) {
		if (_list != null) {
			// The selection is posted with a 100 ms delay, so it runs after onResume has
			// reattached the adapter rather than during it.
			_list.postDelayed(new Runnable() {
				@Override
				public void run() {
					_list.setSelection(position);
				}}, 100L);
		}
	}

	@Override
	public void resetCustomFilterLayer() {
	}

	@Override
	public void setEntity(
		ENTITY entity, SkuSelectCustomFilter filter, List<AdapterItem<ITEM>> entities) {
		// Replaces the adapter rows with a prebuilt list; entity and filter are not used in this
		// overload.
		_adapter.setEntity(entities);
	}

	private SkuSelectConfig getConfigFromArguments() {
		return (SkuSelectConfig) getArguments().getSerializable(EXTRA_SKU_SELECT_CONFIG);
	}


	@Override
	public void selectPackage(SkuPackage packag) {
		// A package lookup before the list is built shows a toast and does nothing else.
		if (_adapter == null) {
			ScreenUtils.showToast(getActivity(), getString(R.string.sku_select_list_not_loaded));
			return;
		}

		int skuPosition = _adapter.getSkuPosition(packag.getSkuUid());
		// -1 means the package's SKU is not in the current list, for example because it was
		// filtered out; a toast then names the SKU.
		if(skuPosition != -1) {

			AdapterItem<ITEM> item = (AdapterItem<ITEM>) _adapter.getItem(skuPosition);

			// Show package type detail
			getSkuSelectActivity().showDetail(item, packag);
		} else {
			ScreenUtils.showToast(
				getActivity(), 
				getString(
					R.string.scan_product_not_available, packag.getSku().getName()));						
		}
	}

	@Override
	public boolean isAdapterAvailable() {
		return _adapter != null;
	}
}

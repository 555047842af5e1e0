/*
 * Shows the inventories as the master list of a master-detail screen and keeps the filter that
 * drives it. The filter starts from the current user's occupied chairs and can be replaced from a
 * filter activity or by the container. It is saved and restored together with the activated list
 * position. Every change goes through readData, which restarts the loader with the filter in its
 * arguments, and onLoadFinished hands the result to the adapter. A clicked item's id goes to the
 * hosting container, but only while this fragment is the container's loaded section.
 */
package cz.solmetro.sfa.ui.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.Chair;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.filters.InventoryFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.activityinventory.ActivityInventoryFilterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class InventorySectionFragment extends ListFragmentBase implements IMasterFragment, LoaderManager.LoaderCallbacks<List<Inventory>> {
	
	/**
	 * Supplies both the detail fragments and the overview fragment opened from the menu.
	 */
	private InventoryDetailFragmentProvider _detailProvider = new InventoryDetailFragmentProvider();
	

	public static final int MENU_ID = 14;

	@Override
	public String getMenuId() {
		return Integer.toString(MENU_ID);
	}

	@Override
	public DetailFragmentProvider getDetailProvider() {
		return _detailProvider;
	}

	@Override
	public String getTitle() {
		return SfaApp.getResString(R.string.inventories);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	protected int getLayoutResId() {
		return cz.solmetro.sfa.R.layout.inventory_list_fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		listview = getListView();

		// Runs before the adapter and filter are set up and reports the current selected id, which
		// is null until an item is clicked.
		loadSelectedContent();

		InventoryAdapter adapter = new InventoryAdapter(getActivity());
		listview.setAdapter(adapter);
		
		// Restore the previously serialized filter and activated item position.
		if (savedInstanceState != null && savedInstanceState.containsKey(FILTER)) {
			this._filter = (InventoryFilter) savedInstanceState.getSerializable(FILTER);
		} else {
			initFilter();
		}
		
		// onSaveInstanceState writes the position only when a row was activated; otherwise the
		// default INVALID_POSITION stays.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}
		
		setActivateOnItemClick(true);
		// The adapter must be attached before this, because onLoadFinished casts the list's
		// adapter to InventoryAdapter.
		readData();
	}

	public void onListItemClick(ListView listView, View view, int position) {
		super.onListItemClick(listView, view, position);

		// The remembered id is what loadSelectedContent sends to the container.
		Inventory dm = ((InventoryAdapter) listview.getAdapter()).getItem(position);
		selectedItemId = dm.getId();

		loadSelectedContent();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.activity_inventory_bar, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem reset =  menu.findItem(R.id.menu_item_clear_filter);
		// The clear-filter item shows only while a non-empty filter is set. filterList and
		// removeFilteringFromList call invalidateOptionsMenu so that this runs again.
		reset.setVisible(_filter != null && !_filter.isEmpty());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_clear_filter) {
			removeFilteringFromList();
			return true;
		}
		if (item.getItemId() == R.id.menu_item_show_overview) {
			// The provider's overview fragment is cast to InventoryOverviewFragment and gets the
			// current filter before it replaces the master container. The back stack entry lets
			// Back return to this list.
			Fragment overview = this._detailProvider.getOverview().getFragment();
			((InventoryOverviewFragment) overview).setFilter(this._filter);
			FragmentTransaction transition = getFragmentManager().beginTransaction();
			transition.replace(cz.solmetro.sfa.R.id.master_container, overview);
			transition.addToBackStack("inventory_overview");
			transition.commit();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public Object getFilter() {
		return this._filter;
	}
	
	@Override
	public boolean isFilterActive() {
		return _filter != null && !_filter.isEmpty();
	}

	@Override
	public void onFragmentSelected() {
	}

	@Override
	public void filter(Object filter) {
		getListView().setItemChecked(ListView.INVALID_POSITION, true);
		filterList((InventoryFilter)filter);
	}

	@Override
	public void resetFilter() {
		getListView().setItemChecked(ListView.INVALID_POSITION, true);
		removeFilteringFromList();
	}

	@Override
	public void onTenantChanged() {
		// Goes back to the default filter for the new tenant, then passes null to tell the
		// container that nothing is selected.
		resetFilter();
		getListView().setItemChecked(ListView.INVALID_POSITION, true);
		((IMasterContainer)getActivity()).onItemSelected(null);
	}

	public void startFilterActivity() {
		Intent intent = new Intent(getActivity(), ActivityInventoryFilterActivity.class);
		intent.putExtra(EXTRA_FILTER, _filter);
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE_FILTER);
	}
	
	@Override
	public void refreshItem(UUID activityId) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case ACTIVITY_REQUEST_CODE_FILTER:
			// A cancelled filter activity leaves the list untouched. Any other request code falls
			// through and still rebuilds and reloads the list below.
			if (resultCode != Activity.RESULT_OK) return;
			filterList((InventoryFilter) intent.getSerializableExtra(EXTRA_FILTER));
			break;
		}

		// The list gets a new adapter before readData, so onLoadFinished fills this one.
		InventoryAdapter adapter = new InventoryAdapter(getActivity());
		listview.setAdapter(adapter);

		readData();
	}

	/**
	 * The fragment's ListView/GridView.
	 */
	ListView			listview;

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically give
		// items the 'activated' state when touched.
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	public void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			// INVALID_POSITION unchecks the previously activated row instead of checking a row.
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		// Remembered so onSaveInstanceState can persist it, and so a later INVALID_POSITION knows
		// which row to uncheck.
		mActivatedPosition = position;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
		// The filter is written on every save, so onViewCreated finds the key and skips initFilter
		// when the view is recreated.
		outState.putSerializable(FILTER, _filter);
	}

	private int					mActivatedPosition	= ListView.INVALID_POSITION;
	private UUID				selectedItemId		= null;
	private static final String	STATE_ACTIVATED_POSITION	= "activated_position";
	private static final String	FILTER						= "filter";

	public void removeFilteringFromList() {
		initFilter();
		readData();
		getActivity().invalidateOptionsMenu();
	}

	public void filterList(InventoryFilter filter) {
		_filter = filter;
		readData();
		getActivity().invalidateOptionsMenu();
	}

	private void readData() {
		// initLoader would reuse an existing loader with its old arguments. The loader is
		// therefore destroyed first, so that onCreateLoader runs with the current filter.
		getLoaderManager().destroyLoader(ACTIVITY_LOADER);
		Bundle b = new Bundle();
		b.putSerializable(FILTER, _filter);
		getLoaderManager().initLoader(ACTIVITY_LOADER, b, this);
	}

	// ---------------------------------------------------------------
	// Filter
	// ---------------------------------------------------------------

	private InventoryFilter		_filter;
	public static final String	EXTRA_FILTER				= "cz.solmetro.sfa.ui.inventory.InventorySectionFragment.Filter";
	/**
	 * Matched only in onActivityResult. It shares the value 1 with ACTIVITY_LOADER, but the two
	 * are used by different APIs.
	 */
	private static final int	ACTIVITY_REQUEST_CODE_FILTER	= 1;

	private void initFilter() {
		
		// One org unit id per chair the current user occupies; a user with no occupied chairs gets
		// an empty list.
		List<UUID> orgUnits = new ArrayList<UUID>();
		for (Chair chair : User.getCurrent().getOnlyOccupiedChairs()) {
			orgUnits.add(chair.getOrgUnitId());
		}
		
		_filter = new InventoryFilter();

		_filter.state = EntityState.Active;
		_filter.orgUnitIds = orgUnits;
		// The default filter asks for active inventories in those org units that are valid on
		// today's date.
		_filter.validForDate = SfaDate.getToday();
	}

	// ---------------------------------------------------------------
	// Loaders
	// ---------------------------------------------------------------

	private static final int	ACTIVITY_LOADER	= 1;

	@Override
	public Loader<List<Inventory>> onCreateLoader(int id, Bundle bundle) {
		// The filter comes from the bundle that readData built, not from the field, so the loader
		// works with the value it had at the time of that call.
		InventoryFilter filter = (InventoryFilter) bundle.getSerializable(FILTER);
		return new InventoryLoader(getActivity(), filter);
	}

	@Override
	public void onLoadFinished(Loader<List<Inventory>> listLoader, List<Inventory> data) {
		((InventoryAdapter) listview.getAdapter()).setItems(data);
	}

	@Override
	public void onLoaderReset(Loader<List<Inventory>> listLoader) {
	}

	private void loadSelectedContent() {
		// The selection goes to the container only while this fragment is the container's loaded
		// section; otherwise nothing happens.
		if (((IMasterContainer) getActivity()).getLoadedSection() != this) return;
		((IMasterContainer) getActivity()).onItemSelected(selectedItemId);
	}
}

/*
 * Shows customer-merchandiser records in a single-choice list as a master section and passes the
 * id of the picked record to the hosting activity. The CustomerMerchandiserFilter in _filter
 * drives every reload. readData queries the DAO with it, sorts by its sorting field and installs a
 * new adapter. The filter starts as active-only and can be replaced through filter or filterList,
 * or restored through removeFilteringFromList and resetFilter. It is kept in the saved-state
 * bundle along with the checked row. The host activity must implement IMasterContainer, because
 * selection and tenant changes are cast and sent to it.
 */
package cz.solmetro.sfa.ui.merchandiser;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerMerchandiser;
import cz.solmetro.sfa.filters.CustomerMerchandiserFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MerchandisingSectionFragment extends ListFragmentBase implements IMasterFragment, CustomerMerchandiserFilter.OnFilterChangedListener {
	/**
	 * Section number that getMenuId returns as a string, so 12 becomes "12".
	 */
	public final static int MENU_ID = 12;

	/**
	 * Bundle key under which onSaveInstanceState stores the serialized filter and onViewCreated
	 * reads it back.
	 */
	private final static String FILTER = "cz.solmetro.sfa.ui.merchandiser.MerchandisingSectionFragment.filter";
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	private CustomerMerchandiserFilter _filter;

	/**
	 * Row last passed to setActivatedPosition; INVALID_POSITION means no row is checked and none
	 * is saved.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	private MerchandisingDetailFragmentProvider _detailProvider = new MerchandisingDetailFragmentProvider();

	@Override
	public String getMenuId() {
		return Integer.toString(MENU_ID);
	}

	@Override
	public DetailFragmentProvider getDetailProvider() {
		return _detailProvider;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.merchandising_list_fragment;
	}

	@Override
	public String getTitle() {
		return SfaApp.getContext().getString(R.string.merchandising);
	}

	@Override
	public void onFragmentSelected() {
	}

	/**
	 * Id of the record last picked; it is not written to saved state, so after recreation it
	 * starts as null again.
	 */
	private UUID selectedItemId = null;

	@Override
	public void refreshItem(UUID item_id) {
	}

	public void onMerchandiserListItemSelected(UUID item_id) {
		selectedItemId = item_id;
		loadSelectedContent();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Runs before the filter is set up, so on a new view it forwards selectedItemId, which is
		// null unless a row was picked earlier in this instance.
		loadSelectedContent();

		// A filter restored from the bundle wins over the default, so the user's filtering
		// survives recreation.
		if (savedInstanceState != null && savedInstanceState.containsKey(FILTER)) {
			_filter = (CustomerMerchandiserFilter) savedInstanceState.getSerializable(FILTER);
		} else {
			// default filter - just Active Merchandisers
			_filter = new CustomerMerchandiserFilter();
			_filter.state = EntityState.Active;
		}

		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}

		// Single choice mode lets setItemChecked mark exactly one row as activated.
		setActivateOnItemClick(true);

		// Must come after the filter setup, because readData reads _filter.sorting and would fail
		// on a null filter.
		readData();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);

		// The adapter is the one set by the last readData, so the position maps to a record of the
		// current sorted list.
		MerchandisingListAdapter adapter = (MerchandisingListAdapter) getListView().getAdapter();
		onMerchandiserListItemSelected(adapter.getItem(position).getId());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// An unchecked list saves no position, so onViewCreated restores nothing for it.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}

		outState.putSerializable(FILTER, getFilter());
	}

	private void loadSelectedContent() {
		// The cast throws ClassCastException if the hosting activity does not implement
		// IMasterContainer.
		IMasterContainer masterContainer = (IMasterContainer) getActivity();

		// Selections reach the host only while this fragment is the section it has loaded.
		if (masterContainer.getLoadedSection() == this) {
			masterContainer.onItemSelected(selectedItemId);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.merchandising_bar, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem resetFilterItem = menu.findItem(R.id.menu_item_clear_filter);
		// The clear-filter action shows only while a non-empty filter is applied; filterList and
		// removeFilteringFromList call invalidateOptionsMenu so this check runs again.
		resetFilterItem.setVisible(_filter != null && !_filter.isEmpty());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The overview action is handled only on phones; on other devices it falls through to the
		// base class.
		if (PhoneUtils.isPhone(getActivity()) && item.getItemId() == R.id.menu_item_show_overview) {
			showOverviewFragment();
		} else if (item.getItemId() == R.id.menu_item_clear_filter) {
			removeFilteringFromList();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void showOverviewFragment() {
		Fragment fragment = getDetailProvider().getOverview().getFragment();

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The overview takes the list's place in master_container, and the back-stack entry lets
		// Back return to the list.
		fragmentTransaction.replace(R.id.master_container, fragment);
		fragmentTransaction.addToBackStack("merchandising_overview");
		fragmentTransaction.commit();
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	public void setActivatedPosition(int position) {
		// Unchecking uses the stored row because INVALID_POSITION names none; for example, going
		// from 3 to INVALID_POSITION unchecks row 3.
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}

	@Override
	public CustomerMerchandiserFilter getFilter() {
		return _filter;
	}

	@Override
	public boolean isFilterActive() {
		return _filter != null && !_filter.isEmpty();
	}

	@Override
	public void filter(Object filterObj) {
		getListView().setItemChecked(ListView.INVALID_POSITION, true);
		
		filterList((CustomerMerchandiserFilter) filterObj);
	}

	public void startFilterActivity() {
	}

	/**
	 * Restores the default filter (active merchandisers only), refreshes UI
	 */
	public void removeFilteringFromList() {
		_filter = new CustomerMerchandiserFilter();
		_filter.state = EntityState.Active;

		readData();

		// Rebuilds the options menu so the clear-filter item follows the new filter.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void resetFilter() {
		getListView().setItemChecked(ListView.INVALID_POSITION, true);

		removeFilteringFromList();
	}

	/**
	 * Applies filter to an existing collection, refreshes UI
	 */
	public void filterList(CustomerMerchandiserFilter filter) {
		_filter = filter;

		readData();

		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onFilterChanged(CustomerMerchandiserFilter filter) {
	}
	
	@Override
	public void onTenantChanged() {
		resetFilter();
		getListView().setItemChecked(ListView.INVALID_POSITION, true);
		IMasterContainer masterContainer = (IMasterContainer) getActivity();
		// After the filter is reset, the host is told that nothing is selected.
		masterContainer.onItemSelected(null);
	}

	private void readData() {
		List<CustomerMerchandiser> merchandisers = getDao(CustomerMerchandiser.class).getByFilter(_filter);
		// Collections.sort works in place, so getByFilter must return a modifiable list; the
		// comparator orders by the filter's sorting setting.
		Collections.sort(merchandisers, new CustomerMerchandiserComparator(_filter.sorting));

		// Every read installs a new adapter, so positions taken before a reload now point into the
		// new list.
		MerchandisingListAdapter adapter = new MerchandisingListAdapter(getActivity(), merchandisers);
		getListView().setAdapter(adapter);
	}
}

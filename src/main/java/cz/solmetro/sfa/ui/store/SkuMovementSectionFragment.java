/*
 * Shows the stock movements that match a SkuMovementFilter as a selectable list inside a master
 * container activity. Every change of filter goes through readData, which recreates loader 1 with
 * the filter in its arguments. onCreateLoader then builds a SkuMovementLoader, and onLoadFinished
 * hands the items to the adapter. A clicked row's id is reported to the hosting IMasterContainer
 * only while this fragment is its loaded section. Options menu items clear the filter, open the
 * overview for the current filter, or switch to the personal store section.
 */
package cz.solmetro.sfa.ui.store;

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

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.filters.SkuMovementFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.MasterActivity;

import java.util.List;
import java.util.UUID;

public class SkuMovementSectionFragment extends ListFragmentBase
		implements IMasterFragment, LoaderManager.LoaderCallbacks<List<SkuMovement>> {
	
	public static final int MENU_ID = 13;
	public static final String EXTRA_FILTER = "cz.solmetro.sfa.ui.store.SkuMovementSectionFragment.Filter";
    private static final String FILTER = "filter";
	/**
	 * Serves both as the request code for the filter activity and as the loader id in readData.
	 */
	private static final int ACTIVITY_REQUEST_CODE_FILTER = 1;
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	private SkuMovementDetailFragmentProvider _detailProvider = new SkuMovementDetailFragmentProvider();
	private SkuMovementFilter _filter;
	/**
	 * The last activated list position, saved in onSaveInstanceState only when it is not
	 * INVALID_POSITION.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;
	/**
	 * The id of the last clicked movement; it stays null until a row is clicked, and null is
	 * passed on as is by loadSelectedContent.
	 */
	private UUID selectedItemId = null;
	ListView listview;
	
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
		return SfaApp.getResString(R.string.sku_movement);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.sku_movement_list_fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	
		listview = getListView();
		// This runs before the adapter and filter are set, so the container gets selectedItemId,
		// which is null unless this instance already holds a clicked id.
		loadSelectedContent();
		
		SkuMovementAdapter adapter = new SkuMovementAdapter(getActivity());
		listview.setAdapter(adapter);
		
		// A filter saved under FILTER is restored; otherwise the current filter is kept, and an
		// empty filter (no filtering) is used only when none exists yet.
		// onSaveInstanceState never stores FILTER, so the else branch runs on recreation too.
		if (savedInstanceState != null && savedInstanceState.containsKey(FILTER))
        {
			_filter = (SkuMovementFilter) savedInstanceState.getSerializable(FILTER);
        }
		else if (_filter == null)
			_filter = new SkuMovementFilter();
		
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }

		// Single choice mode is what lets setActivatedPosition and clicks keep one row checked.
		setActivateOnItemClick(true);
		readData();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);
		// The cast holds because onViewCreated and onActivityResult only ever set a
		// SkuMovementAdapter on the list.
		selectedItemId = ((SkuMovementAdapter)listview.getAdapter()).getItem(position).getId();
		loadSelectedContent();
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sku_movements_bar, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem mi = menu.findItem(R.id.menu_item_clear_filter);
		// The clear-filter item is visible only when a non-empty filter is set, the same test
		// isFilterActive uses.
		mi.setVisible(_filter != null && !_filter.isEmpty());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_clear_filter) {
			removeFilteringFromList();
			return true;
		} 
		else if (item.getItemId() == R.id.menu_item_show_overview) {
			// The overview fragment gets the current filter and replaces the master container
			// content; the back stack entry lets Back return to this list.
			Fragment fragment = _detailProvider.getOverview().getFragment();
			SkuMovementOverviewFragment fo = (SkuMovementOverviewFragment) fragment;
			fo.setFilter(_filter);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.master_container, fragment);
			transaction.addToBackStack("sku_movement_overview");

			// Commit the transaction
			transaction.commit();
			return true;
		} 
		else if (item.getItemId() == R.id.menu_item_show_store) {
			// In MainActivity the section switches in place. In MasterActivity a new
			// MasterActivity is started with the store section id under "id", and this one
			// finishes.
			if (this.getActivity() instanceof MainActivity) {
				((MainActivity)this.getActivity()).onMenuItemSelected(String.valueOf(PersonalStoreSectionFragment.MENU_ID));
			} else if (this.getActivity() instanceof MasterActivity) {
                Bundle bundle = new Bundle();
                bundle.putString("id", Integer.toString(PersonalStoreSectionFragment.MENU_ID));
                
                Intent intent = new Intent(getActivity(), MasterActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
        		getActivity().finish();
			}
			return true;
		} 
		else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public Object getFilter() {
		return _filter;
	}	
	
	@Override
	public boolean isFilterActive() {
		return _filter != null && !_filter.isEmpty();
	}
	
	@Override
	public void filter(Object filter) {
		// Resets the list's checked row before the new filter is applied.
		getListView().setItemChecked(ListView.INVALID_POSITION, true);
		filterList((SkuMovementFilter) filter);
	}
	
	@Override
	public void resetFilter() {
		getListView().setItemChecked(ListView.INVALID_POSITION, true);
		removeFilteringFromList();
	}
	
	@Override
	public void onTenantChanged() {
		// Clears the filter and checked row, then tells the container that no item is selected by
		// passing null.
		resetFilter();
		getListView().setItemChecked(ListView.INVALID_POSITION, true);
		((IMasterContainer) this.getActivity()).onItemSelected(null);
	}
	
	public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }
	
	public void setActivatedPosition(int position) {
        // INVALID_POSITION unchecks the previously activated row instead of checking a new one.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }
	
	/**
	 * An empty filter means no filtering. Invalidating the options menu reruns
	 * onPrepareOptionsMenu, so the clear-filter item hides.
	 */
	public void removeFilteringFromList() {
		_filter = new SkuMovementFilter();

		readData();

		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Stores the given filter and reloads. The menu is invalidated so the clear-filter item
	 * reflects whether the new filter is empty.
	 */
	public void filterList(SkuMovementFilter filter) {
		_filter = filter;

		readData();

		getActivity().invalidateOptionsMenu();
	}
	
	private void readData() {
		// The loader is destroyed first because initLoader on an existing id reuses that loader
		// and ignores the new arguments, so the new filter would never reach onCreateLoader.
		getLoaderManager().destroyLoader(ACTIVITY_REQUEST_CODE_FILTER);
		Bundle args = new Bundle();
		args.putSerializable(FILTER, _filter);
		getLoaderManager().initLoader(ACTIVITY_REQUEST_CODE_FILTER, args, this);
	}
	
	@Override
	public Loader<List<SkuMovement>> onCreateLoader(int id, Bundle args) {
		// The loader's filter is the one readData put in the arguments, not the field, so it
		// matches the filter at the moment of the request.
		SkuMovementFilter filter = (SkuMovementFilter) args.getSerializable(FILTER);
		return new SkuMovementLoader(getActivity(), filter);
	}

	@Override
	public void onLoadFinished(Loader<List<SkuMovement>> loader, List<SkuMovement> items) {
		((SkuMovementAdapter)listview.getAdapter()).setItems(items);
	}

	@Override
	public void onLoaderReset(Loader<java.util.List<SkuMovement>> loader) {
	}
	
	private void loadSelectedContent() {
		// The selection is forwarded only when the activity's loaded section is this very
		// instance; any other instance reports nothing.
		if (((IMasterContainer) this.getActivity()).getLoadedSection() == this)
			((IMasterContainer) this.getActivity()).onItemSelected(selectedItemId);
	}

	@Override
	public void onFragmentSelected() {
	}

	public void startFilterActivity() {
		Intent intent = new Intent(getActivity(), SkuMovementFilterActivity.class);
		// The filter activity starts from the current filter and returns the edited one under the
		// same EXTRA_FILTER key.
		intent.putExtra(EXTRA_FILTER, _filter);
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE_FILTER);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_REQUEST_CODE_FILTER:
			// Any result other than RESULT_OK returns at once and leaves the list and adapter
			// untouched.
			switch (resultCode) {
			case Activity.RESULT_OK:
				SkuMovementFilter filter = (SkuMovementFilter) data.getSerializableExtra(EXTRA_FILTER);
				filterList(filter);
				break;
			default:
				return;
			}
			break;
		default:
			break;
		}
		
		// Reached after an accepted filter or for any other request code; a new empty adapter
		// replaces the old one before readData loads the items into it.
		SkuMovementAdapter adapter = new SkuMovementAdapter(getActivity());
		listview.setAdapter(adapter);
		readData();
	}
	
	@Override
	public void refreshItem(UUID id) {

	}
}

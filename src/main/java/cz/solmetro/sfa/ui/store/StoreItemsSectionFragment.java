/*
 * Master list of store items for a host activity that acts as an IMasterContainer. It keeps the
 * current filter and a flag that a user filter is set, and saves both in the instance state.
 * Loader 0 loads items with SkuStoreItemLoader using that filter, and onLoadFinished hands them to
 * the StoreItemsListAdapter made in onCreateView. Each filter change restarts the loader. A row
 * click records the item id and asks the host to show it, but only while this fragment is the
 * loaded section. The menu clears the filter or replaces the master container with the overview
 * page.
 */
package cz.solmetro.sfa.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.IOverview;

import java.util.List;
import java.util.UUID;

public class StoreItemsSectionFragment extends FragmentBase implements IMasterFragment,
        LoaderManager.LoaderCallbacks<List<SkuStoreItem>> {

    /**
     * Saved-state key for the activated row, written only when a row is activated.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * Serves as the saved-state key for the filter flag and as the intent extra key for the filter
     * object sent to and from the filter activity.
     */
    public static final String FILTER = "cz.solmetro.sfa.ui.store.StoreItemsSectionFragment.Filter";
    private static final int ACTIVITY_REQUEST_CODE_FILTER = 1;
    private static final String FILTER_DATA = "filter_data";
    public static final int ACTION_SETTINGS = 99;

    /**
     * Position of the checked row, or INVALID_POSITION when none is checked.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private StoreItemsDetailFragmentProvider detailProvider;

    /**
     * Criteria the loader runs with; starts as the default filter, never as null.
     */
    private SkuStoreItemFilter _filterData;
    /**
     * True after filterList and false after a reset; saved and restored, but isFilterActive reads
     * the criteria instead.
     */
    private boolean _filter;

    /**
     * Stays null until a row is clicked, so the call from onCreateView passes null to the host.
     */
    private UUID selectedItemId = null;

    public static final int MENU_ID = 20;

    public StoreItemsSectionFragment() {
        this.detailProvider = new StoreItemsDetailFragmentProvider();
    }

    @Override
    public String getMenuId() {
        return Integer.toString(MENU_ID);
    }

    @Override
    public String getTitle() {
        return SfaApp.getContext().getString(R.string.sku_store_items);
    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        return this.detailProvider;
    }

    public void onProductsListItemSelected(UUID id) {
        this.selectedItemId = id;
        loadSelectedContent();
    }

    @Override
    public void onFragmentSelected() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // A saved filter wins over the default, so rotation keeps the user's criteria.
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER_DATA))
            _filterData = (SkuStoreItemFilter) savedInstanceState.getSerializable(FILTER_DATA);
        else
            this._filterData =  getDefaultFilter();

        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER))
            this._filter = savedInstanceState.getBoolean(FILTER);
        else
            this._filter = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_items_section_fragment, container, false);

        // Runs before the list exists and needs the activity to be an IMasterContainer, otherwise
        // the cast fails.
        loadSelectedContent();

        // The adapter starts empty; rows arrive only when the loader delivers.
        StoreItemsListAdapter adapter = new StoreItemsListAdapter(getActivity());

        ListView lstItems = (ListView) view.findViewById(R.id.list);
        lstItems.setAdapter(adapter);

        lstItems.setOnItemClickListener((parent, itemView, position, id) -> {
            // The adapter is looked up from the list view again instead of using the local one, so
            // it still works after onActivityResult installs a new adapter.
            StoreItemsListAdapter sa = (StoreItemsListAdapter) ((ListView)getView().findViewById(R.id.list)).getAdapter();
            SkuStoreItem item = sa.getItem(position);
            this.onProductsListItemSelected(item.getId());

        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loader starts only after the view exists, so onLoadFinished can find the list;
        // initLoader reuses a loader that already exists for id 0.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the checked row only if one was saved.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }

        setActivateOnItemClick(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.store_items_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_clear_filter) {
            removeFilteringFromList();
            return true;
        }
        else if (item.getItemId() == R.id.menu_item_show_overview) {
            // The overview fragment replaces the master container and the change is put on the
            // back stack, so Back returns to this list.
            IOverview frag = detailProvider.getOverview();
            Fragment fragment = frag.getFragment();

            FragmentManager fragmentManager = getFragmentManager();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.master_container,  fragment);

            transaction.addToBackStack("products_overview");

            transaction.commit();

            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        ListView lstItems = (ListView) getView().findViewById(R.id.list);
        lstItems.setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    public void setActivatedPosition(int position) {
        // INVALID_POSITION clears the row that was checked before instead of checking a row.
        if (position == ListView.INVALID_POSITION) {
            ListView lstItems = (ListView) getView().findViewById(R.id.list);
            lstItems.setItemChecked(mActivatedPosition, false);
        }
        else {
            ListView lstItems = (ListView) getView().findViewById(R.id.list);
            lstItems.setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    /**
     * invalidateOptionsMenu rebuilds the menu; restartLoader drops the old loader so
     * onCreateLoader runs again with the new criteria.
     */
    public void filterList(SkuStoreItemFilter filter) {
        _filterData = filter;
        _filter = true;
        getActivity().invalidateOptionsMenu();
        getLoaderManager().restartLoader(0, null, this);
    }

    public void removeFilteringFromList() {
        // Resets to the default filter, not to an empty one, so only active items that are on a
        // store stay visible.
        _filterData = this.getDefaultFilter(); //reset filter
        _filter = false;
        getActivity().invalidateOptionsMenu();
        getLoaderManager().restartLoader(0, null, this);
    }

    private void loadSelectedContent() {
        // Compares by identity, so the host is told only when it has this exact instance loaded.
        if (((IMasterContainer) getActivity()).getLoadedSection() == this) {
            ((IMasterContainer) getActivity()).onItemSelected(selectedItemId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
        // The filter is saved as a Serializable together with the flag under the FILTER key.
        outState.putSerializable(FILTER_DATA, _filterData);
        outState.putBoolean(FILTER, _filter);
    }

    @Override
    public void refreshItem(UUID uuid) {
        // The uuid is ignored; the whole list is reloaded.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public SkuStoreItemFilter getFilter() {
        return _filterData;
    }

    @Override
    public Loader<List<SkuStoreItem>> onCreateLoader(int id, Bundle args) {
        // The loader gets the filter when it is created, which is why every filter change must
        // restart it.
        return new SkuStoreItemLoader(getActivity(), this._filterData);
    }

    @Override
    public void onLoadFinished(Loader<List<SkuStoreItem>> loader, List<SkuStoreItem> data) {
        StoreItemsListAdapter sa = (StoreItemsListAdapter) ((ListView)getView().findViewById(R.id.list)).getAdapter();
        sa.setItems(data);
    }

    @Override
    public void onLoaderReset(Loader<List<SkuStoreItem>> loader) { }

    @Override
    public void filter(Object criteria) {
        ListView list = (ListView)getView().findViewById(R.id.list);
        list.setItemChecked(ListView.INVALID_POSITION, true);

        this.filterList((SkuStoreItemFilter) criteria);
    }

    @Override
    public void resetFilter() {
        ListView list = (ListView)getView().findViewById(R.id.list);
        list.setItemChecked(ListView.INVALID_POSITION, true);

        this.removeFilteringFromList();
    }

    /**
     * Compares the criteria with the default. For the default filter (IsOnStore true, State
     * Active, all else null) every check passes and the result is false. Setting Name, or setting
     * IsOnStore to false or null, gives true. isCustomerOrPersonalStore is not checked.
     */
    @Override
    public boolean isFilterActive() {
        if (_filterData.Name != null) return true;
        if (_filterData.IsOnStore == null || !_filterData.IsOnStore) return true;
        if (_filterData.IsParticularItem != null) return true;
        if (_filterData.PurposeId != null) return true;
        if (_filterData.State == null || !_filterData.State.equals(EntityState.Active)) return true;
        if (_filterData.Code != null) return true;
        if (_filterData.InventoryNumber != null) return true;
        if (_filterData.SerialNumber != null) return true;
        if (_filterData.CategoryId != null) return true;
        if (_filterData.BrandId != null) return true;
        if (_filterData.EntityTagIds != null) return true;
        return false;
    }

    private SkuStoreItemFilter getDefaultFilter() {
        SkuStoreItemFilter filter = new SkuStoreItemFilter();
        filter.isCustomerOrPersonalStore = true;
        filter.IsOnStore = true;
        filter.State = EntityState.Active;
        return filter;
    }

    @Override
    public void onTenantChanged() {
        // A tenant change drops the user's filter and reloads with the default.
        this.removeFilteringFromList();
    }

    public void startFilterActivity() {
        // Sends the current filter to the filter screen under FILTER; the edited filter comes back
        // under the same key.
        Intent data = new Intent(getActivity(), PersonalStoreFilterActivity.class);
        data.putExtra(FILTER, _filterData);

        startActivityForResult(data, ACTIVITY_REQUEST_CODE_FILTER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled filter screen returns early, and nothing is rebuilt. Any other request code
        // skips this block and still replaces the adapter and restarts the loader. After an OK
        // result, filterList has already restarted the loader once before this second restart.
        if (requestCode == ACTIVITY_REQUEST_CODE_FILTER) {
            if (resultCode != Activity.RESULT_OK)
                return;

            filterList((SkuStoreItemFilter) data.getSerializableExtra(FILTER));
        }
        StoreItemsListAdapter adapter = new StoreItemsListAdapter(getActivity());
        ListView lstItems = (ListView) getView().findViewById(R.id.list);
        lstItems.setAdapter(adapter);
        getLoaderManager().restartLoader(0, null, this);
    }
}

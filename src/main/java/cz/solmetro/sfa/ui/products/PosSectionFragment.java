/*
 * Master list of SKUs, by default the active SKUs of the point-of-sale SKU type, shown in a
 * ListView that a ProductsLoader fills through the loader manager. The current filter and a flag
 * for an applied user filter are kept in fields, saved in the instance state and restored in
 * onCreateView. readData restarts loader 1 with the current filter, so onLoadFinished pushes fresh
 * items into the adapter. A row click records the SKU id and forwards it to the hosting
 * IMasterContainer, but only while this fragment is the container's loaded section. filterList,
 * filter, removeFilteringFromList and resetFilter switch the filter and refresh the options menu,
 * whose clear-filter item is visible only while the flag is set.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;

import java.util.List;
import java.util.UUID;

public class PosSectionFragment extends FragmentBase implements IMasterFragment, IProductFilterListener,
        LoaderManager.LoaderCallbacks<List<Sku>> {

    /**
     * FILTER_DATA holds the serialized SkuFilter both in saved state and in the loader arguments;
     * FILTER holds the user-filter flag.
     */
    private static final String FILTER_DATA = "filter_data";
    private static final String FILTER = "filter";
    /**
     * getMenuId returns this as the string "2".
     */
    public static final int MENU_ID = 2;
    private static final String STATE_ACTIVATED_POSITION = "activated_position";


    ListView listview;
    /**
     * Checked row, restored from saved state; INVALID_POSITION means none, and then nothing is
     * saved for it.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * Id of the last clicked SKU, handed to the container; null until a row is clicked on this
     * instance.
     */
    private UUID selectedItemId = null;

    private SkuFilter _filterData;
    /**
     * True while a filter passed through filterList is applied; onPrepareOptionsMenu uses it to
     * show the clear-filter item.
     */
    private boolean _filter;
    private ProductsDetailFragmentProvider detailProvider = new ProductsDetailFragmentProvider();

    @Override
    public String getMenuId() {
        return Integer.toString(MENU_ID);
    }

    @Override
    public String getTitle() {
        return SfaApp.getContext().getString(R.string.skus);
    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        return detailProvider;
    }

    public PosSectionFragment() {

    }

    public void onProductsListItemSelected(UUID id) {
        // The id is stored first so loadSelectedContent forwards the new selection rather than the
        // previous one.
        selectedItemId = id;
        loadSelectedContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.products_section_fragment, container, false);
        listview = (ListView) view.findViewById(R.id.listview);
        // If this fragment is the loaded section, this reports the current selectedItemId to the
        // container, which is null on a fresh instance.
        loadSelectedContent();

        ProductsListAdapter adapter = new ProductsListAdapter(getActivity());
        listview.setAdapter(adapter);

        // A restored filter takes precedence. Otherwise the default is active SKUs of the
        // PosTypeUid type, and typeUid stays unset if that type is not found in the database.
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER_DATA)) {
            _filterData = (SkuFilter) savedInstanceState.getSerializable(FILTER_DATA);
        } else {
            _filterData = new SkuFilter();
            _filterData.state = EntityState.Active;
            SkuType skuType = SfaApp.getInstance().getDao(SkuType.class).load(SkuType.PosTypeUid);
            if (skuType != null)
                _filterData.typeUid = skuType.getId();
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER)) {
            _filter = savedInstanceState.getBoolean(FILTER);
        } else {
            _filter = false;
        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The adapter is read back from the list so the clicked position maps to the SKU
                // currently shown there.
                ProductsListAdapter adapter = (ProductsListAdapter) listview.getAdapter();
                Sku item = adapter.getItem(position);
                onProductsListItemSelected(item.getId());
            }

        });
        // Loading must start only after _filterData is set, because readData passes it to the
        // loader.
        readData();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The key is present only if a row was checked when the state was saved.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
        setActivateOnItemClick(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.product_bar, menu);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem clearFilter = menu.findItem(R.id.menu_item_clear_filter);
        // Hidden by default, since _filter starts false; shown after filterList.
        clearFilter.setVisible(_filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_item_clear_filter) {
            removeFilteringFromList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        listview.setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the previously activated row, and any other value checks the given
     * row; the value is then remembered for onSaveInstanceState.
     */
    public void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            listview.setItemChecked(mActivatedPosition, false);
        } else {
            listview.setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    @Override
    public void filterList(SkuFilter filter) {
        // Replaces the filter outright and reloads; invalidateOptionsMenu makes
        // onPrepareOptionsMenu run again so the clear-filter item appears.
        _filterData = filter;
        readData();
        _filter = true;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void removeFilteringFromList() {

        // Rebuilds the same default as onCreateView, so clearing returns the list to active
        // point-of-sale SKUs.
        _filterData = new SkuFilter();
        SkuType skuType = SfaApp.getInstance().getDao(SkuType.class).load(SkuType.PosTypeUid);
        if (skuType != null)
            _filterData.typeUid = skuType.getId();
        _filterData.state = EntityState.Active;
        readData();
        _filter = false;
        getActivity().invalidateOptionsMenu();
    }

    private void loadSelectedContent() {
        // Only the section the container currently shows may push a selection into the detail
        // pane; the activity must implement IMasterContainer for the cast to succeed.
        if (((IMasterContainer) getActivity()).getLoadedSection() == this)
            ((IMasterContainer) getActivity()).onItemSelected(selectedItemId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
        // The filter is stored even when it is the default, so recreation restores exactly what
        // was shown.
        outState.putSerializable(FILTER_DATA, _filterData);
        outState.putBoolean(FILTER, _filter);
    }

    @Override
    public SkuFilter getFilter() {
        return _filterData;
    }


    private void readData() {
        // Destroying loader 1 first forces onCreateLoader to run with the new arguments;
        // initLoader alone would reuse an existing loader and its old filter.
        getLoaderManager().destroyLoader(1);
        Bundle args = new Bundle();
        args.putSerializable(FILTER_DATA, _filterData);
        getLoaderManager().initLoader(1, args, this);
    }


    @Override
    public Loader<List<Sku>> onCreateLoader(int id, Bundle args) {
        // The filter comes from the arguments set in readData, not from the field, so each loader
        // keeps the filter it was created with.
        SkuFilter filter = (SkuFilter) args.getSerializable(FILTER_DATA);
        return new ProductsLoader(getActivity(), filter);
    }


    @Override
    public void onLoadFinished(Loader<List<Sku>> loader, List<Sku> data) {
        ((ProductsListAdapter) listview.getAdapter()).setItems(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Sku>> loader) {
    }

    @Override
    public void filter(Object filter) {
        // The argument must be a SkuFilter, otherwise the cast throws ClassCastException.
        SkuFilter productListFilter = (SkuFilter) filter;
        filterList(productListFilter);
    }

    @Override
    public boolean isFilterActive() {
        return false;
    }

    @Override
    public void resetFilter() {
        removeFilteringFromList();
    }

    @Override
    public void refreshItem(UUID sku) {
    }

    @Override
    public void onFragmentSelected() {

    }

    @Override
    public void onTenantChanged() {
        // A tenant switch drops any filter and clears the container's selection by passing a null
        // id.
        resetFilter();
        listview.setItemChecked(-1, true);
        ((IMasterContainer) getActivity()).onItemSelected(null);

    }
}

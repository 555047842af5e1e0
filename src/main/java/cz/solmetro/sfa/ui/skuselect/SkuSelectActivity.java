/*
 * Coordinates the SKU loader, the list fragment or the catalogue grid, the filter panel, the
 * overview and the detail dialog around one document and one SkuSelectCustomFilter. Every filter
 * or category change goes through reload, which restarts the loader with the current filter.
 * onLoadFinished then feeds the grid adapter or the list fragment and updates the title. When a
 * fragment reports onStopCalled, refreshItem redraws the rows and the totals. The filter and the
 * selected position are kept in the saved state; the document and the config are resolved from the
 * intent again on every creation.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.skuselect.SkuSelectListAdapter.AdapterItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Screen for putting SKUs into a document (an order, a sale...): a list (ItemViewType.ListView)
 * or a catalogue of tiles browsed by category (ItemViewType.CatalogView), a filter panel and an
 * overview of the document's totals. Tapping a SKU opens SkuSelectDetailFragment, where the
 * amounts are entered; the items are saved there, so the caller reloads the document when this
 * screen closes. Subclasses say which document (resolveEntityFromIntent) and what kind of
 * selection it is (createConfig).
 */
public abstract class SkuSelectActivity<ENTITY extends SfaEntity & ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem>
        extends FragmentActivityBase
        implements IMasterContainer, IOnStopListener, LoaderManager.LoaderCallbacks<List<AdapterItem<ITEM>>> {

    /**
     * Without this extra the screen uses ListView.
     */
    public static final String EXTRA_ITEM_VIEW_TYPE = "cz.solmetro.sfa.ui.skuselect.SkuSelectActivity.ItemViewType";

    private static final String STATE_FILTER = "cz.solmetro.sfa.ui.skuselect.SkuSelectActivity.Filter";
    private static final String STATE_SELECTED_POSITION = "cz.solmetro.sfa.ui.skuselect.SkuSelectActivity.SelectedPosition";
    private static final String TAG_LIST = "cz.solmetro.sfa.ui.skuselect.SkuSelectActivity.List";
    private static final String TAG_FILTER = "cz.solmetro.sfa.ui.skuselect.SkuSelectActivity.Filter";
    private static final String TAG_DETAIL = "cz.solmetro.sfa.ui.skuselect.SkuSelectActivity.Detail";
    /**
     * A single loader serves both the list and the grid.
     */
    private static final int LOADER_ID = 0;

    public enum ItemViewType {
        ListView,
        CatalogView
    }

    /**
     * Resolved from the intent on every creation, never saved.
     */
    private ENTITY _entity;
    private SkuSelectConfig _config;
    private ItemViewType _viewType;
    private SkuSelectCustomFilter _filter;
    /**
     * True from filter() until resetFilter, and it controls whether the clear-filter menu item is
     * visible. It is not part of the saved instance state.
     */
    private boolean _filtered;
    /**
     * -1 means no selection. Every reload sets it back to -1, because a position refers to the
     * data that was loaded.
     */
    private int _selectedPosition = -1;
    private SkuSelectGridListAdapter<ITEM> _gridAdapter;
    /**
     * Values stored per fragment class for IMasterContainer callers. It is a plain map, so it is
     * empty again after recreation.
     */
    private final Map<Class<? extends Fragment>, Object> _fragmentObjects = new HashMap<>();

    /**
     * The document whose items are chosen, from the intent.
     */
    protected abstract ENTITY resolveEntityFromIntent();

    /**
     * What kind of selection this is (order, sale...).
     */
    protected abstract SkuSelectConfig createConfig();

    /**
     * The starting filter for a document: active SKUs, limited to the document's activity and
     * distributor, optionally to one category. categoryMode is the catalogue browsing, where the
     * categories are shown as tiles in front of the SKUs of the current category.
     */
    public static <ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> SkuSelectCustomFilter initFilter(
            ENTITY entity, UUID categoryUid, boolean categoryMode) {
        SkuSelectCustomFilter filter = new SkuSelectCustomFilter();
        filter.state = EntityState.Active;
        filter.activityId = entity.getActivityUid();
        filter.distributorId = entity.getDistributorId();
        filter.categoryUid = categoryUid;
        filter.categoryMode = categoryMode;
        return filter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // Resolved before anything else, because the filter, the adapters, the list fragment and
        // the loader all use the document and the config.
        _entity = resolveEntityFromIntent();
        _config = createConfig();
        _viewType = getIntent().hasExtra(EXTRA_ITEM_VIEW_TYPE)
                ? (ItemViewType) getIntent().getSerializableExtra(EXTRA_ITEM_VIEW_TYPE)
                : ItemViewType.ListView;

        // A saved filter wins over the starting one, so the current category and criteria survive
        // recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_FILTER)) {
            _filter = (SkuSelectCustomFilter) savedInstanceState.getSerializable(STATE_FILTER);
            _selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, -1);
        } else {
            // A new screen starts at the top category level, with no category set.
            _filter = initFilter(_entity, null, _viewType == ItemViewType.CatalogView);
        }

        GridView gridView = findViewById(R.id.gridView);
        // The grid is used only in the catalogue. Its adapter is created anew on each creation and
        // filled by onLoadFinished.
        if (_viewType == ItemViewType.CatalogView) {
            _gridAdapter = new SkuSelectGridListAdapter<>(this, _config);
            gridView.setAdapter(_gridAdapter);
            gridView.setVisibility(View.VISIBLE);
            gridView.setOnItemClickListener((parent, view, position, id) -> onGridItemClick(position));
        } else {
            gridView.setVisibility(View.GONE);
            // The list fragment survives recreation under TAG_LIST, so it is added only when it is
            // missing. commitNow makes it findable before the loader delivers its data.
            if (getListFragment() == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.pnlList, SkuSelectListViewFragment.<ENTITY, ITEM>newInstance(null, TabletUtils.isTablet(this), _config), TAG_LIST)
                        .commitNow();
            }
        }

        // Starts the overview with no SKU; showDetail replaces it with one for the tapped SKU.
        showOverview(null);
        refreshTitle();
        // RESULT_OK is set up front, so leaving by Back or Up also returns it. The detail has
        // already saved the items by then.
        setResult(RESULT_OK);

        // initLoader reuses a loader that was kept across recreation, with its last data.
        // Otherwise it calls onCreateLoader, which uses the current _filter.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.visits_sku_select_activity;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_FILTER, _filter);
        // The position is saved along with the filter, so the same row can be marked again after
        // recreation.
        outState.putInt(STATE_SELECTED_POSITION, _selectedPosition);
    }

    // Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.visits_sku_select_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The clear-filter item shows only while a panel filter is applied. filter and resetFilter
        // call invalidateOptionsMenu so this runs again.
        menu.findItem(R.id.menu_item_clear_filter).setVisible(_filtered);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bar_filter) {
            toggleFilterPanel();
            return true;
        }
        if (item.getItemId() == R.id.menu_item_clear_filter) {
            resetFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * In the catalogue, back goes up one category before it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        View pnlFilter = findViewById(R.id.pnlFilter);
        // An open filter panel is closed first, before any category step or leaving the screen.
        if (pnlFilter.getVisibility() == View.VISIBLE) {
            pnlFilter.setVisibility(View.GONE);
            return;
        }
        if (_viewType == ItemViewType.CatalogView && _filter.categoryUid != null) {
            SkuCategory category = getDao(SkuCategory.class).load(_filter.categoryUid);
            // A category that can't be loaded sends the user straight to the top level (null).
            // Otherwise the parent's SKUs and subcategories are loaded and the title follows it.
            _filter.categoryUid = category == null ? null : category.getParentUid();
            reload();
            return;
        }
        super.onBackPressed();
    }

    // Selection, used by the list fragment

    public void setSelectedPosition(int position) {
        _selectedPosition = position;
    }

    public int getSelectedPosition() {
        return _selectedPosition;
    }

    /**
     * Opens the amounts of one SKU.
     */
    public void showDetail(AdapterItem<ITEM> item) {
        showDetail(item, null);
    }

    /**
     * Opens the amounts of one SKU with the package preselected (e.g. after its EAN was scanned).
     */
    public void showDetail(AdapterItem<ITEM> item, SkuPackage skuPackage) {
        // Null items and category tiles have no amounts, so they open nothing.
        if (item == null || item.isCategoryType()) {
            return;
        }
        // The overview is replaced first, so it shows the tapped SKU while the dialog is open.
        showOverview(item);
        SkuSelectDetailFragment<ENTITY, ITEM> detail = SkuSelectDetailFragment.newInstance(_config, _entity, item, skuPackage);
        // Shown as a dialog over this screen; the activity stays underneath.
        detail.show(getSupportFragmentManager(), TAG_DETAIL);
    }

    @Override
    public void onStopCalled(Fragment fragment) {
        // No SKU id is known at this point, so null is passed on to refreshItem and to the list's
        // refreshItem.
        refreshItem(null);
    }

    // IMasterContainer

    @Override
    public void filter(Object filter) {
        // A filter of any other type fails this cast with a ClassCastException. The panel's object
        // is changed in place and kept as the current filter.
        SkuSelectCustomFilter newFilter = (SkuSelectCustomFilter) filter;
        // The document's own limits are kept whatever the filter panel sets.
        newFilter.activityId = _entity.getActivityUid();
        newFilter.distributorId = _entity.getDistributorId();
        // categoryMode follows the view type, as it does in initFilter.
        newFilter.categoryMode = _viewType == ItemViewType.CatalogView;
        _filter = newFilter;
        _filtered = true;
        // Rebuilds the menu so the clear-filter item appears.
        invalidateOptionsMenu();
        reload();
    }

    @Override
    public void resetFilter() {
        _filter = initFilter(_entity, null, _viewType == ItemViewType.CatalogView);
        _filtered = false;
        // An existing filter panel gets the new filter so its controls show the reset. A panel not
        // yet created picks up _filter when toggleFilterPanel creates it.
        SkuSelectFilterFragment filterFragment = (SkuSelectFilterFragment) getSupportFragmentManager().findFragmentByTag(TAG_FILTER);
        if (filterFragment != null) {
            filterFragment.setFilter(_filter);
        }
        invalidateOptionsMenu();
        reload();
    }

    /**
     * An amount changed in the detail: the rows and the totals are drawn again.
     */
    @Override
    public void refreshItem(UUID skuId) {
        SkuSelectListViewFragment<ENTITY, ITEM> list = getListFragment();
        // The list may have no adapter before the first load finishes, because ensureAdapter runs
        // in onLoadFinished.
        if (list != null && list.isAdapterAvailable()) {
            list.refreshItem(skuId);
        }
        if (_gridAdapter != null) {
            _gridAdapter.notifyDataSetChanged();
        }
        Fragment overview = getSupportFragmentManager().findFragmentById(R.id.pnlOverview);
        // Only an overview that has a view can update its controls. A missing or view-less one is
        // skipped.
        if (overview instanceof SkuSelectOverviewFragment && overview.getView() != null) {
            ((SkuSelectOverviewFragment<?, ?>) overview).updateControls();
        }
    }

    @Override
    public void onItemSelected(UUID id) {
    }

    @Override
    public IMasterFragment getLoadedSection() {
        return null;
    }

    @Override
    public Object getFragmentObject(Class<? extends Fragment> fragmentClass) {
        // Null for a class that was never set.
        return _fragmentObjects.get(fragmentClass);
    }

    @Override
    public void setFragmentObject(Class<? extends Fragment> fragmentClass, Object value) {
        _fragmentObjects.put(fragmentClass, value);
    }

    // Loading

    @Override
    public Loader<List<AdapterItem<ITEM>>> onCreateLoader(int id, Bundle args) {
        // The loader is built around the _filter object current at that moment. reload restarts
        // it, so a new filter object or an edited category gets a new loader.
        return new SkuSelectLoader<ENTITY, ITEM>(this, _config, _filter, _entity);
    }

    @Override
    public void onLoadFinished(Loader<List<AdapterItem<ITEM>>> loader, List<AdapterItem<ITEM>> data) {
        // In list mode _gridAdapter is null, and in catalogue mode this activity adds no list
        // fragment, so only one of the two targets is fed.
        if (_gridAdapter != null) {
            _gridAdapter.setItems(data, false);
        }
        SkuSelectListViewFragment<ENTITY, ITEM> list = getListFragment();
        if (list != null) {
            // ensureAdapter runs before setEntity, because the list's adapter may not exist yet.
            list.ensureAdapter(this);
            list.setEntity(_entity, _filter, data);
            // Clears the marked row, in line with the _selectedPosition reset in reload.
            list.resetItemChecked();
        }
        refreshTitle();
    }

    @Override
    public void onLoaderReset(Loader<List<AdapterItem<ITEM>>> loader) {
    }

    private void reload() {
        _selectedPosition = -1;
        refreshTitle();
        // restartLoader drops the old loader and builds a new one through onCreateLoader with the
        // current _filter.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    private void onGridItemClick(int position) {
        AdapterItem<ITEM> item = (AdapterItem<ITEM>) _gridAdapter.getItem(position);
        // Example: tapping a category tile sets categoryUid to that category's id and reloads, so
        // the grid shows its subcategories and SKUs and the title shows its name. Back then goes
        // up again through onBackPressed.
        if (item.isCategoryType()) {
            // Only the category is changed in the filter; the other criteria stay.
            _filter.categoryUid = item.getCategory().getId();
            reload();
        } else {
            _selectedPosition = position;
            _gridAdapter.setLastSelectedItemPosition(item.getSkuId());
            showDetail(item);
        }
    }

    private void toggleFilterPanel() {
        View pnlFilter = findViewById(R.id.pnlFilter);
        // The filter fragment is created on the first toggle and kept afterwards, so later toggles
        // only show or hide the panel. commitNow attaches it before the panel becomes visible.
        if (getSupportFragmentManager().findFragmentByTag(TAG_FILTER) == null) {
            SkuSelectFilterFragment filterFragment = SkuSelectFilterFragment.newInstance(_config);
            // Set before the views exist, so the fragment fills its controls and listens to them.
            filterFragment.setFilter(_filter);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pnlFilterContent, filterFragment, TAG_FILTER)
                    .commitNow();
        }
        // Each call flips the panel between visible and gone.
        pnlFilter.setVisibility(pnlFilter.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void showOverview(AdapterItem<ITEM> item) {
        // A new overview replaces the previous one each time. commitAllowingStateLoss lets this
        // run even after the state was saved; such a change is not kept if the activity is
        // restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pnlOverview, SkuSelectOverviewFragment.newInstance(_entity, item, _config))
                .commitAllowingStateLoss();
    }

    private void refreshTitle() {
        String title = getString(R.string.visits_sku_select_title);
        // Only in the catalogue, and only inside a category, does the title become the category's
        // name. A category that can't be loaded keeps the generic title.
        if (_viewType == ItemViewType.CatalogView && _filter != null && _filter.categoryUid != null) {
            SkuCategory category = getDao(SkuCategory.class).load(_filter.categoryUid);
            if (category != null) {
                title = category.getName();
            }
        }
        setTitle(title);
    }

    @SuppressWarnings("unchecked")
    private SkuSelectListViewFragment<ENTITY, ITEM> getListFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_LIST);
        // Null when no fragment has the tag, as in catalogue mode, or when a fragment of another
        // class holds it.
        return fragment instanceof SkuSelectListViewFragment ? (SkuSelectListViewFragment<ENTITY, ITEM>) fragment : null;
    }
}

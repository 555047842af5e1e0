/*
 * Shows the SKUs of one ActivitySfa that can be compensated, with a list on the left and a right
 * panel that switches between filter, overview and detail fragments. The activity UUID comes from
 * the launching intent, and getActivity reloads that entity from the DAO on every use. The
 * activity owns the current filter and selected row; read() pushes the filter into the list
 * fragment's adapter, and the list fragment reports taps back through setSelectedPosition and
 * showDetail. A row can also be selected by a camera scan (onActivityResult) or by a hardware
 * scanner typing characters that onKeyUp buffers until Enter.
 */
package cz.solmetro.sfa.ui.customercompensation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import cz.solmetro.amber.barcodescanner.CaptureIntent;
import cz.solmetro.amber.barcodescanner.ScanResultArgs;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.ActivityStartWithPermissionCheck;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.DiscountSkuFilter;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.WizardPagerAdapter;
import cz.solmetro.sfa.ui.activity.SkuScanResult;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.products.ProductsDetailFragmentProvider;

import java.util.UUID;

public class DiscountSkuActivity extends FragmentActivityBase implements IDiscountSkuFilterListener, IMasterContainer, ICustomerProvider {
    /**
     * Hosted list fragment whose adapter is created lazily by the activity's read() through
     * ensureAdapter; the selected position lives in the activity, not here.
     */
    public static class ListViewFragment extends ListFragment {

        private DiscountSkuListAdapter _adapter;
        private ListView _list;

        /**
         * First visible row saved in onPause and restored in onResume; -1 means nothing has been
         * saved yet.
         */
        private int _cachedPosition = -1;


        public ListViewFragment() {
        }

        /**
         * Cast assumes the fragment is only ever attached to DiscountSkuActivity.
         */
        private DiscountSkuActivity getDiscountSkuActivity() {
            return (DiscountSkuActivity) getActivity();
        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            _list = getListView();

            _list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A tap records the row in the activity, refreshes the menu so the show-detail item
            // appears, and loads the discount detail fragment into the right panel.
            _list.setOnItemClickListener((parent, view, pos, id) -> {
                DiscountSkuListAdapter.AdapterItem item = (DiscountSkuListAdapter.AdapterItem) _adapter.getItem(pos);
                getDiscountSkuActivity().setSelectedPosition(pos);
                getDiscountSkuActivity().invalidateOptionsMenu();

                getDiscountSkuActivity().showDetail(item);
            });


        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.list_view_static_header_no_frame, container, false);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Retaining the instance keeps _adapter and _cachedPosition across configuration
            // changes.
            setRetainInstance(true);
        }

        @Override
        public void onResume() {
            super.onResume();

            // The adapter is reattached here because onPause detaches it.
            setListAdapter(_adapter);

            // Every resume puts the filter fragment back in the right panel, and showFilter also
            // clears the current selection.
            getDiscountSkuActivity().showFilter();

            if (_cachedPosition != -1) {
                scrollToPosition(_cachedPosition);
            }
        }

        @Override
        public void onPause() {
            super.onPause();

            // Read before the adapter is detached, while the list still reports real positions.
            _cachedPosition = _list.getFirstVisiblePosition();

            setListAdapter(null);
        }


        public DiscountSkuListAdapter.AdapterItem getAdapterItem() {
            // Uses the activity's selected position directly; the show-detail menu item that leads
            // here is visible only when that position is not -1.
            return (DiscountSkuListAdapter.AdapterItem) _adapter.getItem(getDiscountSkuActivity().getRealAdapterPosition());
        }


        public void refreshItem(UUID skuUid) {
            // When the changed SKU is the selected row, only that row's view is rebound: child
            // index is selected minus first visible, e.g. selected 12 with first visible 9 gives
            // child 3. Any other SKU invalidates all visible rows.
            if (getDiscountSkuActivity().getSelectedPosition() != -1 && _adapter.getItemUid(getDiscountSkuActivity().getRealAdapterPosition()).equals(skuUid)) {
                int position = _list.getFirstVisiblePosition();
                View v = _list.getChildAt(getDiscountSkuActivity().getSelectedPosition() - position);
                _list.getAdapter().getView(getDiscountSkuActivity().getSelectedPosition(), v, _list);
            } else {
                _list.invalidateViews();
            }
        }


        public void resetItemChecked() {
            // Checking INVALID_POSITION clears the single-choice check mark.
            _list.setItemChecked(ListView.INVALID_POSITION, true);
        }

        public void setActivity(ActivitySfa activity, SkuFilter filter) {
            _adapter.setActivity(activity, filter);
        }

        /**
         * Empty hook, still called from both filter paths in the activity.
         */
        public void resetCustomFilterLayer() {
        }

        public void ensureAdapter(Context context) {
            // The adapter is created once; later read() calls reuse it and only change its
            // activity and filter.
            if (_adapter == null && context != null) {
                _adapter = new DiscountSkuListAdapter(context);
            }
        }

        public void scrollToPosition(final int position) {
            if (_list != null) {
                // Posted with a 100 ms delay on the list's queue rather than run at once; does
                // nothing before the list view exists.
                _list.postDelayed(() -> _list.setSelection(position), 100);
            }
        }

        public void selectItem(UUID skuUid) {
            // getPos gives -1 when the SKU is not in the current list, so a scanned SKU hidden by
            // the filter selects nothing.
            int pos = _adapter.getPos(skuUid);
            if (pos > -1) {
                // Same steps as a tap, plus checking the row and scrolling to it, deferred by 100
                // ms.
                _list.postDelayed(() -> {
                    _list.setItemChecked(pos, true);
                    _list.smoothScrollToPosition(pos);
                    DiscountSkuListAdapter.AdapterItem item = (DiscountSkuListAdapter.AdapterItem) _adapter.getItem(pos);
                    getDiscountSkuActivity().setSelectedPosition(pos);
                    getDiscountSkuActivity().invalidateOptionsMenu();

                    getDiscountSkuActivity().showDetail(item);
                }, 100);
            }
        }
    }

    /**
     * Intent extra holding the ActivitySfa UUID as a string; getActivity and initFilter both
     * depend on it.
     */
    public static final String EXTRA_ACTIVITY_UID = "cz.solmetro.sfa.ui.customercompensation.DiscountSkuActivity.ActivityUid";

    /**
     * Bundle key under which onCreate looks for a saved filter.
     */
    private static final String FILTER_DATA = "filter_data";

    /**
     * Request code for the camera permission check; the scan result itself comes back under
     * EXTRA_SCAN_CODE.
     */
    private static final int PERMISSION_REQUEST_SCAN = 0;

    /**
     * Wraps starting the camera capture behind a camera permission check; built in onCreate.
     */
    private DefaultCheckedProcedure<Void> scanActivity;

    /**
     * Request code that onActivityResult matches to recognise a camera scan result.
     */
    private static final int EXTRA_SCAN_CODE = 0;

    private ListViewFragment _listFragment = null;

    private ViewPager _pager = null;
    /**
     * Selected row index shared with the list fragment; -1 means no selection and hides the
     * show-detail menu item.
     */
    private int _selectedPosition = -1;

    /**
     * Only the fragment currently shown in the right panel is kept; each show method nulls the
     * other two.
     */
    private DiscountSkuFilterFragment _filterFragment = null;
    private DiscountSkuOverviewFragment _overviewFragment = null;
    private DiscountSkuDetailFragment _detailFragment = null;
    private View pnlRightSection = null;
    private UUID _activityId;
    /**
     * Current filter; read() hands it to the adapter and isFilterActive compares it with the
     * defaults from initFilter.
     */
    private SkuFilter _filterData;
    /**
     * Collects characters typed by a hardware scanner until Enter arrives.
     */
    private final StringBuilder scan = new StringBuilder();

    public int getSelectedPosition() {
        return _selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this._selectedPosition = selectedPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checks camera permission, then starts CaptureIntent with a SkuScanResult; the result
        // returns to onActivityResult with EXTRA_SCAN_CODE.
        scanActivity = new DefaultCheckedProcedure<>(new ActivityStartWithPermissionCheck(
                new FragmentOrActivity(() -> this),
                new CaptureIntent(this, new SkuScanResult()), EXTRA_SCAN_CODE, Manifest.permission.CAMERA, PERMISSION_REQUEST_SCAN),
                this, getString(R.string.scan));

        setContentView(R.layout.discount_sku_view);

        this.setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(EXTRA_ACTIVITY_UID)) {
            _activityId = UUID.fromString(extras.getString(EXTRA_ACTIVITY_UID));
        }

        // A pager in the layout means list and right panel are two pages, so the screen is locked
        // to portrait; without it both sit side by side in landscape.
        _pager = findViewById(R.id.pager);
        if (_pager != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            WizardPagerAdapter pagerAdapter = new WizardPagerAdapter(this);

            _pager.setAdapter(pagerAdapter);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        pnlRightSection = findViewById(R.id.right_panel);

        // On big tablets the zero widths with weights 6 and 4 split the screen 60:40 between list
        // and right panel.
        if (TabletUtils.isTablet(this) && TabletUtils.isBigTablet(this)) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    4f
            );

            pnlRightSection.setLayoutParams(lp);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    6f
            );

            findViewById(R.id.left_inner_panel).setLayoutParams(lp2);

        }


        _listFragment = new ListViewFragment();

        if (pnlRightSection != null) {
            pnlRightSection.setVisibility(View.VISIBLE);
        }
        // A saved filter wins over the defaults; it is cast to DiscountSkuFilter.
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER_DATA)) {

            _filterData = (DiscountSkuFilter) savedInstanceState.getSerializable(FILTER_DATA);
        } else {
            _filterData = initFilter();
        }

        // Runs read() before the transaction, so the adapter already exists when the fragment's
        // onResume attaches it.
        updateControls();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.listContainer, _listFragment);
        ft.commit();
        // Forces the replace to run now, so the list fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();

    }

    /**
     * Default filter: active sale SKUs of this activity's required listing that can be
     * compensated, dated from six months before today up to today. isFilterActive checks neither
     * the dates nor canBeCompensated.
     */
    private SkuFilter initFilter() {
        DiscountSkuFilter filter = new DiscountSkuFilter();
        filter.state = EntityState.Active;
        filter.typeUid = SkuType.SaleTypeUid;
        filter.activityId = getActivity().getId();
        filter.hierarchyLevelId = null;
        filter.catalogueUid = getActivity().getRequiredListing();
        filter.selectedCategoryUid = null;
        filter.selectedSubCategoryUid = null;
        filter.included = null;
        filter.isImportant = null;
        filter.isOnSale = null;
        filter.isInStock = null;
        filter.isInAction = null;
        filter.canBeCompensated = true;
        filter.from = new SfaDate(DateUtils.addMonths(DateUtils.getToday(), -6));
        filter.to = SfaDate.getToday();
        return filter;
    }


    @Override
    public void onBackPressed() {
        // On the phone layout, Back from the right page first returns to the list page.
        if (_pager != null && _pager.getCurrentItem() > 0) {
            _pager.setCurrentItem(0);
        } else {
            // Leaving always reports RESULT_OK to the caller.
            this.setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    private void updateControls() {
        updateList();
    }


    private void updateList() {

        read();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Phone and inline layouts use separate menu resources; both must contain every item
        // onPrepareOptionsMenu looks up.
        if (_pager != null) {
            inflater.inflate(R.menu.order_bar_phone, menu);
        } else {
            inflater.inflate(R.menu.order_bar_inline, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clear-filter shows only when the filter differs from its defaults, show-detail only with
        // a selected row; relation and substitution are always hidden.
        menu.findItem(R.id.menu_item_clear_filter).setVisible(isFilterActive());

        menu.findItem(R.id.menu_item_show_detail).setVisible(_selectedPosition != -1);

        menu.findItem(R.id.menu_item_show_relation).setVisible(false);
        menu.findItem(R.id.menu_item_show_substitution).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Clearing resets to defaults and then shows a fresh filter fragment seeded with them.
        if (i == R.id.menu_item_clear_filter) {
            removeFilteringFromList();
            showFilter();
            ensureRightPanelVisibility();
            return true;

        }
        if (i == R.id.action_bar_filter) {
            showFilter();
            ensureRightPanelVisibility();
            return true;

        }

        if (i == R.id.menu_item_show_overview) {
            showOverview();
            ensureRightPanelVisibility();
            return true;

        }


        // Opens the general product detail for the selected SKU, not the discount detail fragment.
        if (i == R.id.menu_item_show_detail) {
            showDetail();
            return true;

        }
        if (item.getItemId() == R.id.menu_item_scan) {
            // Runs the permission-checked camera scan; the procedure takes no argument.
            scanActivity.execute(null);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Phone layout opens DetailActivity with the SKU id and the detail provider class; otherwise
     * the product detail appears as a dialog.
     */
    private void showDetail() {

        DiscountSkuListAdapter.AdapterItem item = _listFragment.getAdapterItem();

        if (_pager != null) {
            Bundle data = new Bundle();
            data.putSerializable("id", item.getSkuId());
            data.putSerializable("detail", ProductsDetailFragmentProvider.class);


            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtras(data);
            startActivity(intent);
        } else {
            ProductDetailDialog.newInstance(null, item.getSkuId()).show(getSupportFragmentManager(), "detail");
        }
    }


    /**
     * Makes the right panel visible and, on phones, jumps to its page 1 without animation.
     */
    private void ensureRightPanelVisibility() {
        if (pnlRightSection != null) {
            pnlRightSection.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
            if (_pager != null) {
                _pager.setCurrentItem(1, false);
            }
        }
    }


    /**
     * Same value as the selected position; no offset is applied to map it to an adapter index.
     */
    public int getRealAdapterPosition() {
        return _selectedPosition;
    }


    /**
     * Builds a new filter fragment each time, seeded with the current filter, and clears the list
     * selection.
     */
    protected void showFilter() {
        _filterFragment = new DiscountSkuFilterFragment(getActivity().getId());
        _filterFragment.setFilter(_filterData);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.right_panel, _filterFragment);
        ft.commit();

        _overviewFragment = null;
        _detailFragment = null;

        resetItemsChecked();
    }

    /**
     * Clears both the list check mark and the stored position so the menu hides show-detail.
     */
    protected void resetItemsChecked() {
        _listFragment.resetItemChecked();
        _selectedPosition = -1;
        this.invalidateOptionsMenu();
    }

    /**
     * Overview replaces the right panel and also clears the selection.
     */
    protected void showOverview() {
        _overviewFragment = DiscountSkuOverviewFragment.newInstance(getActivity().getId());

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.right_panel, _overviewFragment);
        ft.commit();

        _filterFragment = null;
        _detailFragment = null;

        resetItemsChecked();
        ensureRightPanelVisibility();
    }

    /**
     * Unlike filter and overview, showing detail keeps the selection, so the tapped row stays
     * checked.
     */
    protected void showDetail(DiscountSkuListAdapter.AdapterItem adapterItem) {
        _detailFragment = DiscountSkuDetailFragment.newInstance(getActivity().getId(), adapterItem);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.right_panel, _detailFragment);
        ft.commit();

        _filterFragment = null;
        _overviewFragment = null;

        ensureRightPanelVisibility();
    }


    /**
     * Called from the filter fragment with the user's filter; stores it and reloads the list.
     */
    @Override
    public void filterList(SkuFilter filter) {
        _listFragment.resetCustomFilterLayer();
        _filterData = filter;
        read();

        this.invalidateOptionsMenu();
    }

    @Override
    public void removeFilteringFromList() {

        _listFragment.resetCustomFilterLayer();

        setFilter(initFilter());

    }

    /**
     * Besides reloading, pushes the filter back into an open filter fragment so its controls show
     * the reset values.
     */
    private void setFilter(SkuFilter filter) {
        _filterData = filter;
        read();
        if (_filterFragment != null) {
            _filterFragment.setFilter(_filterData);
        }

        this.invalidateOptionsMenu();
    }

    /**
     * ensureAdapter needs a non-null context; setActivity passes a freshly loaded ActivitySfa with
     * the current filter.
     */
    private void read() {
        _listFragment.ensureAdapter(this);
        _listFragment.setActivity(getActivity(), _filterData);
    }

    @Override
    public void refreshItem(UUID skuUid) {
        // Delegated so the list can rebind just the selected row when that SKU changed.
        _listFragment.refreshItem(skuUid);
    }






    /**
     * Casts to DiscountSkuFilter; any other filter type throws ClassCastException.
     */
    @Override
    public void filter(Object filter) {
        filterList((DiscountSkuFilter) filter);
    }

    @Override
    public void resetFilter() {

        removeFilteringFromList();
    }

    /**
     * Returns true at the first field that differs from the initFilter baseline: any optional
     * field set, or type not sale, or state not active.
     */
    public boolean isFilterActive() {
        if (_filterData.name != null) {
            return true;
        }
        if (_filterData.nameLike != null) {
            return true;
        }
        if (_filterData.shortNameLike != null) {
            return true;
        }
        if (_filterData.hierarchyLevelId != null) {
            return true;
        }
        if (_filterData.typeUid == null || !_filterData.typeUid.equals(SkuType.SaleTypeUid)) {
            return true;
        }
        if (_filterData.state == null || !_filterData.state.equals(EntityState.Active)) {
            return true;
        }

        if (_filterData.brandUid != null) {
            return true;
        }
        if (_filterData.isImportant != null) {
            return true;
        }
        if (_filterData.catalogueId != null) {
            return true;
        }
        if (_filterData.code != null) {
            return true;
        }
        if (_filterData.codeLike != null) {
            return true;
        }
        if (_filterData.categoryUid != null) {
            return true;
        }


        if (_filterData.entityTagIds != null) {
            return true;
        }


        return false;
    }

    /**
     * These IMasterContainer members return null or do nothing here.
     */
    @Override
    public IMasterFragment getLoadedSection() {
        return null;
    }

    @Override
    public Object getFragmentObject(Class<? extends Fragment> fragmentClass) {
        return null;
    }

    @Override
    public void setFragmentObject(Class<? extends Fragment> fragmentClass, Object value) {

    }

    @Override
    public void onItemSelected(UUID id) {

    }

    @Override
    public Customer getCustomer() {
        return getActivity().getCustomer();
    }

    /**
     * Loaded from the DAO on every call, with no caching.
     */
    private ActivitySfa getActivity() {
        return getDao(ActivitySfa.class).load(_activityId);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera scan is handled; other request codes go to the base class.
        if (requestCode == EXTRA_SCAN_CODE && resultCode == RESULT_OK) {
            selectByScan(new ScanResultArgs(data));
        }

    }

    /**
     * A package scan is mapped through SkuPackage to its SKU, a code scan carries the SKU id
     * directly, and any other type is ignored.
     */
    public void selectByScan(ScanResultArgs result) {
        UUID skuId = null;
        if (result.type().equals("cz.solmetro.sfa.ui.activity.SkuPackageScanResult.SkuPackageId")) {
            SkuPackage skuPackage = getDao(SkuPackage.class).load(result.id());
            skuId = skuPackage.getSkuUid();

        } else if (result.type().equals("cz.solmetro.sfa.ui.activity.SkuCodeScanResult.SkuId")) {
            skuId = result.id();
        }
        if (skuId != null) {
            _listFragment.selectItem(skuId);

        }
    }


    /**
     * Keyboard-wedge scanner: letters and digits are buffered, and Enter with a non-empty buffer
     * resolves it, e.g. keys A, 1, 2, Enter pass "A12" to SkuScanResult, which calls back into
     * selectByScan.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        char character;
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (scan.length() > 0) {
                try {
                    SkuScanResult result = new SkuScanResult();
                    result.onScanned(this, scan.toString(), data -> selectByScan(new ScanResultArgs(data)));
                } catch (Exception e) {
                    LogMessage.logException(e);
                }
                // Cleared even if resolving threw, so the next scan starts empty.
                scan.setLength(0);
                return true;
            }
        } else {
            character = (char) event.getUnicodeChar();


            // getUnicodeChar gives 0 for keys with no character, such as modifiers; those and
            // punctuation fall through to the base class.
            if (character != 0x0000 && Character.isLetterOrDigit(character)) {
                scan.append(character);
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }


}

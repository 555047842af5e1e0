/*
 * Runs a picking screen for one stock movement. The SKU list fragment sits in listContainer, and
 * right_panel shows a filter, an overview or an item detail. onCreate chooses the layout mode from
 * the presence of a ViewPager and gets the movement from intent extras or saved state. It then
 * builds the list and filter fragments in initialize. _filterData is the filter shared with the
 * list, and read() passes it to the list fragment, which reloads. _selectedPosition, set by the
 * list fragment, controls which menu items are shown. Back returns the movement id as the result.
 */
package cz.solmetro.sfa.ui.vanselling.store;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SkuHierarchyLevel;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementReason;
import cz.solmetro.sfa.entities.SkuStoreItemPurpose;
import cz.solmetro.sfa.filters.SkuHierarchyLevelFilter;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.WizardPagerAdapter;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.products.ProductsDetailFragmentProvider;

import java.util.List;
import java.util.UUID;

public class ItemForMaterialLoadingSkuActivity extends FragmentActivityBase implements IMasterContainer, ICustomerProvider {
    
    public final static String EXTRA_PURPOSE_UID = "cz.solmetro.sfa.ui.storeactivity.ItemForMaterialLoadingSkuActivity.PurposeUid";
    public final static String EXTRA_FOR_NEXT_TIME = "cz.solmetro.sfa.ui.storeactivity.ItemForMaterialLoadingSkuActivity.ForNextTime";
    public final static String EXTRA_ACTIVITY_UID = "cz.solmetro.sfa.ui.storeactivity.ItemForMaterialLoadingSkuActivity.ActivityUid";
    public final static String EXTRA_SKU_MOVEMENT_UID = "cz.solmetro.sfa.ui.storeactivity.ItemForMaterialLoadingSkuActivity.SkuMovement";
    public final static String EXTRA_REASON_UID = "cz.solmetro.sfademo.ui.storeactivity.ItemForMaterialLoadingSkuActivity.ReasonUid";
    
    
    private ItemForMaterialLoadingSelectionFragment _listFragment        = null;
    private ViewPager _pager = null;
    /**
     * Uses -1 for no selection. onPrepareOptionsMenu shows the detail items only for other values,
     * and resetItemsChecked sets it back to -1.
     */
    private int _selectedPosition = -1;
    /**
     * Subtracted from list positions in calculatetRealAdapterPosition. No method shown here
     * changes it from 0.
     */
    private int itemfix = 0;
    
    private ItemForMaterialLoadingFilterFragment _filterFragment         = null;
    private ItemForMaterialLoadingSkuOverviewFragment _overviewFragment       = null;
    private ItemForMaterialLoadingSkuDetailFragment _detailFragment         = null;
    
    private SkuMovement _movement;
    
    private UUID        _activityId;
    
    private View pnlRightSection = null;
    private boolean _isTablet = false;
    
    public int getSelectedPosition() {
        return _selectedPosition;
    }
    
    public void setSelectedPosition(int _selectedPosition) {
        this._selectedPosition = _selectedPosition;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_sku_view);
        
        _isTablet = TabletUtils.isTablet(this);
        
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        // A pager in the layout means the single-panel mode, locked to portrait. Without one the
        // list and right panel sit side by side in landscape. The same test chooses the menu and
        // the detail style later.
        if ((_pager = (ViewPager)findViewById(R.id.pager)) != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            WizardPagerAdapter pagerAdapter = new WizardPagerAdapter(this);
            _pager.setAdapter(pagerAdapter);
            
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        
        pnlRightSection = findViewById(R.id.right_panel);
        if(_isTablet){
            if(TabletUtils.isBigTablet(this)){
                // With width 0 and weights 4.0 and 6.0, the right and left sections share their
                // space in a 4:6 ratio.
                LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4.0f);
                pnlRightSection.setLayoutParams(rightParams);
                View leftSection = findViewById(R.id.left_inner_panel);
                LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 6.0f);
                leftSection.setLayoutParams(leftParams);
            }
        }
        
        if (savedInstanceState == null) {
            String rawReasonId = getIntent().getStringExtra(EXTRA_REASON_UID);
            // Each extra is optional and becomes null when absent. A present but badly formed
            // string makes UUID.fromString throw IllegalArgumentException.
            UUID reasonId = (rawReasonId == null) ? null : UUID.fromString(rawReasonId);
            String rawPurposeId = getIntent().getStringExtra(EXTRA_PURPOSE_UID);
            UUID purposeId = (rawPurposeId == null) ? null : UUID.fromString(rawPurposeId);
            String rawActivityId = getIntent().getStringExtra(EXTRA_ACTIVITY_UID);
            _activityId = (rawActivityId == null) ? null : UUID.fromString(rawActivityId);
            String rawSkuMovementId = getIntent().getStringExtra(EXTRA_SKU_MOVEMENT_UID);
            UUID skuMovementId = (rawSkuMovementId == null) ? null : UUID.fromString(rawSkuMovementId);
            
            if(skuMovementId != null) {
                _movement = getDao(SkuMovement.class).load(skuMovementId);
            }
            
            // A reason creates a new movement and overrides one loaded from
            // EXTRA_SKU_MOVEMENT_UID; without a reason, the loaded movement is used, or a new one
            // is created for the purpose.
            if(reasonId != null) {
                _movement = SkuMovement.createInstance(getDao(SkuMovementReason.class).load(reasonId));
                initialize(_movement);
            }else{
                SkuStoreItemPurpose purpose = getDao(SkuStoreItemPurpose.class).load(purposeId);
                if(_movement == null) {
                    // The getActivity() called here is this class's method, which loads the
                    // ActivitySfa for _activityId, not an Android activity.
                    _movement = SkuMovement.createInstance(getActivity(), purpose, getIntent().getBooleanExtra(EXTRA_FOR_NEXT_TIME, false));
                }
                initialize(_movement);
            }
        } else {
            // These keys are written by onSaveInstanceState; the movement is reloaded, or built
            // from the saved activity and purpose.
            _activityId = (UUID)savedInstanceState.getSerializable("activityId");
            UUID purposeId = (UUID)savedInstanceState.getSerializable("purposeId");
            UUID movementId = (UUID)savedInstanceState.getSerializable("movementId");
            boolean forNextTime = savedInstanceState.getBoolean("forNextTime");
            ActivitySfa activity = getDao(ActivitySfa.class).load(_activityId);
            SkuStoreItemPurpose purpose = getDao(SkuStoreItemPurpose.class).load(purposeId);
            _movement = getDao(SkuMovement.class).load(movementId);
            if(_movement == null) {
                _movement = SkuMovement.createInstance(activity, purpose, forNextTime);
            }
            initialize(_movement);
        }
        
        if (pnlRightSection != null) pnlRightSection.setVisibility(View.VISIBLE);
        
        // inicializace produktoveho stromu (aktivni urovne, ktere maji rodice)
        SkuHierarchyLevelFilter filter = new SkuHierarchyLevelFilter();
        filter.state = EntityState.Active;
        filter.ParentIsNull = false;
        List<SkuHierarchyLevel> list = getDao(SkuHierarchyLevel.class).getByFilter(filter);
        // Takes the first active level that has a parent. When there is none, _initialLevelId
        // stays null.
        if(!list.isEmpty()){
            _initialLevelId = list.get(0).getId();
        }
        
        // The filter key is never saved, so in practice a default filter is always created.
        if(savedInstanceState != null && savedInstanceState.containsKey(FILTER_DATA)) {
            _filterData = (ItemForMaterialLoadingCustomFilter)savedInstanceState.getSerializable(FILTER_DATA);
        }
        else {
            // initFilter(false) passes a null level, so this is a filter with all defaults.
            _filterData = initFilter(false);
        }
        
        
        updateControls();
    }
    
    private UUID _initialLevelId;
    private static final String FILTER_DATA = "filter_data";
    private ItemForMaterialLoadingCustomFilter _filterData;
    
    private ItemForMaterialLoadingCustomFilter initFilter(boolean ignoreLevel) {
        return initFilter(null, ignoreLevel);
    }
    
    /**
     * Shared static factory. With ignoreLevel true, levelUid keeps the value a new filter starts
     * with, even when a level is passed.
     */
    public static ItemForMaterialLoadingCustomFilter initFilter(UUID levelUid, boolean ignoreLevel) {
        ItemForMaterialLoadingCustomFilter filter = new ItemForMaterialLoadingCustomFilter();
        if(!ignoreLevel) {
            filter.levelUid = levelUid;
        }
        return filter;
    }
    
    /*
     *  Pokud je uzivatel ve single panelovem zobrazeni a ViewPager neni na prvni strane, tak ho prepnout na prvni stranu.
     *  Jinak vratit pohyb jako vysledek a provest defaultni ukol.
     */
    @Override
    public void onBackPressed() {
        if (_pager != null && _pager.getCurrentItem() > 0) {
            _pager.setCurrentItem(0);
        }else {
            Intent i = new Intent();
            // _movement must be non-null here. The result uses the same key as the input extra, so
            // the caller gets the movement id back as a string.
            i.putExtra(EXTRA_SKU_MOVEMENT_UID, _movement.getId().toString());
            setResult(Activity.RESULT_OK, i);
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
        // The phone and inline menus must both contain every item id that onPrepareOptionsMenu
        // looks up, because findItem results are used without a null check.
        if (_pager != null) {
            inflater.inflate(R.menu.order_bar_phone, menu);
        } else {
            inflater.inflate(R.menu.order_bar_inline, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The clear-filter item appears only when isFilterActive finds a value that differs from
        // the defaults. Scan is always hidden.
        menu.findItem(R.id.menu_item_clear_filter).setVisible(isFilterActive());
        menu.findItem(R.id.menu_item_scan).setVisible(false);
        menu.findItem(R.id.menu_item_show_detail).setVisible(_selectedPosition != -1);
        menu.findItem(R.id.menu_item_show_relation).setVisible(_selectedPosition != -1);
        menu.findItem(R.id.menu_item_show_substitution).setVisible(_selectedPosition != -1);
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        
        if (menuId == R.id.menu_item_clear_filter) {
            // The reset comes first so that the filter fragment created by showFilter is bound to
            // the new default _filterData.
            removeFilteringFromList();
            showFilter();
            ensureRightPanelVisibility(View.VISIBLE);
            return true;
        }
        
        if (menuId == R.id.action_bar_filter) {
            showFilter();
            ensureRightPanelVisibility(View.VISIBLE);
            return true;
        }
        
        if (menuId == R.id.menu_item_show_overview) {
            showOverview();
            ensureRightPanelVisibility(View.VISIBLE);
            return true;
        }
        
        
        if (menuId == R.id.menu_item_show_detail) {
            showDetail();
            return true;
        }
        
        if (menuId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
        
    }
    
    private void initialize(SkuMovement movement) {
        // A null target makes the list fragment use this activity as its customer provider. The
        // filter fragment shares the list fragment's own filter object, and both replacements are
        // committed together in one transaction.
        _listFragment = ItemForMaterialLoadingSelectionFragment.newInstance(null, movement, false);
        _filterFragment = new ItemForMaterialLoadingFilterFragment();
        
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.listContainer, _listFragment);
        _filterFragment.setFilter(_listFragment.getCustomFilter());
        trans.replace(R.id.right_panel, _filterFragment);
        trans.commit();
    }
    
    private void showDetail() {
        // Relies on a selected row. The menu item that calls this is visible only when
        // _selectedPosition is not -1.
        ItemForMaterialLoadingAdapter.AdapterItem item = _listFragment.getAdapterItem();
        
        // In pager mode the product detail opens in DetailActivity, with the SKU id and the
        // ProductsDetailFragmentProvider class as extras. Otherwise it opens in a dialog tagged
        // "detail".
        if (_pager != null) {
            Bundle args = new Bundle();
            args.putSerializable("id", item.getSku().getId());
            args.putSerializable("detail", ProductsDetailFragmentProvider.class);
            Intent i = new Intent(this, DetailActivity.class);
            i.putExtras(args);
            startActivity(i);
        } else {
            DialogFragment productPreviewFragment = ProductDetailDialog.newInstance(null, item.getSku().getId());
            productPreviewFragment.show(getSupportFragmentManager(), "detail");
        }
        
    }
    
    private void ensureRightPanelVisibility(int visibility) {
        // Does nothing when the layout has no right panel. In pager mode it switches to page 1
        // without animation.
        if ((pnlRightSection != null)){
            pnlRightSection.setVisibility(visibility);
            invalidateOptionsMenu();
            if(_pager != null){
                _pager.setCurrentItem(1, false);
            }
        }
    }
    
    public int getRealAdapterPosition(){
        return calculatetRealAdapterPosition(_selectedPosition);
    }
    
    /**
     * Returns -1 unchanged, because it means no selection. Otherwise it subtracts itemfix:
     * position 5 with itemfix 0 gives 5.
     */
    public int calculatetRealAdapterPosition(int position){
        if(position == -1){
            return position;
        }else{
            return position - itemfix;
        }
    }
    
    /**
     * Odpovida za zobrazeni filtru.
     */
    protected void showFilter(){
        
        _filterFragment = new ItemForMaterialLoadingFilterFragment();
        // Each call creates a new filter fragment bound to _filterData. The overview and detail
        // references are dropped and the selection is cleared.
        _filterFragment.setFilter(_filterData);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.right_panel, _filterFragment);
        trans.commit();
        _overviewFragment = null;
        _detailFragment = null;
        resetItemsChecked();
        
    }
    
    protected void resetItemsChecked() {
        _selectedPosition = -1;
        invalidateOptionsMenu();
    }
    
    /**
     * Odpovida za zobrazeni nahledu.
     */
    protected void showOverview(){
        
        // The overview gets the activity id and the movement. Showing it clears the selection, and
        // the right panel is made visible again here as well as by the menu handler.
        _overviewFragment = ItemForMaterialLoadingSkuOverviewFragment.newInstance(_activityId, _movement);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.right_panel, _overviewFragment);
        trans.commit();
        _filterFragment = null;
        _detailFragment = null;
        resetItemsChecked();
        ensureRightPanelVisibility(View.VISIBLE);
    }
    
    /** Odpovida za zobrazeni detailu polozky. */
    protected void showDetail(ItemForMaterialLoadingAdapter.AdapterItem item) {
        // Called from the list fragment's click handler. Unlike showFilter and showOverview, it
        // keeps the selection, so the detail menu items stay visible.
        _detailFragment = ItemForMaterialLoadingSkuDetailFragment.newInstance(item, _movement);
        
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.right_panel, _detailFragment);
        trans.commit();
        _filterFragment = null;
        _overviewFragment = null;
        ensureRightPanelVisibility(View.VISIBLE);
    }
    
    public void filterList(ItemForMaterialLoadingCustomFilter filter) {
        // Unlike setFilter, this does not push the filter into the filter fragment; it only
        // reloads the list and updates the menu.
        _filterData = filter;
        read();
        invalidateOptionsMenu();
    }
    
    public void removeFilteringFromList() {
        setFilter(initFilter(false));
    }
    
    private void setFilter(ItemForMaterialLoadingCustomFilter filter) {
        _filterData = filter;
        read();
        
        if(_filterFragment != null) {
            // Keeps a visible filter fragment showing the same object that the list now filters
            // by.
            _filterFragment.setFilter(_filterData);
        }
        invalidateOptionsMenu();
    }
    
    private void read() {
        if(_listFragment != null) {
            // The list fragment keeps this same filter object, so later changes to _filterData's
            // fields are seen by its next load.
            _listFragment.filter(_filterData);
        }
    }
    
    
    @Override
    public void refreshItem(UUID uid) { if(_listFragment!=null) _listFragment.refresh(); }
    
    
    
    @Override
    public void filter(Object filterObject) {
        
        if(_listFragment != null) {
            // Ignored until initialize has created the list fragment. The object must be an
            // ItemForMaterialLoadingCustomFilter, or the cast throws.
            filterList((ItemForMaterialLoadingCustomFilter)filterObject);
        }
    }
    
    
    @Override
    public void resetFilter() { removeFilteringFromList(); }
    
    
    public boolean isFilterActive() {
        
        // Compares each field of _filterData with the defaults in
        // ItemForMaterialLoadingCustomFilter. Any difference, a set level or a tag list makes the
        // filter active, and otherwise the sorting decides. _filterData must already be set, which
        // onCreate does.
        if(_filterData.Name!=ItemForMaterialLoadingCustomFilter.DEFAULT_NAME) return true;
        if(_filterData.levelUid!=null) return true;
        if(_filterData.brandUid!=ItemForMaterialLoadingCustomFilter.DEFAULT_BRAND) return true;
        if(_filterData.IsParticular!=ItemForMaterialLoadingCustomFilter.DEFAULT_IS_PARTICULAR) return true;
        if(_filterData.Code != ItemForMaterialLoadingCustomFilter.DEFAULT_CODE) return true;
        if (_filterData.SerialNumber != ItemForMaterialLoadingCustomFilter.DEFAULT_SERIAL_NUMBER) return true;
        if(_filterData.categoryUid!=ItemForMaterialLoadingCustomFilter.DEFAULT_CATEGORY) return true;
        if(_filterData.ShowIncluded != ItemForMaterialLoadingCustomFilter.DEFAULT_SHOW_INCLUDED) return true;
        if(_filterData.entityTagIds !=null) return true;
        
        return (_filterData.sorting!=ItemForMaterialLoadingCustomFilter.DEFAULT_SORTING);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The purpose and the next-time flag are read again from the launching intent, not from
        // the movement. _movement must be non-null for its id to be saved.
        outState.putSerializable("activityId", _activityId);
        String rawPurposeId = getIntent().getStringExtra(EXTRA_PURPOSE_UID);
        outState.putSerializable("purposeId", (rawPurposeId == null) ? null : UUID.fromString(rawPurposeId));
        outState.putSerializable("movementId", _movement.getId());
        outState.putBoolean("forNextTime", getIntent().getBooleanExtra(EXTRA_FOR_NEXT_TIME, false));
    }
    
    @Override
    public void onItemSelected(UUID itemId) {}
    
    
    @Override
    public Customer getCustomer() { return getActivity().getCustomer();}
    
    
    @Override
    public Object getFragmentObject(Class<? extends Fragment> fragmentClass) { return null; }
    
    
    @Override
    public void setFragmentObject(Class<? extends Fragment> fragmentClass, Object customer) {}
    
    /**
     * Each call loads the ActivitySfa for _activityId from its DAO again. No result is cached.
     */
    public ActivitySfa getActivity() { return getDao(ActivitySfa.class).load(this._activityId); }
    
    
    @Override
    public IMasterFragment getLoadedSection() { return null; }
}

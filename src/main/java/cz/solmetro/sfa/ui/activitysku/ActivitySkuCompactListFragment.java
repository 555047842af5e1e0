/*
 * Shows the SKU rows of one activity store check as a compact list that a loader fills
 * asynchronously from the current filter, and opens a detail view when a row is tapped. onCreate
 * builds the barcode and price-tag scan procedures and makes sure a retained stopwatch child
 * fragment exists. onActivityCreated then builds the adapter, the filter and the photo button and
 * starts the first load. Filter changes, scan results and menu actions all end in updateControls,
 * which restarts loader 1 and refreshes the ordinal-number panel. The activity store check is
 * reloaded from its DAO by the argument id whenever it is needed, and scroll position survives
 * pause/resume and recreation.
 */
package cz.solmetro.sfa.ui.activitysku;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.procedure.MultiProcedure;
import cz.solmetro.amber.ui.ActivityStartWithPermissionCheck;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ai.PriceTagsScannerIntent;
import cz.solmetro.sfa.data.ActivitySkuData;
import cz.solmetro.sfa.data.ActivitySkuDataCollection;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.entities.StoreCheckInputType;
import cz.solmetro.sfa.filters.ActivitySkuFilter;
import cz.solmetro.sfa.filters.ShelfStateTypeFilter;
import cz.solmetro.sfa.scan.BarcodesScannerIntent;
import cz.solmetro.sfa.ui.activity.SkuScanResult;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckEditMode;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckPhotoGridActivity;
import cz.solmetro.sfa.ui.storecheck.StoreCheckUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the filter dialog listener, the after-scan dialog listener, the loader callbacks for the
 * SKU collection and the confirmation dialog listener, so results from those dialogs and loaders
 * come back into this fragment.
 */
public class ActivitySkuCompactListFragment extends FragmentBase implements
        IActivitySkuFilterListener, SfaMenuView.OnMenuItemListener,
        ActivitySkuAfterScanDialog.Listener,
        LoaderManager.LoaderCallbacks<ActivitySkuDataCollection>, ConfirmationDialogFragment.Listener {
    /**
     * Argument keys written by newInstance; the id and edit mode are read back by
     * getActivityStoreCheck and getEditMode.
     */
    public static final String EXTRA_ACTIVITY_STORE_CHECK_ID = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.ActivityStoreCheckId";
    public static final String EXTRA_EDIT_MODE = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.EditMode";
    public static final String EXTRA_IS_STANDALONE = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.IsStandalone";

    private static final String LIST_STATE = "cz.solmetro.sfa.ui.activitysku.ActivitySkuCompactListFragment.ListState";

    private static final String FILTER = "filter";
    /**
     * Request codes passed to ActivityStartWithPermissionCheck and matched in onActivityResult to
     * tell the price-tag scanner from the barcode scanner.
     */
    private static final int EXTRA_SCAN_PRICE_TAGS = 2;
    private static final int EXTRA_SCAN_CODE = 4;
    private static final String STORECHECK_ID = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.StoreCheck";
    private static final String RETAINED_FRAGMENT_TAG = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.Retained";
    /**
     * Id of the Description item, which onCreateOptionsMenu adds only on phones.
     */
    private static final int MENU_ITEM_DESCRIPTION = 10;
    /**
     * Permission request code used for the price-tag scanner's camera check.
     */
    private static final int PERMISSION_REQUEST_SCAN = 0;

    private static final String FILTER_DATA = "filter_data";
    private static final String POSITION_DATA = "position_data";
    /**
     * Stays null until onActivityCreated; resetFilter and getStoreCheck read it, so neither may
     * run before that point.
     */
    private UUID _storeCheckId = null;
    /**
     * Captured in onPause and reapplied in onResume to keep the scroll position.
     */
    private int firstVisiblePosition;
    private ActivitySkuCompactListAdapter _adapter;
    /**
     * True once a filter from the dialog is applied; it controls whether the clear-filter menu
     * item is visible.
     */
    private boolean _filter;
    private boolean _switchingPresence = false;
    private ActivitySkuFilter _filterData;
    /**
     * Tri-state that picks one presence menu item: null shows check-all, true shows absent-all,
     * false shows unselect-all.
     */
    private Boolean _allChecked = null;
    private boolean preventFiltering = false;
    @IView
    private TextView lblSettingOrder;
    @IView
    private LinearLayout pnlSettingOrder;
    @IView
    private FloatingActionButton photoFab;
    @IView
    private ListView listView;
    @IView
    private FragmentContainerView fragment_container_view;
    /**
     * Saved ListView state from the previous instance, applied once after the first load finishes.
     */
    private Parcelable listState;

    /**
     * Same as the three-argument overload with isStandalone set to false.
     */
    public static ActivitySkuCompactListFragment newInstance(UUID storeCheckId, ActivityStoreCheckEditMode editMode) {
        return newInstance(storeCheckId, editMode, false);
    }
    public static ActivitySkuCompactListFragment newInstance(UUID activityStoreCheckId, ActivityStoreCheckEditMode editMode, boolean isStandalone) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ACTIVITY_STORE_CHECK_ID, activityStoreCheckId);
        args.putSerializable(EXTRA_EDIT_MODE, editMode);
        args.putBoolean(EXTRA_IS_STANDALONE, isStandalone);

        ActivitySkuCompactListFragment fragment = new ActivitySkuCompactListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sku_compact_list_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The entity is captured once here because the row-click lambda below uses it long after
        // this method returns.
        final ActivityStoreCheck activityStoreCheckEntity = getActivityStoreCheck();
        activityStoreCheckEntity.getActivity().resetOrdersCache();
        // _storeCheckId must be set before initializeFilter, because resetFilter copies it into
        // the default filter.
        _storeCheckId = activityStoreCheckEntity.getStoreCheckId();

        // The adapter receives the active, non-result shelf state types of this store check.
        ShelfStateTypeFilter iFilter = new ShelfStateTypeFilter();
        iFilter.storeCheckId = _storeCheckId;
        iFilter.state = EntityState.Active;
        iFilter.isResult = false;

        _adapter = new ActivitySkuCompactListAdapter(getActivity(), this, getDao(ShelfStateType.class).getByFilter(iFilter));
        initializeFilter(savedInstanceState);
        // The photo button appears only when header photo collection is not disabled and the edit
        // mode allows editing.
        boolean isPhotoEnabled = !getActivityStoreCheck().getStoreCheck().getCollectHeaderPhoto().equals(CollectAttributeSetting.DISIABLED) && getEditMode().isEditable();
        photoFab.setVisibility(isPhotoEnabled ? View.VISIBLE: View.GONE);
        if (isPhotoEnabled) {
            photoFab.setOnClickListener(view -> {
                ActivitySfa activity = getActivityStoreCheck().getActivity();
                Intent resultIntent = new Intent(getActivity(), ActivityStoreCheckPhotoGridActivity.class);
                // The photo grid activity reads these extras by their full key strings, so the
                // keys must match exactly.
                resultIntent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.EntityId", getActivityStoreCheck().getId().toString());
                resultIntent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.EntityServerType", getActivityStoreCheck().getServerType());
                resultIntent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.ReadOnly", activity.isReadOnlyRealization());
                resultIntent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.ActivityId", activity.getId().toString());
                resultIntent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.BlobTypeId", CatalogContainer.BlobTypes.ACTIVITY_STORE_CHECK_PHOTO.toString());
                resultIntent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.CanBeSubTypeChanged", true);
                getActivity().startActivity(resultIntent);
            });
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position is recomputed from the tapped view. A view that is no longer a list
            // child yields INVALID_POSITION, and the tap is then ignored.
            position = getListView().getPositionForView(view);
            if (position != ListView.INVALID_POSITION) {
                try {
                    ActivitySkuData activitySkuData = (ActivitySkuData) _adapter.getItem(position);
                    ActivitySkuCompactDetailBottomSheetDialogFragment fragment = ActivitySkuCompactDetailBottomSheetDialogFragment.newInstance(this, activityStoreCheckEntity.getActivity(), activitySkuData, getActivityStoreCheck(), view.getId(), getEditMode());
                    // On phones the detail opens as a bottom sheet dialog; on other devices it
                    // replaces the content of fragment_container_view beside the list.
                    if (PhoneUtils.isPhone(getActivity())) {
                        fragment.show(getParentFragmentManager(),"detail");
                    } else {
                        getParentFragmentManager().beginTransaction().replace(R.id.fragment_container_view, fragment).commit();
                    }
                } catch (Exception ex) {
                    // Any failure while building the detail is logged and reported in an
                    // information dialog instead of reaching the click handler.
                    LogMessage.logException(ex);
                    InformationDialog dialog = InformationDialog.newInstance(getString(R.string.order), getString(R.string.unknown_error), null);
                    dialog.show(getParentFragmentManager(), "info");
                }
            }
        });

        // Starts the first loader run with the filter chosen above.
        updateControls();
    }

    /**
     * A filter saved by onSaveInstanceState takes priority; otherwise the default unfiltered scope
     * is built.
     */
    private void initializeFilter(Bundle savedState) {
        if (savedState != null && savedState.containsKey(FILTER_DATA)) {
            _filterData = (ActivitySkuFilter) savedState.getSerializable(FILTER_DATA);
        } else {
            resetFilter();
        }
    }

    /**
     * Loads the entity again by the argument id on every call.
     */
    private ActivityStoreCheck getActivityStoreCheck(){
        return getDao(ActivityStoreCheck.class).load((UUID) getArguments().getSerializable(EXTRA_ACTIVITY_STORE_CHECK_ID));
    }
    private ActivityStoreCheckEditMode getEditMode(){
        return (ActivityStoreCheckEditMode) getArguments().getSerializable(EXTRA_EDIT_MODE);
    }
    private StoreCheck getStoreCheck(){
        return  getDao(StoreCheck.class).load(_storeCheckId);
    }

    /**
     * Deactivation returns a unit of work. A failed save is only printed, and the save broadcast
     * is sent from finally even when the save throws.
     */
    public void onDelete() {
        UnitOfWork uow = getActivityStoreCheck().deactivate();
        try {
            uow.save();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            uow.sendSaveBroadcast();
        }
    }

    /**
     * In read-only edit modes nothing is saved; otherwise the checked flag is recomputed before
     * the entity is written.
     */
    public void onSave() {
        if(getEditMode().isEditable()) {
            ActivityStoreCheck activityStoreCheck = getActivityStoreCheck();
            activityStoreCheck.computeIsChecked();
            getDao(ActivityStoreCheck.class).save(activityStoreCheck);
        }
    }

    /**
     * Built in onCreate and run from the scan and tag-reader menu items.
     */
    private DefaultCheckedProcedure<Void> scanActivity;
    private DefaultCheckedProcedure<Void> aiActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Records BARCODE as the input type on the retained stopwatch fragment, if present, and
        // starts the barcode scanner behind a camera permission check with request code
        // EXTRA_SCAN_CODE.
        scanActivity = new DefaultCheckedProcedure<>(new MultiProcedure(new Procedure[]{
                o -> {
                    StopwatchRetainedFragment stopwatchRetainedFragment = (StopwatchRetainedFragment) getChildFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
                    if (stopwatchRetainedFragment != null) {
                        stopwatchRetainedFragment.updateInputType(StoreCheckInputType.BARCODE);
                    }
                },
                new ActivityStartWithPermissionCheck(new FragmentOrActivity(() -> this), new BarcodesScannerIntent(getContext(), new SkuScanResult()), EXTRA_SCAN_CODE, Manifest.permission.CAMERA, PermissionUtils.PERMISSIONS_REQUEST_CAMERA)}),
                getActivity(), getString(R.string.scan));

        // Same shape as scanActivity, but it records IMAGE_RECOGNITION and starts the price-tag
        // scanner with request code EXTRA_SCAN_PRICE_TAGS.
        aiActivity = new DefaultCheckedProcedure<>(new MultiProcedure(new Procedure[]{
                o -> {
                    StopwatchRetainedFragment stopwatchRetainedFragment = (StopwatchRetainedFragment) getChildFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
                    if (stopwatchRetainedFragment != null) {
                        stopwatchRetainedFragment.updateInputType(StoreCheckInputType.IMAGE_RECOGNITION);
                    }
                },
                new ActivityStartWithPermissionCheck(new FragmentOrActivity(() -> this), new PriceTagsScannerIntent(getContext(), new SkuScanResult()), EXTRA_SCAN_PRICE_TAGS, Manifest.permission.CAMERA, PERMISSION_REQUEST_SCAN)}),
                getActivity(), getString(R.string.scan));

        // After recreation the child fragment manager already holds the stopwatch fragment, so a
        // second one is added only when none exists. commitNow makes it findable by tag
        // immediately.
        if (getChildFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG) == null) {
            Bundle stopwatchRetainedFragmentArgs = new Bundle();
            stopwatchRetainedFragmentArgs.putSerializable("cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.RetainedFragment.ActivityStoreCheckId", getArguments().getSerializable(EXTRA_ACTIVITY_STORE_CHECK_ID));
            StopwatchRetainedFragment stopwatchRetainedFragment = new StopwatchRetainedFragment();
            stopwatchRetainedFragment.setArguments(stopwatchRetainedFragmentArgs);
            getChildFragmentManager().beginTransaction().add(stopwatchRetainedFragment, RETAINED_FRAGMENT_TAG).commitNow();
        }
        if (savedInstanceState != null) {
            // Kept until onLoadFinished, because the list has no adapter yet to restore into.
            listState = savedInstanceState.getParcelable(LIST_STATE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored. The barcode result carries a list of SKU ids;
        // the price-tag result passes all its extras to the dialog.
        switch (requestCode) {
            case EXTRA_SCAN_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    onSkusScan(data.getStringArrayListExtra("cz.solmetro.sfa.scan.BarcodesScannerIntent.SkuIds"));
                }
                break;
            }
            case EXTRA_SCAN_PRICE_TAGS: {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle args = data.getExtras();
                    try {
                        ActivitySkuAfterPriceTagsScanDialog scanDialog = ActivitySkuAfterPriceTagsScanDialog.newInstance(getActivityStoreCheck().getActivity(), args, getActivityStoreCheck());
                        scanDialog.show(getChildFragmentManager(), "detail");
                    } catch (Exception ex) {
                        LogMessage.logException(ex);
                        ScreenUtils.showToast(getContext(), R.string.unknown_error);
                    }
                }
            }
        }
    }

    /**
     * Opens the after-scan dialog for the scanned SKU ids; any failure is logged and shown as a
     * toast.
     */
    public void onSkusScan(List<String> skuNumbers) {
        try {
            ActivitySkuAfterScanDialog scanDialog = ActivitySkuAfterScanDialog.newInstance(getActivityStoreCheck().getActivity(), skuNumbers, getActivityStoreCheck());
            scanDialog.show(getChildFragmentManager(), "detail");
        } catch (Exception e) {
            LogMessage.logException(e);
            ScreenUtils.showToast(getContext(), R.string.unknown_error);
        }
    }

    /**
     * The default filter limits rows to active records of this activity, activity store check and
     * store check, with no user criteria set.
     */
    private void resetFilter() {
        ActivityStoreCheck activityStoreCheck = getActivityStoreCheck();

        _filterData = new ActivitySkuFilter();
        _filterData.state = EntityState.Active;
        _filterData.activityUid = activityStoreCheck.getActivity().getId();
        _filterData.activityStoreCheckId = activityStoreCheck.getId();
        _filterData.storeCheckUid = _storeCheckId;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Guards against a stale position after the list shrank. With an empty adapter and
        // position 0 the check 0 <= 0 passes, and setSelection(0) is applied.
        if (firstVisiblePosition <= _adapter.getCount()) {
            getListView().setSelection(firstVisiblePosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        firstVisiblePosition = getListView().getFirstVisiblePosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the adapter reference once the fragment is destroyed.
        _adapter = null;
    }

    /**
     * Reloads the list and refreshes the ordinal-number panel.
     */
    public void updateControls() {
        updateList();
        updateSettingOrderPanel();
    }

    private void updateList() {
        read();
    }

    public void updateSettingOrderPanel() {
        // The panel is shown only when the shared StoreCheckUtils target is this activity store
        // check, and the label shows the shared lastOrdinalNumber.
        pnlSettingOrder.setVisibility(getActivityStoreCheck().getId().equals(StoreCheckUtils.forActivityStoreCheck) ? View.VISIBLE : View.GONE);
        lblSettingOrder.setText(String.valueOf(StoreCheckUtils.lastOrdinalNumber));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_sku_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        FragmentActivity activity = getActivity();
        if (activity != null && PhoneUtils.isPhone(activity)) {
            // Order 8 places the Description item among the inflated items, and it always stays in
            // the overflow menu.
            menu.add(0, MENU_ITEM_DESCRIPTION, 8, R.string.description).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Presence bulk actions need presence collection, an editable mode and the store check's
        // check-all permission, all at once.
        boolean allowChangePresence = getActivityStoreCheck().getStoreCheck().getCollectPresence() && getEditMode().isEditable() && getActivityStoreCheck().getStoreCheck().getIsCheckAllActivitySkuAllowed();
        menu.findItem(R.id.menu_item_clear_filter).setVisible(_filter);
        // The tag reader is offered only to users who may administrate the application, and only
        // when price or promo price checking is collected.
        menu.findItem(R.id.menu_item_tag_reder).setVisible(User.getCurrent().hasPermission(CatalogContainer.Permission.PERMISSION_ADMINISTRATE_APPLICATION) && (getActivityStoreCheck().getStoreCheck().getCollectPriceCheck() || getActivityStoreCheck().getStoreCheck().getCollectPricePromoCheck()));
        menu.findItem(R.id.menu_item_check_all).setVisible(allowChangePresence && _allChecked == null);
        menu.findItem(R.id.menu_item_absent_all).setVisible(allowChangePresence && _allChecked != null && _allChecked);
        menu.findItem(R.id.menu_item_unselect_all).setVisible(allowChangePresence && _allChecked != null && !_allChecked);
        // Barcode scanning is offered only on phones.
        menu.findItem(R.id.menu_item_scan).setVisible(PhoneUtils.isPhone(getActivity()));
        menu.findItem(R.id.menu_item_manage_ordinal_number).setVisible(User.getCurrent().hasPermission(CatalogContainer.Permission.STORE_CHECK_MANAGE_ORDINAL_NUMBER));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_clear_filter) {
            removeFilteringFromList();
            return true;
        }

        if (item.getItemId() == R.id.action_bar_filter) {
            ActivitySkuFilterDialogFragment filterDialog = ActivitySkuFilterDialogFragment.newInstance(_filterData, getStoreCheck());
            filterDialog.show(getChildFragmentManager(), "FilterDialog");
            return true;
        }

        if (item.getItemId() == MENU_ITEM_DESCRIPTION) {
            showSummaryDialog();
            return true;
        }

        if (item.getItemId() == R.id.menu_item_scan) {
            scanActivity.execute(null);
            return true;
        }

        if (item.getItemId() == R.id.menu_item_tag_reder) {
            aiActivity.execute(null);
            return true;
        }
        if (item.getItemId() == R.id.menu_item_manage_ordinal_number) {
            createNewSorting();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog tag "createNewSortingDialog" is what onPositiveClick compares against, so the two
     * must stay identical.
     */
    private void createNewSorting() {
        ConfirmationDialogFragment confirmationDialog =
                ConfirmationDialogFragment.newInstance(this, null, null,
                        getString(R.string.set_order),
                        getString(R.string.set_new_order_message),
                        getString(R.string.apply), getString(R.string.cancel));
        confirmationDialog.show(getFragmentManager(), "createNewSortingDialog");
    }

    /**
     * Shows the store check description in a plain alert dialog.
     */
    private void showSummaryDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.description)
                .setMessage(getStoreCheck().getDescription()).show();
    }

    @Override
    public void filterList(ActivitySkuFilter filterData) {
        // The dialog's filter is adopted, but its store check id is overwritten so rows stay
        // scoped to this store check.
        _filterData = filterData;
        filterData.storeCheckUid = _storeCheckId;
        this.updateControls();

        _filter = true;
        // The menu is rebuilt so the clear-filter item becomes visible.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void removeFilteringFromList() {
        resetFilter();
        _filter = false;
        this.updateControls();
        getActivity().invalidateOptionsMenu();
    }

    private void read() {
        // The loader is destroyed first because initLoader reuses an existing loader with id 1 and
        // ignores a new bundle. Destroying it forces onCreateLoader to run with the current
        // filter.
        LoaderManager.getInstance(this).destroyLoader(1);
        Bundle bundle = new Bundle();
        bundle.putSerializable(FILTER_DATA, _filterData);
        bundle.putInt(POSITION_DATA, getListView().getFirstVisiblePosition());
        LoaderManager.getInstance(this).initLoader(1, bundle, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The filter is stored under FILTER_DATA for initializeFilter, and the list state under
        // LIST_STATE for onCreate.
        StoreCheck storeCheck = getStoreCheck();
        if (storeCheck != null) {
            outState.putSerializable(STORECHECK_ID, storeCheck.getId());
        }
        if(_filterData != null) {
            outState.putSerializable(FILTER_DATA, _filterData);
        }

        outState.putBoolean(FILTER, this._filter);
        outState.putParcelable(LIST_STATE, getListView().onSaveInstanceState());
    }

    @Override
    public Loader<ActivitySkuDataCollection> onCreateLoader(int iD, Bundle bundle) {
        ActivitySkuFilter filter = (ActivitySkuFilter) bundle.getSerializable(FILTER_DATA);
        return new ActivitySkuLoader(getActivity(), filter, getActivityStoreCheck());
    }

    @Override
    public void onLoadFinished(Loader<ActivitySkuDataCollection> iD, ActivitySkuDataCollection data) {
        try {
            // An SQLException here is only printed, and the adapter is still attached afterwards.
            _adapter.setItems(getActivityStoreCheck(), data);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        setListAdapter(_adapter);
        // The saved list state is applied only once and then cleared, so later reloads keep the
        // current scroll instead of jumping back.
        if (listState != null){
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
    }
    @Override
    public void onLoaderReset(Loader<ActivitySkuDataCollection> arg0) {
    }

    private void setListAdapter(ActivitySkuCompactListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * When the SKU is not in the adapter, its name is loaded for a not-found toast. Otherwise the
     * list scrolls to it and its detail dialog opens.
     */
    public void selectSku(final UUID skuId) {
        final int position = _adapter.getPositionOf(skuId);
        if(position == ListView.INVALID_POSITION){
            Sku sku = getDao(Sku.class).load(skuId);
            ScreenUtils.showToast(getActivity(), getString(R.string.sku_name_not_found, sku.getName()));
            return;
        }

        // Posting waits until the list has processed pending layout before scrolling.
        getListView().post(() -> getListView().smoothScrollToPosition(position));

        try {
            ActivitySkuData activitySkuData = (ActivitySkuData) _adapter.getItem(position);
            // The view id argument is -1 here, since no row view started this detail.
            ActivitySkuDetailFragment detail = ActivitySkuDetailFragment.newInstance(this, getActivityStoreCheck().getActivity(), activitySkuData, getActivityStoreCheck(), -1,getEditMode());
            detail.show(getFragmentManager(), "detail");
        } catch (Exception e) {
            LogMessage.logException(e);
            ScreenUtils.showToast(getActivity(), R.string.unknown_error);
        }
    }

    private ListView getListView() {
        return listView;
    }

    @Override
    public void update() {
        this.updateControls();
    }

    @Override
    public void onMenuItemSelected(View view, SfaMenuView.MenuItem item) {

    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment fragment, UUID entityId, Integer entityServerType) {
        if(fragment.getTag().equals("createNewSortingDialog"))
        {
            getActivityStoreCheck().getActivitySkus().resetInspectionOrdinalNumber();
            getActivityStoreCheck().setOrdinalNumbersInspected(true);
            getActivityStoreCheck().save();
            StoreCheckUtils.forActivityStoreCheck = getActivityStoreCheck().getId();
            StoreCheckUtils.lastOrdinalNumber = 1;
            updateSettingOrderPanel();
        }
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment fragment, UUID entityId, Integer entityServerType) {

    }
}

/*
 * Displays the SKUs of one activity store check in a grid, narrowed by a catalogue spinner, a
 * category list and a filter dialog, and lets the user cycle each SKU's presence by tapping it.
 * The fragment arguments carry the store check id and edit mode; onCreate prepares the two scanner
 * procedures and a retained stopwatch fragment, and onActivityCreated builds the adapters,
 * restores or creates the filter, wires the listeners and starts the loaders. Every filter change
 * flows through updateControls, then updateList, then read, which restarts loader 1 with the
 * current _filterData; onLoadFinished then pushes the result into the grid adapter. Loader 2
 * separately fills the change label, and the present-count label is recomputed after each presence
 * change.
 */
package cz.solmetro.sfa.ui.activitysku;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.procedure.MultiProcedure;
import cz.solmetro.amber.ui.ActivityStartWithPermissionCheck;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.GlobalDataHolder;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ai.PriceTagsScannerIntent;
import cz.solmetro.sfa.data.ActivitySkuData;
import cz.solmetro.sfa.data.ActivitySkuDataCollection;
import cz.solmetro.sfa.data.StoreCheckQuestionnaireInfoProvider;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.ScenarioStepDefinition;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.SkuCatalogueType;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.entities.StoreCheckInputType;
import cz.solmetro.sfa.filters.ActivitySkuFilter;
import cz.solmetro.sfa.filters.ShelfStateTypeFilter;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.scan.BarcodesScannerIntent;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.activity.SkuScanResult;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.products.ProductsDetailFragmentProvider;
import cz.solmetro.sfa.ui.products.SkuCategoryAdapter;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckChangesLoader;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckEditMode;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckPhotoGridActivity;
import cz.solmetro.sfa.ui.storecheck.StoreCheckUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the listener for its own filter dialog, scan dialogs, confirmation dialogs and both
 * loaders, so every result comes back here and is turned into changes of _filterData or of saved
 * entities.
 */
public class ActivitySkuCatalogListFragment  extends FragmentBase implements IActivitySkuFilterListener, SfaMenuView.OnMenuItemListener, ActivitySkuAfterScanDialog.Listener, LoaderManager.LoaderCallbacks<ActivitySkuDataCollection>, ConfirmationDialogFragment.Listener {

    /**
     * Argument keys written by newInstance; the store check id and edit mode are read back through
     * getActivityStoreCheck and getEditMode on every call.
     */
    public static final String EXTRA_ACTIVITY_STORE_CHECK_ID = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.ActivityStoreCheckId";
    public static final String EXTRA_EDIT_MODE = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.EditMode";
    public static final String EXTRA_IS_STANDALONE = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.IsStandalone";
    /**
     * Tag of the child stopwatch fragment; onCreate adds it under this tag and the scan procedures
     * look it up by the same tag.
     */
    private static final String RETAINED_FRAGMENT_TAG = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.Retained";
    private static final String STORECHECK_ID = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.StoreCheck";
    /**
     * Id of the description menu item, which is added in code and only on phones.
     */
    private static final int MENU_ITEM_DESCRIPTION = 10;
    private static final String FILTER = "filter";
    private static final String FILTER_DATA = "filter_data";
    /**
     * FILTER_DATA keys the filter both in the saved instance state and in the loader arguments
     * built by read.
     */
    private static final String POSITION_DATA = "position_data";
    @IView
    private GridView gridView;
    private ActivitySkuCatalogListAdapter _adapter;
    @IView
    private TextView lblInfo;
    /**
     * Scroll position captured in onPause and reapplied in onResume.
     */
    private int firstVisiblePosition;
    @IView
    private TextView lblChange;
    @IView
    private FloatingActionButton photoFab;
    @IView
    private ListView listViewCategories;
    @IView
    private TextView txtAllCategories;
    @IView
    private Spinner spSkuCatalogue;
    private SkuCategoryAdapter _categoryAdapter;
    /**
     * Set from the loaded activity store check in onActivityCreated; getStoreCheck, resetFilter
     * and filterList all read it, so it has to be set before any of them runs.
     */
    private UUID _storeCheckId = null;
    /**
     * The one shared filter: the category list, the spinner and loadCatalogues mutate it in place,
     * while resetFilter and filterList replace it outright.
     */
    private ActivitySkuFilter _filterData;
    /**
     * True once a dialog filter has been applied; it controls whether the clear-filter menu item
     * is visible.
     */
    private boolean _filter;
    private boolean _switchingPresence = false;
    /**
     * Three-state marker for the bulk presence menu: null shows "check all", true shows "absent
     * all", false shows "unselect all".
     */
    private Boolean _allChecked = null;
    private SimpleEntityAdapter<SkuCatalogue> _catalogueAdapter;
    /**
     * Raised while updateControls positions the spinner in code, so that onItemSelected does not
     * treat that selection as a user choice.
     */
    private boolean preventFiltering = false;
    /**
     * Permission request code used by the price-tag scanner; the barcode scanner uses
     * PermissionUtils' camera code instead.
     */
    private static final int PERMISSION_REQUEST_SCAN = 0;
    /**
     * Request code matched in onActivityResult for a price-tag scan result.
     */
    private static final int EXTRA_SCAN_PRICE_TAGS= 2;
    private DefaultCheckedProcedure<Void> aiActivity;
    private DefaultCheckedProcedure<Void> scanActivity;
    /**
     * Request code matched in onActivityResult for a barcode scan result.
     */
    private static final int EXTRA_SCAN_CODE = 4;
    /**
     * Callbacks for loader id 2, which computes a change summary for the activity store check and
     * writes the text into lblChange.
     */
    private LoaderManager.LoaderCallbacks<String> stringLoader= new LoaderManager.LoaderCallbacks<String>() {

        @Override
        public Loader<String> onCreateLoader(final int id, final Bundle args) {
            return new ActivityStoreCheckChangesLoader(getContext(), getActivityStoreCheck());
        }

        @Override
        public void onLoadFinished(final Loader<String> loader, final String data) {
            lblChange.setText(data);
        }

        @Override
        public void onLoaderReset(final Loader<String> loader) {
        }
    };
    /**
     * Replaced in onActivityCreated by the instance shared through GlobalDataHolder.
     */
    private StoreCheckQuestionnaireInfoProvider _questionnairesProvider = new StoreCheckQuestionnaireInfoProvider();
    /**
     * Same as the three-argument variant with the standalone flag set to false.
     */
    public static ActivitySkuCatalogListFragment newInstance(UUID activityStoreCheckId, ActivityStoreCheckEditMode editMode) {
        return newInstance(activityStoreCheckId, editMode, false);
    }

    /**
     * Packs the id, edit mode and standalone flag into the arguments bundle, so they survive
     * fragment recreation.
     */
    public static ActivitySkuCatalogListFragment newInstance(UUID activityStoreCheckId, ActivityStoreCheckEditMode editMode, boolean isStandAlone) {

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ACTIVITY_STORE_CHECK_ID, activityStoreCheckId);
        args.putSerializable(EXTRA_EDIT_MODE, editMode);
        args.putBoolean(EXTRA_IS_STANDALONE, isStandAlone);

        ActivitySkuCatalogListFragment fragment = new ActivitySkuCatalogListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sku_catalog_list_fragment;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ActivityStoreCheck activityStoreCheck = getActivityStoreCheck();
        activityStoreCheck.getActivity().resetOrdersCache();
        // Stored before getStoreCheck is called just below and before initializeFilter, because
        // both of those depend on this id.
        _storeCheckId = activityStoreCheck.getStoreCheckId();
        // Ordering is enabled in the adapter only when all three conditions hold: the store check
        // allows ordering, the activity's scenario includes the order step, and the current user
        // may create orders in the check's area.
        _adapter = new ActivitySkuCatalogListAdapter(
                getActivity(),
                getStoreCheck().getIsOrderingAllowed()
                        && activityStoreCheck.getActivity().getScenarioDefinition().contains(ScenarioStepDefinition.ORDER_STEP)
                        && User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_CREATE, activityStoreCheck.getAreaId()));
        _categoryAdapter = new SkuCategoryAdapter(getActivity());
        // The provider is shared across fragment instances under a fixed key; the first caller
        // creates it and stores it with a strong reference, and each caller then re-initializes it
        // for its own store check.
        _questionnairesProvider = (StoreCheckQuestionnaireInfoProvider)GlobalDataHolder.getInstance().get("StoreCheckQuestionnaires");
        if (_questionnairesProvider == null) {
            _questionnairesProvider = new StoreCheckQuestionnaireInfoProvider();
            GlobalDataHolder.getInstance().put("StoreCheckQuestionnaires", _questionnairesProvider, GlobalDataHolder.ReferenceType.STRONG);
        }
        _questionnairesProvider.init(activityStoreCheck);
        // The filter must exist before loadCatalogues and the listeners below, because they read
        // and write its fields.
        initializeFilter(savedInstanceState);


        // A tap cycles presence from unknown (null) to present, then to absent, then back to
        // unknown. The present and absent steps also assign the first active shelf state type with
        // the matching presence flag for this store check, if any exists; returning to unknown
        // clears the shelf state. The tile is recolored in place and no list reload happens.
        getListView().setOnItemClickListener((parent, view, position, id) -> {

            // In read-only edit modes the tap is ignored entirely.
            if (!getEditMode().isEditable())
                return;

            if (position == AdapterView.INVALID_POSITION)
                return;

            ActivitySkuData itemData = _adapter.getItem(position);

            if (itemData.isPresent == null) {
                ShelfStateTypeFilter filter = new ShelfStateTypeFilter();
                filter.state = EntityState.Active;
                filter.isPresent = true;
                filter.storeCheckId = getActivityStoreCheck().getStoreCheckId();
                List<ShelfStateType> types = SfaApp.getInstance().getDao(ShelfStateType.class).getByFilter(filter);
                if (types.size() > 0) {
                    // When several shelf state types match, only the first one in DAO order is
                    // used.
                    itemData.setShelfState(types.get(0));
                }
                itemData.setIsPresent(true);
            } else {
                if (itemData.isPresent) {
                    ShelfStateTypeFilter filter = new ShelfStateTypeFilter();
                    filter.state = EntityState.Active;
                    filter.isPresent = false;
                    filter.storeCheckId = getActivityStoreCheck().getStoreCheckId();
                    List<ShelfStateType> types = SfaApp.getInstance().getDao(ShelfStateType.class).getByFilter(filter);
                    if (types.size() > 0) {
                        itemData.setShelfState(types.get(0));
                    }
                    itemData.setIsPresent(false);
                } else {
                    itemData.getEntity().setShelfState(null);
                    itemData.setIsPresent(null);
                }
            }
            // Saved before the count is refreshed, because updatePresentInfo reads presence from a
            // freshly loaded store check rather than from the adapter.
            itemData.save();
            updateView(view, itemData);
            updatePresentInfoInBackground();
        });
        // A long press opens the product detail, as a dialog on tablets or as a DetailActivity on
        // other devices. Items without a skuId open nothing, but the press is still consumed
        // because the listener returns true.
        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            if (position == AdapterView.INVALID_POSITION)
                return false;

            ActivitySkuData itemData = _adapter.getItem(position);
            if (itemData.skuId != null) {
                if (TabletUtils.isTablet(getActivity())) {
                    ProductDetailDialog dialog = ProductDetailDialog.newInstance(this, itemData.skuId);
                    dialog.show(getFragmentManager(), "detail");
                } else {
                    Bundle args = new Bundle();
                    args.putSerializable("id", itemData.skuId);
                    args.putSerializable("detail", ProductsDetailFragmentProvider.class);
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtras(args);
                    startActivity(intent);
                }
            }
            return true;
        });

        // loadCatalogues overwrites catalogueUid with the first spinner entry, so the restored
        // value is kept here and put back only when the filter came from saved state.
        final UUID restoredCatalogueUid = _filterData.catalogueUid;
        loadCatalogues();
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER_DATA))
            _filterData.catalogueUid = restoredCatalogueUid;
        // Categories always start at the root level here, even when the restored filter holds a
        // category.
        loadCategories(null);
        listViewCategories.setAdapter(_categoryAdapter);

        // While a parent category is shown (isActive), row 0 is that parent itself. Tapping row 0
        // moves up one level and filters by the grandparent; tapping any other row filters by that
        // category and descends into it if it has children. For example, inside category A with
        // children B and C, tapping row 0 filters by A's parent and lists A's siblings.
        listViewCategories.setOnItemClickListener((parent, view, position, id) -> {
            SkuCategory category = (SkuCategory) _categoryAdapter.getItem(position);
            if (_categoryAdapter.getIsActive() && position == 0) {
                _filterData.categoryUid = category.getParentUid();
                loadCategories(category.getParentUid());
            } else {
                _filterData.categoryUid = category.getId();
                if (category.getHierarchyChildren().size() > 0) {
                    loadCategories(category.getId());
                }
            }
            updateList();
        });

        // Clears the category from the filter and returns to the root categories.
        txtAllCategories.setOnClickListener(view -> {
            _filterData.categoryUid = null;
            loadCategories(null);
            updateList();
        });

        // Reacts only to real changes. Selections made by updateControls are skipped through
        // preventFiltering, and a selection equal to the current catalogue returns early, so
        // repeated callbacks do not reload the list.
        spSkuCatalogue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (preventFiltering)
                    return;

                SkuCatalogue skuCatalogue = spSkuCatalogue.getSelectedItem() == null ? null : (SkuCatalogue) spSkuCatalogue.getSelectedItem();
                if (EqualUtils.areEqual(_filterData.catalogueUid, skuCatalogue == null ? null : skuCatalogue.getId()))
                    return;
                _filterData.catalogueUid = skuCatalogue == null ? null : skuCatalogue.getId();
                updateControls();
                updatePresentInfoInBackground();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Id 2 is the change-summary loader; read uses id 1 for the SKU list.
        getLoaderManager().initLoader(2, null, stringLoader);

        // The photo button appears only when header photo collection is not disabled and the mode
        // is editable.
        boolean displayPhotoFab = !getActivityStoreCheck().getStoreCheck().getCollectHeaderPhoto().equals(CollectAttributeSetting.DISIABLED)
                && getEditMode().isEditable();
        photoFab.setVisibility(displayPhotoFab ? View.VISIBLE : View.GONE);
        if (displayPhotoFab) {
            // Opens the photo grid with this activity store check as the owning entity; it is
            // read-only when the activity's realization is read-only.
            photoFab.setOnClickListener(view -> {
                ActivitySfa activityForStoreCheck = getActivityStoreCheck().getActivity();
                Intent intent = new Intent(getActivity(), ActivityStoreCheckPhotoGridActivity.class);
                intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.EntityId", getActivityStoreCheck().getId().toString());
                intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.EntityServerType", getActivityStoreCheck().getServerType());
                intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.ReadOnly", activityForStoreCheck.isReadOnlyRealization());
                intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.ActivityId", activityForStoreCheck.getId().toString());
                intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.BlobTypeId", CatalogContainer.BlobTypes.ACTIVITY_STORE_CHECK_PHOTO.toString());
                intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.CanBeSubTypeChanged", true);
                getActivity().startActivity(intent);
            });
        }

        // updateControls selects the spinner entry and triggers the first list load; the count is
        // computed synchronously here, on the UI thread.
        updateControls();
        updatePresentInfo();
    }

    /**
     * Uses the saved filter when one exists; otherwise it builds a fresh filter through
     * resetFilter.
     */
    private void initializeFilter(final Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey(FILTER_DATA)) {
            resetFilter();
        } else {
            _filterData = (ActivitySkuFilter) savedInstanceState.getSerializable(FILTER_DATA);
        }
    }

    /**
     * Each call loads the entity through the DAO again instead of keeping it in a field, so
     * callers that call it repeatedly work on separate loads.
     */
    private ActivityStoreCheck getActivityStoreCheck() {
        return getDao(ActivityStoreCheck.class).load((UUID) getArguments().getSerializable(EXTRA_ACTIVITY_STORE_CHECK_ID));
    }

    private ActivityStoreCheckEditMode getEditMode() {
        return (ActivityStoreCheckEditMode) getArguments().getSerializable(EXTRA_EDIT_MODE);
    }

    private StoreCheck getStoreCheck() {
        return getDao(StoreCheck.class).load(_storeCheckId);
    }

    /**
     * Deactivates the activity store check. A failed save is only printed, and the save broadcast
     * is sent in finally, so it goes out even when the save fails.
     */
    public void onDelete() {
        final UnitOfWork uw = getActivityStoreCheck().deactivate();
        try {
            uw.save();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            uw.sendSaveBroadcast();
        }
    }

    /**
     * Recomputes the checked flag before saving; in read-only modes nothing is written.
     */
    public void onSave() {
        if (getEditMode().isEditable()) {
            ActivityStoreCheck activityStoreCheck = getActivityStoreCheck();
            activityStoreCheck.computeIsChecked();
            getDao(ActivityStoreCheck.class).save(activityStoreCheck);
        }
    }

    /**
     * Both scan procedures first record the input type (barcode or image recognition) on the
     * stopwatch fragment and then start their scanner activity behind a camera permission check.
     * The results come back through onActivityResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.scanActivity = new DefaultCheckedProcedure(
                new MultiProcedure(
                        ignored -> {
                            Fragment retainedFragment = getChildFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
                            if (retainedFragment != null) {
                                ((StopwatchRetainedFragment) retainedFragment).updateInputType(StoreCheckInputType.BARCODE);
                            }
                        },
                        new ActivityStartWithPermissionCheck(
                                new FragmentOrActivity(() -> this),
                                new BarcodesScannerIntent(
                                        getContext(),
                                        new SkuScanResult()),
                                EXTRA_SCAN_CODE,
                                Manifest.permission.CAMERA,
                                PermissionUtils.PERMISSIONS_REQUEST_CAMERA)),
                getActivity(),
                getString(R.string.scan));
        this.aiActivity = new DefaultCheckedProcedure(
                new MultiProcedure(
                        ignored -> {
                            Fragment retainedFragment = getChildFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
                            if (retainedFragment != null) {
                                ((StopwatchRetainedFragment) retainedFragment).updateInputType(StoreCheckInputType.IMAGE_RECOGNITION);
                            }
                        },
                        new ActivityStartWithPermissionCheck(
                                new FragmentOrActivity(() -> this),
                                new PriceTagsScannerIntent(
                                        getContext(),
                                        new SkuScanResult()),
                                EXTRA_SCAN_PRICE_TAGS,
                                Manifest.permission.CAMERA,
                                PERMISSION_REQUEST_SCAN)),
                getActivity(),
                getString(R.string.scan));

        // The stopwatch fragment is created only when the child fragment manager has not restored
        // one, so recreation does not add a duplicate. commitNow makes it findable by tag right
        // away.
        FragmentManager fm = getChildFragmentManager();
        Fragment retainedFragment = fm.findFragmentByTag(RETAINED_FRAGMENT_TAG);

        if (retainedFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.RetainedFragment.ActivityStoreCheckId", getArguments().getSerializable(ActivitySkuCatalogListFragment.EXTRA_ACTIVITY_STORE_CHECK_ID));
            retainedFragment = new StopwatchRetainedFragment();
            retainedFragment.setArguments(bundle);
            fm.beginTransaction().add(retainedFragment, RETAINED_FRAGMENT_TAG).commitNow();
        }
    }

    /**
     * Results that are not OK are ignored. A barcode result yields SKU ids that go to onSkusScan,
     * while a price-tag result passes its whole extras bundle to the after-scan dialog. Any
     * failure while building that dialog is logged and shown as a generic error toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EXTRA_SCAN_CODE && resultCode == getActivity().RESULT_OK) {
            ArrayList<String> barcodes = data.getStringArrayListExtra("cz.solmetro.sfa.scan.BarcodesScannerIntent.SkuIds");
            onSkusScan(barcodes);
        } else if (requestCode == EXTRA_SCAN_PRICE_TAGS && resultCode == getActivity().RESULT_OK) {
            Bundle bundle = data.getExtras();

            ActivitySkuAfterPriceTagsScanDialog dialog;
            try {
                dialog = ActivitySkuAfterPriceTagsScanDialog.newInstance(getActivityStoreCheck().getActivity(), bundle, getActivityStoreCheck());
                dialog.show(getChildFragmentManager(), "detail");
            } catch (Exception ex) {
                LogMessage.logException(ex);
                ScreenUtils.showToast(getContext(), R.string.unknown_error);
            }
        }
    }

    /**
     * Opens the after-scan dialog for the scanned SKU ids; any exception is logged and reported
     * with a toast instead of being thrown.
     */
    public void onSkusScan(final List<String> skuIds) {
        ActivitySkuAfterScanDialog dialog;
        try {
            dialog = ActivitySkuAfterScanDialog.newInstance(getActivityStoreCheck().getActivity(), skuIds, getActivityStoreCheck());
            dialog.show(getChildFragmentManager(), "detail");
        } catch (Exception ex) {
            LogMessage.logException(ex);
            ScreenUtils.showToast(getContext(), R.string.unknown_error);
        }
    }

    /**
     * A fresh filter holds only the active state and the activity, activity store check and store
     * check ids, so catalogue and category start empty.
     */
    private void resetFilter() {
        final ActivityStoreCheck activityStoreCheck = getActivityStoreCheck();
        _filterData = new ActivitySkuFilter();
        _filterData.state = EntityState.Active;
        _filterData.activityUid = activityStoreCheck.getActivity().getId();
        _filterData.activityStoreCheckId = activityStoreCheck.getId();
        _filterData.storeCheckUid = _storeCheckId;
    }

    /**
     * Reapplies the scroll position saved in onPause, provided it is not past the adapter's item
     * count.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstVisiblePosition <= _adapter.getCount())
            getListView().setSelection(firstVisiblePosition);
    }

    @Override
    public void onPause() {
        super.onPause();
        firstVisiblePosition = getListView().getFirstVisiblePosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _adapter = null;
    }

    /**
     * A null catalogue maps to the last spinner entry, which is the null "all" entry appended by
     * loadCatalogues. The flag suppresses the spinner callback during setSelection, and then the
     * list is reloaded.
     */
    public void updateControls() {
        preventFiltering = true;
        if (_filterData.catalogueUid != null) {
            SkuCatalogue skuCatalogue = SfaApp.getInstance().getDao(SkuCatalogue.class).load(_filterData.catalogueUid);
            spSkuCatalogue.setSelection(_catalogueAdapter.getPosition(skuCatalogue));
        } else {
            spSkuCatalogue.setSelection(_catalogueAdapter.getCount() - 1);
        }
        preventFiltering = false;
        updateList();
    }

    /**
     * Highlights the filter's category in the side list, then restarts the SKU loader.
     */
    private void updateList() {
        _categoryAdapter.setSelectedPosition(_categoryAdapter.getPositionOf(_filterData.categoryUid));
        read();
    }

    /**
     * Runs the count on a plain thread; updatePresentInfo posts its label writes back to the UI
     * thread.
     */
    private void updatePresentInfoInBackground() {
        new Thread() {
            public void run() {
                updatePresentInfo();
            }
        }.start();
    }

    /**
     * Returns early when the fragment is detached. With a catalogue selected, it counts the
     * catalogue items that appear among the present SKUs, matching through List.contains, and
     * shows "count / getItemCount()". For example, if a, b and c are present and the catalogue
     * holds b, c, d and e, the count is 2. Without a catalogue, it shows the number of all present
     * items.
     */
    private void updatePresentInfo() {
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        final UUID catalogueUid = _filterData.catalogueUid;
        if (catalogueUid != null) {
            SkuCatalogue catalogue = SfaApp.getInstance().getDao(SkuCatalogue.class).load(catalogueUid);
            final int presentCnt;
            List<Sku> presentSkus = new ArrayList<>();
            for (ActivitySku activitySku : getActivityStoreCheck().getActivitySkus().getPresentItems()) {
                presentSkus.add(activitySku.getSku());
            }
            int presentInCatalogue = 0;
            for (Sku sku : catalogue.getItems()) {
                if (presentSkus.contains(sku))
                    presentInCatalogue++;
            }
            presentCnt = presentInCatalogue;
            activity.runOnUiThread(() -> lblInfo.setText(String.format("%s / %d", activity.getString(R.string.is_present) + ": " + presentCnt, catalogue.getItemCount())));
        } else {
            activity.runOnUiThread(() -> lblInfo.setText(activity.getString(R.string.is_present) + ": " + String.valueOf(getActivityStoreCheck().getActivitySkus().getPresentItems().size())));
        }
    }

    /**
     * A null parent lists the root categories. Otherwise it lists the parent's children sorted by
     * name, with the parent itself prepended at row 0, and sets isActive so the click handler
     * treats row 0 as "go up".
     */
    private void loadCategories(final UUID parentUid) {
        SkuCategoryFilter filter = new SkuCategoryFilter();
        filter.state = EntityState.Active;
        filter.parentId = parentUid;
        filter.isRoot = parentUid == null;
        filter.sorting = SkuCategoryFilter.getSortByName();
        List<SkuCategory> items = SfaApp.getInstance().getDao(SkuCategory.class).getByFilter(filter);
        if (parentUid != null) {
            SkuCategory parentCategory = SfaApp.getInstance().getDao(SkuCategory.class).load(parentUid);
            items.add(0, parentCategory);
        }
        _categoryAdapter.setItems(items);
        _categoryAdapter.setIsActive(parentUid != null);
        _categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Takes the customer's catalogues and keeps only the restricted types when the restriction
     * list is non-empty; an empty list allows every catalogue. A null entry, labelled "all", is
     * appended last. For example, catalogues X (type T1) and Y (type T2) with restriction [T2]
     * give the spinner entries Y and "all", and the filter defaults to Y, the first entry.
     */
    private void loadCatalogues() {
        List<SkuCatalogue> catalogues = getActivityStoreCheck().getActivity().getCustomer().getSkuCatalogues();
        List<SkuCatalogue> allowedCatalogues = new ArrayList<>();
        List<SkuCatalogueType> validCatalogueTypes = getStoreCheck().getRestrictToSkuCatalogueTypes();
        for (SkuCatalogue catalogue : catalogues) {
            if (validCatalogueTypes.size() != 0) {
                if (!validCatalogueTypes.contains(catalogue.getType())) {
                    continue;
                }
            }
            allowedCatalogues.add(catalogue);
        }
        allowedCatalogues.add(null);

        _catalogueAdapter = Utils.createSimpleEntityAdapter(getActivity(), allowedCatalogues, new DefaultNameFormatter(R.string.filter_all));
        spSkuCatalogue.setAdapter(_catalogueAdapter);
        _filterData.catalogueUid = _catalogueAdapter.getItemUid(0);
    }

    /**
     * The description item is added only on phones, with order 8, and is never shown in the action
     * bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_sku_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        final FragmentActivity activity = getActivity();
        if (activity != null && PhoneUtils.isPhone(activity))
            menu.add(Menu.NONE, MENU_ITEM_DESCRIPTION, 8, R.string.description).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    /**
     * The three bulk presence items require presence collection, an editable mode and permission
     * to check all; at most one of them is visible, chosen by _allChecked. The price-tag reader
     * needs the administrate permission and either price or promo-price checking.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean isSkuCheckEnabled = getActivityStoreCheck().getStoreCheck().getCollectPresence() && getEditMode().isEditable() && getActivityStoreCheck().getStoreCheck().getIsCheckAllActivitySkuAllowed();

        menu.findItem(R.id.menu_item_clear_filter).setVisible(_filter);
        menu.findItem(R.id.menu_item_tag_reder).setVisible(
                User.getCurrent().hasPermission(CatalogContainer.Permission.PERMISSION_ADMINISTRATE_APPLICATION) &&
                        (getActivityStoreCheck().getStoreCheck().getCollectPriceCheck() ||  getActivityStoreCheck().getStoreCheck().getCollectPricePromoCheck()));
        menu.findItem(R.id.menu_item_check_all).setVisible(isSkuCheckEnabled && _allChecked == null);
        menu.findItem(R.id.menu_item_absent_all).setVisible(isSkuCheckEnabled && _allChecked != null && _allChecked);
        menu.findItem(R.id.menu_item_unselect_all).setVisible(isSkuCheckEnabled && _allChecked != null && !_allChecked);
        menu.findItem(R.id.menu_item_scan).setVisible(PhoneUtils.isPhone(getActivity()));
        menu.findItem(R.id.menu_item_manage_ordinal_number).setVisible(User.getCurrent().hasPermission(CatalogContainer.Permission.STORE_CHECK_MANAGE_ORDINAL_NUMBER));
    }

    /**
     * The bulk presence items advance _allChecked only when the adapter reports success, giving
     * the cycle null, then true, then false, then null.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_item_clear_filter) {
            removeFilteringFromList();
            return true;
        }
        if (item.getItemId() == R.id.action_bar_filter) {
            ActivitySkuFilterDialogFragment dialog;
            dialog = ActivitySkuFilterDialogFragment.newInstance(_filterData, getStoreCheck());

            dialog.show(getChildFragmentManager(), "FilterDialog");
            return true;
        } else if (item.getItemId() == MENU_ITEM_DESCRIPTION) {
            showSummaryDialog();
            return true;
        } else if (item.getItemId() == R.id.menu_item_scan) {
            this.scanActivity.execute(null);
            return true;
        } else if (item.getItemId() == R.id.menu_item_tag_reder) {
            this.aiActivity.execute(null);
            return true;
        } else if (item.getItemId() == R.id.menu_item_check_all) {
            if (checkAllItems(true))
                _allChecked = true;
            return true;
        } else if (item.getItemId() == R.id.menu_item_absent_all) {
            if (checkAllItems(false))
                _allChecked = false;
            return true;
        } else if (item.getItemId() == R.id.menu_item_unselect_all) {
            if (checkAllItems(null))
                _allChecked = null;
            return true;
        } else if (item.getItemId() == R.id.menu_item_manage_ordinal_number) {
            createNewSorting();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog tag is what onPositiveClick checks to recognize this confirmation.
     */
    private void createNewSorting() {
        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(
                this,
                null,
                null,
                getString(R.string.set_order),
                getString(R.string.set_new_order_message),
                getString(R.string.apply),
                getString(R.string.cancel));
        dialog.show(getFragmentManager(), "createNewSortingDialog");
    }

    /**
     * Resets the inspection ordinal numbers, marks them as inspected and saves. It then points the
     * static StoreCheckUtils counter at this activity store check, with the next ordinal number
     * set to 1.
     */
    @Override
    public void onPositiveClick(final ConfirmationDialogFragment dialog, final UUID uniqueId, final Integer position) {
        if (dialog.getTag().equals("createNewSortingDialog")) {
            getActivityStoreCheck().getActivitySkus().resetInspectionOrdinalNumber();
            getActivityStoreCheck().setOrdinalNumbersInspected(true);
            getActivityStoreCheck().save();
            StoreCheckUtils.forActivityStoreCheck = getActivityStoreCheck().getId();
            StoreCheckUtils.lastOrdinalNumber = 1;
        }
    }

    @Override
    public void onNegativeClick(final ConfirmationDialogFragment dialog, final UUID uniqueId, final Integer position) {

    }

    @Override
    public void onMenuItemSelected(View view, SfaMenuView.MenuItem item) {

    }

    /**
     * Shows the store check's description text in a plain dialog.
     */
    private void showSummaryDialog() {

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.description)
                .setMessage(getStoreCheck().getDescription())
                .show();
	}

    /**
     * Takes the filter from the dialog and re-stamps the store check id on it. The category list
     * opens at the filter's category, or at the roots when it has none; the list is reloaded and
     * the menu is rebuilt so the clear item appears.
     */
    @Override
    public void filterList(ActivitySkuFilter filterData) {
        _filterData = filterData;
        _filterData.storeCheckUid = _storeCheckId;
        loadCategories(_filterData.categoryUid);
        updateControls();
        _filter = true;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Reverses filterList: a fresh filter, root categories, a reload, and the clear item hidden
     * again.
     */
    @Override
    public void removeFilteringFromList() {
        resetFilter();
        _filter = false;
        loadCategories(null);
        updateControls();
        getActivity().invalidateOptionsMenu();
    }

	/**
	 * The loader is destroyed first because initLoader on an existing id would reuse the old
	 * loader and ignore the new arguments; this way every call loads with the current filter.
	 */
	private void read() {
        getLoaderManager().destroyLoader(1);
        final Bundle data = new Bundle();
        data.putSerializable(FILTER_DATA, _filterData);
        data.putInt(POSITION_DATA, getListView().getFirstVisiblePosition());
        getLoaderManager().initLoader(1, data, this);
	}

    /**
     * Delegates to the adapter and returns its success flag, which the menu handler uses to decide
     * whether to advance _allChecked.
     */
    public boolean checkAllItems(Boolean status) {
        return _adapter.checkAllItems(status);
	}

    /**
     * Writes the store check id (when it loads), the filter and the filtered flag;
     * initializeFilter reads back only the filter.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        StoreCheck storeCheck = getStoreCheck();
        if (storeCheck != null)
            outState.putSerializable(STORECHECK_ID, storeCheck.getId());
        if (_filterData != null)
            outState.putSerializable(FILTER_DATA, _filterData);
        outState.putBoolean(FILTER, _filter);
    }

    /**
     * Builds the SKU loader from the filter carried in the arguments bundle, together with a
     * freshly loaded activity store check.
     */
    @Override
    public Loader<ActivitySkuDataCollection> onCreateLoader(int id, Bundle args) {
        final ActivitySkuFilter actualFilter = (ActivitySkuFilter)args.getSerializable(FILTER_DATA);
        return new ActivitySkuLoader(getActivity(), actualFilter, getActivityStoreCheck());
    }

    /**
     * Replaces the adapter's items and attaches the adapter to the grid again on every load.
     */
    @Override
    public void onLoadFinished(Loader<ActivitySkuDataCollection> loader, ActivitySkuDataCollection data) {
        _adapter.setItems(data);
        setListAdapter(_adapter);
    }

    @Override
    public void onLoaderReset(Loader<ActivitySkuDataCollection> loader) {
    }

    /**
     * Sets the adapter of the grid view.
     */
    private void setListAdapter(final ActivitySkuCatalogListAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    /**
     * When the SKU is not in the current list, a toast names it and nothing else happens.
     * Otherwise the grid scrolls to it in a posted call, after pending layout, and the SKU detail
     * dialog opens for that item.
     */
    public void selectSku(final UUID skuId) {
        final int position = _adapter.getPositionOf(skuId);
        if (position == AdapterView.INVALID_POSITION) {
            Sku sku = getDao(Sku.class).load(skuId);
            ScreenUtils.showToast(getActivity(), getString(R.string.sku_name_not_found, sku.getName()));
            return;
        }
        getListView().post(() -> getListView().smoothScrollToPosition(position));

        ActivitySkuDetailFragment detail;
        try {
            ActivitySkuData itemData = _adapter.getItem(position);
            detail = ActivitySkuDetailFragment.newInstance(this, getActivityStoreCheck().getActivity(), itemData, getActivityStoreCheck(), -1, getEditMode());
            detail.show(getFragmentManager(), "detail");
        } catch (Exception ex) {
            LogMessage.logException(ex);
            ScreenUtils.showToast(getActivity(), R.string.unknown_error);
        }
    }
    /**
     * Unknown presence is drawn gray. Otherwise the color string of the item's shelf state type is
     * used, and any exception while loading or parsing it falls back to green for present or red
     * for absent.
     */
    private void updateView(View view, ActivitySkuData itemData) {
        if (view == null)
            return;
        final ImageView imgTriangle = view.findViewById(R.id.img_triangle);
        if (itemData.isPresent == null) {
            imgTriangle.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray03));
        } else {
            try {
                ShelfStateType type = SfaApp.getInstance().getDao(ShelfStateType.class).load(itemData.shelfStateId);
                imgTriangle.setColorFilter(Color.parseColor(type.getColor()));
            } catch (Exception ex) {
                if (itemData.isPresent) {
                    imgTriangle.setColorFilter(ContextCompat.getColor(getContext(), R.color.green03));
                } else {
                    imgTriangle.setColorFilter(ContextCompat.getColor(getContext(), R.color.red01));
                }
            }
        }
    }

    /**
     * Called back from the SKU dialogs to refresh the spinner selection and reload the list.
     */
    @Override
    public void update() {
        updateControls();
    }

    /**
     * Returns the grid view; the name is kept for callers.
     */
    private GridView getListView() {
        return gridView;
    }

}

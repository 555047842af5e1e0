/*
 * Shows the SKU lines of one activity store check as a list, where the user can edit presence,
 * faces, stock amount, shelf position and order amounts in place and open detail, scan,
 * shelf-state and questionnaire screens. The fragment arguments carry the ActivityStoreCheck id
 * and edit mode. onActivityCreated builds the adapter, questionnaire provider, tablet header and
 * filter, then updateControls calls read, which restarts loader 1 with the current filter.
 * onLoadFinished passes the loaded collection to ActivitySkuListAdapter. Row click listeners
 * change an ActivitySkuData, save it and redraw the list, while dialogs report back through the
 * listener interfaces this class implements. The fields _filterData, _canOrder,
 * _switchingPresence, _allChecked and firstVisiblePosition are shared by the lifecycle methods,
 * the listeners and the nested dialog.
 */
package cz.solmetro.sfa.ui.activitysku;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.procedure.MultiProcedure;
import cz.solmetro.amber.ui.ActivityStartWithPermissionCheck;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.GlobalDataHolder;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ai.PriceTagsScannerIntent;
import cz.solmetro.sfa.data.ActivitySkuData;
import cz.solmetro.sfa.data.ActivitySkuDataCollection;
import cz.solmetro.sfa.data.StoreCheckQuestionnaireInfoProvider;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.ScenarioStepDefinition;
import cz.solmetro.sfa.entities.Setting;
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
import cz.solmetro.sfa.ui.formatters.ActivitySkuDataJournalStateFormatter;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.questionnaire.StartActivityQuestionnaireActivity;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckEditMode;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckPhotoGridActivity;
import cz.solmetro.sfa.ui.storecheck.StoreCheckUtils;
import cz.solmetro.sfa.utils.SfaCommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements the callbacks of the detail dialog, the bottom sheet, the filter dialog, the scan
 * dialog, the confirmation dialog and the questionnaire provider, so each of those can hand
 * results straight back here. It is also the LoaderCallbacks for its own loader 1.
 */
public class ActivitySkuListFragment
        extends ListFragmentBase
        implements ActivitySkuDetailFragment.Listener,
        ActivitySkuDetailBottomSheetDialogFragment.Listener,
        IActivitySkuFilterListener,
        SfaMenuView.OnMenuItemListener,
        LoaderManager.LoaderCallbacks<ActivitySkuDataCollection>,
        ActivitySkuAfterScanDialog.Listener,
        StoreCheckQuestionnaireInfoProvider.IStoreCheckQuestionnaireInfoProviderListener,
        ConfirmationDialogFragment.Listener {

    /**
     * Argument key for the ActivityStoreCheck UUID. getActivityStoreCheck reads it and loads the
     * entity from the DAO on every call, and the retained stopwatch fragment gets the same id
     * copied into its own bundle.
     */
    public static final String EXTRA_ACTIVITY_STORE_CHECK_ID =
            "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.ActivityStoreCheckId";
    public static final String EXTRA_EDIT_MODE = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.EditMode";
    public static final String EXTRA_IS_STANDALONE = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.IsStandalone";
    /**
     * Request codes for the price-tag scanner and the barcode scanner. onActivityResult compares
     * requestCode against them to choose the dialog that shows the result.
     */
    private static final int EXTRA_SCAN_PRICE_TAGS = 2;
    private static final int EXTRA_SCAN_CODE = 4;
    private static final String STORECHECK_ID = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.StoreCheck";
    /**
     * Key used both in the loader bundle built by read and in the saved instance state read back
     * by initializeFilter.
     */
    private static final String FILTER_DATA = "filter_data";
    private static final String FILTER = "filter";
    /**
     * Written to the loader bundle and the saved state. onActivityResult reads it from the
     * fragment arguments instead and falls back to 0 when it is absent there.
     */
    private static final String POSITION_DATA = "position_data";
    /**
     * Id of the Description menu item that is added in code on phones. onOptionsItemSelected
     * compares it with the inflated R.id values, so it has to differ from all of them to reach
     * showSummaryDialog.
     */
    private static final int MENU_ITEM_DESCRIPTION = 10;
    private static final int PERMISSION_REQUEST_SCAN = 0;
    /**
     * Tag of the StopwatchRetainedFragment child. onCreate adds it once, and the first step of
     * each scan procedure looks it up to record which input type started the scan.
     */
    private static final String RETAINED_FRAGMENT_TAG = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.Retained";
    /**
     * Argument key that carries the ActivitySkuData id (item.id, not the SKU id) to
     * SingleSelectDialog. Both its list building and its click handling look the row up by this
     * key.
     */
    private static final String EXTRAS_SELECTION = "cz.solmetro.sfa.ui.SingleSelectDialog.Selection";

    /**
     * Created in onActivityCreated and set to null in onDestroy. The row listeners and the nested
     * SingleSelectDialog reach the loaded rows through this field.
     */
    private ActivitySkuListAdapter adapter;
    /**
     * Subtracted from ListView positions before the adapter lookup. Nothing in this class changes
     * it from 0, so a list position maps directly to an adapter index.
     */
    private int itemfix = 0;
    private ActivitySkuFilter _filterData;
    /**
     * True while a filter chosen in the filter dialog is applied. onPrepareOptionsMenu uses it to
     * show the clear-filter item.
     */
    private boolean _filter;
    /**
     * Computed once in onActivityCreated. It controls the order column in the header and the order
     * panel and steppers in the rows.
     */
    private boolean _canOrder;
    private UUID _storeCheckId = null;
    /**
     * Scroll position recorded in onPause and before the detail or questionnaire screens open.
     * onResume restores it when it fits within the adapter count.
     */
    private int firstVisiblePosition;

    /**
     * The floating button that opens the header photo grid. onActivityCreated makes it visible
     * only when header photo collection is enabled and the edit mode is editable.
     */
    @IView
    private FloatingActionButton photoFab;

    /**
     * Built in onCreate and run from the options menu. Each runs its steps in order: first record
     * the input type, then start the scanner behind a camera permission check.
     */
    private DefaultCheckedProcedure<Void> scanActivity;
    private DefaultCheckedProcedure<Void> aiActivity;

    /**
     * Convenience overload for the embedded use, with isStandalone false, so the large-layout
     * variant in getLayoutResId is not chosen.
     */
    public static ActivitySkuListFragment newInstance(UUID activityStoreCheckId, ActivityStoreCheckEditMode editMode) {
        return newInstance(activityStoreCheckId, editMode, false);
    }

    public static ActivitySkuListFragment newInstance(
            UUID activityStoreCheckId,
            ActivityStoreCheckEditMode editMode,
            boolean isStandalone) {
        // The UUID and the edit-mode enum go in as Serializable, and getActivityStoreCheck and
        // getEditMode cast them back. A caller passing other types here would fail at those casts.
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ACTIVITY_STORE_CHECK_ID, activityStoreCheckId);
        args.putSerializable(EXTRA_EDIT_MODE, editMode);
        args.putBoolean(EXTRA_IS_STANDALONE, isStandalone);

        ActivitySkuListFragment fragment = new ActivitySkuListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order of these steps matters. _storeCheckId has to be set before getStoreCheck,
        // which loads by it. _canOrder has to be set before setListHeader, which hides the order
        // column from it. The filter has to exist before updateControls serializes it into the
        // loader bundle.
        ActivityStoreCheck activityStoreCheck = getActivityStoreCheck();
        _storeCheckId = activityStoreCheck.getStoreCheckId();
        boolean orderingAllowed = getStoreCheck().getIsOrderingAllowed();
        // All three conditions must hold. For example, ordering allowed on the store check,
        // ORDER_STEP in the activity scenario and ORDER_CREATE permission for the area give true.
        // If any one of them is false, the order column and steppers stay hidden.
        _canOrder = orderingAllowed &&
                activityStoreCheck.getActivity().getScenarioDefinition().contains(ScenarioStepDefinition.ORDER_STEP) &&
                User.getCurrent()
                        .hasPermission(
                                CatalogContainer.Permission.ORDER_CREATE,
                                activityStoreCheck.getAreaId());
        adapter = new ActivitySkuListAdapter(getActivity());
        // The provider is shared through GlobalDataHolder under a fixed key with a strong
        // reference, so later instances of this fragment reuse the same object. init then binds it
        // to the current store check.
        _questionnairesProvider = (StoreCheckQuestionnaireInfoProvider) GlobalDataHolder.getInstance().get("StoreCheckQuestionnaires");
        if (_questionnairesProvider == null) {
            _questionnairesProvider = new StoreCheckQuestionnaireInfoProvider();
            GlobalDataHolder.getInstance().put("StoreCheckQuestionnaires", _questionnairesProvider, GlobalDataHolder.ReferenceType.STRONG);
        }
        _questionnairesProvider.init(activityStoreCheck);
        setListHeader(savedInstanceState);
        initializeFilter(savedInstanceState);

        // Header photos are offered when the store check's header-photo setting is anything other
        // than DISIABLED and the edit mode allows editing.
        boolean headerPhotoCollectionEnabled = !getActivityStoreCheck().getStoreCheck().getCollectHeaderPhoto().equals(CollectAttributeSetting.DISIABLED)
                && getEditMode().isEditable();

        photoFab.setVisibility(headerPhotoCollectionEnabled ? View.VISIBLE : View.GONE);

        if (headerPhotoCollectionEnabled) {
            // The listener is attached only in the enabled case, so a hidden button has no click
            // action. The photo grid gets the entity id, server type, read-only flag, activity id
            // and blob type as string-keyed extras.
            photoFab.setOnClickListener(view -> {
                ActivitySfa activity = getActivityStoreCheck().getActivity();
                Intent intent = new Intent(getActivity(), ActivityStoreCheckPhotoGridActivity.class);
                intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.EntityId", getActivityStoreCheck().getId().toString());
                intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.EntityServerType", getActivityStoreCheck().getServerType());
                intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.ReadOnly", activity.isReadOnlyRealization());
                intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.ActivityId", activity.getId().toString());
                intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.BlobTypeId", CatalogContainer.BlobTypes.ACTIVITY_STORE_CHECK_PHOTO.toString());
                intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.CanBeSubTypeChanged", true);
                // Started through the host activity with request code 712. When that code reaches
                // onActivityResult here, the list is reloaded so changes made in the photo grid
                // show up.
                getActivity().startActivityForResult(intent, 712);
            });
        }

        // Triggers the first load. The list stays empty until onLoadFinished hands the collection
        // to the adapter.
        updateControls();

    }

    private void initializeFilter(Bundle savedInstanceState) {
        // A filter saved before recreation is restored as-is. Otherwise resetFilter builds the
        // default one, which needs _storeCheckId to be set already.
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER_DATA)) {
            _filterData = (ActivitySkuFilter) savedInstanceState.getSerializable(FILTER_DATA);
        } else {
            resetFilter();
        }
    }

    @Override
    protected int getLayoutResId() {
        // The second layout is used only when the large_layout resource flag is set and the
        // fragment was created standalone. Every other combination gets the default list layout.
        if (getResources().getBoolean(R.bool.large_layout) && getArguments().getBoolean(EXTRA_IS_STANDALONE)) {
            return R.layout.activity_sku_list_fragment2;
        }
        return R.layout.activity_sku_list_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onPrepareOptionsMenu would not run for this
        // fragment.
        setHasOptionsMenu(true);

        scanActivity = new DefaultCheckedProcedure<>(
                new MultiProcedure(new Procedure[]{
                        (view) -> {
                            // The retained fragment is looked up when the procedure runs, not when
                            // it is built. If it is missing, the input type is not recorded, but
                            // the scanner still starts in the next step.
                            Fragment r = getChildFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
                            if (r != null) {
                                StopwatchRetainedFragment retained = (StopwatchRetainedFragment) r;

                                retained.updateInputType(StoreCheckInputType.BARCODE);
                            }
                        },
                        new ActivityStartWithPermissionCheck(
                                new FragmentOrActivity(() -> this),
                                new BarcodesScannerIntent(getContext(), new SkuScanResult()),
                                EXTRA_SCAN_CODE,
                                Manifest.permission.CAMERA,
                                PermissionUtils.PERMISSIONS_REQUEST_CAMERA)
                }),
                getActivity(),
                getString(R.string.scan)
        );

        aiActivity = new DefaultCheckedProcedure<>(
                new MultiProcedure(new Procedure[]{
                        (view) -> {
                            Fragment r = getChildFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
                            if (r != null) {
                                StopwatchRetainedFragment retained = (StopwatchRetainedFragment) r;

                                // Marks the scan as image recognition. The barcode procedure marks
                                // it BARCODE instead.
                                retained.updateInputType(StoreCheckInputType.IMAGE_RECOGNITION);
                            }
                        },

                        new ActivityStartWithPermissionCheck(
                                new FragmentOrActivity(() -> this),
                                new PriceTagsScannerIntent(getContext(), new SkuScanResult()),
                                EXTRA_SCAN_PRICE_TAGS,
                                Manifest.permission.CAMERA,
                                PERMISSION_REQUEST_SCAN)
                }),
                getActivity(),
                getString(R.string.scan)
        );

        // After recreation the child manager restores the existing fragment under this tag, so the
        // check stops a second copy from being added. commitNow makes the fragment findable at
        // once, before any procedure looks it up.
        if (getChildFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG) == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.RetainedFragment.ActivityStoreCheckId",
                    getArguments().getSerializable(ActivitySkuListFragment.EXTRA_ACTIVITY_STORE_CHECK_ID)
            );

            StopwatchRetainedFragment fragment = new StopwatchRetainedFragment();
            fragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction()
                    .add(fragment, RETAINED_FRAGMENT_TAG)
                    .commitNow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scrolls before the result is handled. When POSITION_DATA is not in the arguments this
        // goes to row 0.
        int position = getArguments().getInt(POSITION_DATA, 0);
        getListView().smoothScrollToPosition(position);

        if (requestCode == 712) {
            updateControls();
        }

        super.onActivityResult(requestCode, resultCode, data);
        // The barcode result carries a list of SKU ids as strings, which onSkusScan passes to the
        // after-scan dialog. A cancelled scan, with a result code other than RESULT_OK, does
        // nothing.
        if (requestCode == EXTRA_SCAN_CODE && resultCode == Activity.RESULT_OK) {
            List<String> skuIds = data.getStringArrayListExtra("cz.solmetro.sfa.scan.BarcodesScannerIntent.SkuIds");
            onSkusScan(skuIds);
        } else if (requestCode == EXTRA_SCAN_PRICE_TAGS && resultCode == Activity.RESULT_OK) {
            // The price-tag result passes its whole extras bundle to the dialog, which reads the
            // recognised data itself.
            Bundle bundle = data.getExtras();

            try {
                ActivitySkuAfterPriceTagsScanDialog
                        .newInstance(getActivityStoreCheck().getActivity(),
                                bundle,
                                getActivityStoreCheck()
                        )
                        .show(getChildFragmentManager(), "detail");
            } catch (Exception ex) {
                // A failure while building or showing the dialog is logged, and a generic error
                // toast replaces the crash.
                LogMessage.logException(ex);
                ScreenUtils.showToast(getContext(), R.string.unknown_error);
            }
        }
    }

    public void onSkusScan(List<String> skuIds) {
        try {
            // Shown as a child fragment tagged "detail". This class implements
            // ActivitySkuAfterScanDialog.Listener to receive what the user confirms there.
            ActivitySkuAfterScanDialog
                    .newInstance(getActivityStoreCheck().getActivity(),
                            skuIds,
                            getActivityStoreCheck())
                    .show(getChildFragmentManager(), "detail");
        } catch (Exception ex) {
            LogMessage.logException(ex);
            ScreenUtils.showToast(getContext(), R.string.unknown_error);
        }
    }

    private void resetFilter() {
        // The default filter keeps active rows of this activity, activity store check and store
        // check. filterList forces the same storeCheckUid onto custom filters, so the store-check
        // scope stays fixed.
        ActivityStoreCheck activityStoreCheck = getActivityStoreCheck();
        _filterData = new ActivitySkuFilter();
        _filterData.state = EntityState.Active;
        _filterData.activityUid = activityStoreCheck.getActivity().getId();
        _filterData.activityStoreCheckId = activityStoreCheck.getId();
        _filterData.storeCheckUid = _storeCheckId;
    }

    private ActivityStoreCheck getActivityStoreCheck() {
        // Reloads the entity by the argument id on each call instead of keeping a field. Callers
        // that change it, such as onSave, work on the instance they loaded.
        return getDao(ActivityStoreCheck.class).load((UUID)
                getArguments().getSerializable(EXTRA_ACTIVITY_STORE_CHECK_ID));
    }

    private ActivityStoreCheckEditMode getEditMode() {
        return (ActivityStoreCheckEditMode) getArguments().getSerializable(EXTRA_EDIT_MODE);
    }

    private StoreCheck getStoreCheck() {
        // Depends on _storeCheckId, which stays null until onActivityCreated has run.
        StoreCheck item = getDao(StoreCheck.class).load(_storeCheckId);
        return item;
    }

    public void onDelete() {
        ActivityStoreCheck activityStoreCheck = getActivityStoreCheck();

        // deactivate returns a unit of work that holds the pending changes. The save broadcast is
        // sent in finally, so listeners are notified even when the save throws.
        UnitOfWork unit = activityStoreCheck.deactivate();
        try {
            unit.save();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            unit.sendSaveBroadcast();
        }
    }

    public void onSave() {
        // Nothing is written in read-only modes. computeIsChecked refreshes the derived checked
        // flag before the entity is stored.
        if (getEditMode().isEditable()) {
            ActivityStoreCheck activityStoreCheck = getActivityStoreCheck();
            activityStoreCheck.computeIsChecked();
            getDao(ActivityStoreCheck.class).save(activityStoreCheck);
        }
    }

    /**
     * Builds a column header only when prepForTablet returns true. Each column is hidden by the
     * same store-check flag that hides it in the rows, so the header stays aligned with the row
     * cells.
     */
    private void setListHeader(Bundle savedInstanceState) {
        ListView listHeader = (ListView) getView().findViewById(R.id.list_header);
        if (TabletUtils.prepForTablet(getActivity())) {
            View header = getLayoutInflater(savedInstanceState)
                    .inflate(R.layout.activity_sku_list_header, listHeader, false);

            // When the store check cannot be loaded, every header column stays visible.
            StoreCheck storeCheck = getStoreCheck();
            if (storeCheck != null) {
                if (!storeCheck.getCollectPresence()) {
                    header.findViewById(R.id.state).setVisibility(View.GONE);
                    header.findViewById(R.id.state_separator).setVisibility(View.GONE);
                }

                if (!storeCheck.getCollectFaces()) {
                    header.findViewById(R.id.faces).setVisibility(View.GONE);
                    header.findViewById(R.id.faces_separator).setVisibility(View.GONE);
                }

                if (!storeCheck.getCollectPriceCheck()) {
                    header.findViewById(R.id.price).setVisibility(View.GONE);
                    header.findViewById(R.id.price_separator).setVisibility(View.GONE);
                }

                if (!storeCheck.getCollectIsExposed()) {
                    header.findViewById(R.id.is_exposed).setVisibility(View.GONE);
                    header.findViewById(R.id.is_exposed_separator).setVisibility(View.GONE);
                }

                if (!storeCheck.getCollectIsInMenu()) {
                    header.findViewById(R.id.is_in_menu).setVisibility(View.GONE);
                    header.findViewById(R.id.is_in_menu_separator).setVisibility(View.GONE);
                }

                if (!storeCheck.getCollectStockAmount()) {
                    header.findViewById(R.id.lblStockAmount).setVisibility(View.GONE);
                    header.findViewById(R.id.viewStockAmountSeparator).setVisibility(View.GONE);
                }

                // Shelf position has no separator in the header, so only its label is hidden.
                if (!storeCheck.getCollectShelfPosition()) {
                    header.findViewById(R.id.shelf_position).setVisibility(View.GONE);
                }
                if (!storeCheck.getCollectPricePromoCheck()) {
                    header.findViewById(R.id.promo_price).setVisibility(View.GONE);
                    header.findViewById(R.id.promo_price_separator).setVisibility(View.GONE);
                }
                if (!storeCheck.getCollectSalesVolume()) {
                    header.findViewById(R.id.sales_volume).setVisibility(View.GONE);
                    header.findViewById(R.id.sales_volume_separator).setVisibility(View.GONE);
                }
                // Uses _canOrder, so onActivityCreated has to compute it before this method runs.
                if (!_canOrder) {
                    header.findViewById(R.id.order).setVisibility(View.GONE);
                    header.findViewById(R.id.order_separator).setVisibility(View.GONE);
                }
            }
            // Added as a non-selectable header. The header list gets its own adapter with no
            // items, so getCount returns 0 and the header is the only row it shows.
            listHeader.addHeaderView(header, null, false);
            listHeader.setAdapter(new ActivitySkuListAdapter(getActivity()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering makes the provider call onQuestionnaireInfoReady here. onPause clears the
        // registration by passing null.
        _questionnairesProvider.registerClient(this);

        // Restores the position saved in onPause or before opening a detail screen. For example, 5
        // with 3 loaded rows is skipped. 0 with an empty adapter passes, and setSelection(0) on an
        // empty list is harmless.
        if (firstVisiblePosition <= adapter.getCount()) {
            getListView().setSelection(firstVisiblePosition);
        }
    }

    @Override
    public void onPause() {
        _questionnairesProvider.registerClient(null);

        // Saved after unregistering so onResume can return the user to the same row.
        firstVisiblePosition = getListView().getFirstVisiblePosition();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is dropped with the fragment. Any later call that reaches adapter, such as a
        // late loader or provider callback, would find null.
        adapter = null;
    }


    /**
     * Common refresh entry used at start-up, after the photo grid returns with 712, and from
     * update().
     */
    public void updateControls() {
        updateList();
    }


    private void updateList() {
        // read only restarts the loader. The two lines below work on the items already held, and
        // the reloaded rows arrive later in onLoadFinished.
        read();

        adapter.refreshQuestionnaires();
        adapter.notifyDataSetChanged();
    }

    /**
     * Static dialog that lists the active shelf-state types of the row's store check for single
     * choice. It casts its target fragment to ActivitySkuListFragment, so getTypeSelectionDialog
     * must set that target. The chosen index is mapped back by running the same query again in
     * onClick.
     */
    public static class SingleSelectDialog
            extends DialogFragmentBase
            implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The argument is the row id written by getTypeSelectionDialog under EXTRAS_SELECTION.
            UUID selectedId = (UUID) getArguments().getSerializable(EXTRAS_SELECTION);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select_state);

            fillItems(builder, selectedId);

            return builder.create();
        }

        private void fillItems(AlertDialog.Builder builder, UUID selectedId) {

            // The row must still exist in the adapter. Without it the dialog opens with no
            // choices.
            ActivitySkuData activitySkuData = ((ActivitySkuListFragment) getTargetFragment()).adapter.getById(selectedId);
            if (activitySkuData == null) return;
            // -1 makes setSingleChoiceItems show no checked entry. pos is raised before the
            // comparison so it equals the list index. For example, with types [A, B, C] and a row
            // state of B, selectedPos becomes 1.
            int selectedPos = -1;
            int pos = -1;

            ShelfStateTypeFilter filter = new ShelfStateTypeFilter();
            filter.state = EntityState.Active;
            // Limits the choices to the store check the row belongs to, which is also the filter
            // onClick uses to resolve the index.
            filter.storeCheckId = activitySkuData.getActivityStoreCheck().getStoreCheckId();

            List<ShelfStateType> shelfStateTypes = SfaApp.getInstance().getDao(ShelfStateType.class).getByFilter(filter);

            // With no types the title changes to say none are defined, and the dialog opens with
            // an empty list.
            if (shelfStateTypes.size() == 0) {
                builder.setTitle(R.string.availability_type_not_set);
            }

            List<String> shelfStatTypeOptions = new ArrayList<String>();
            for (ShelfStateType shelfStateType : shelfStateTypes) {
                // Each option reads "code - name" in the order returned by getByFilter.
                shelfStatTypeOptions.add(shelfStateType.getCode() + " - " + shelfStateType.getName());
                pos++;

                if (shelfStateType.getId().equals(activitySkuData.shelfStateId)) {
                    selectedPos = pos;
                }
            }

            // Uses the platform checked list-item layout with its text1 view, so each entry gets a
            // check mark next to the label.
            final ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                    android.R.layout.simple_list_item_checked,
                    android.R.id.text1,
                    shelfStatTypeOptions
            );

            builder.setSingleChoiceItems(adapter, selectedPos, this);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ListView listView = ((AlertDialog) dialog).getListView();
            ListAdapter la = listView.getAdapter();
            // The dialog is dismissed first, and onDismiss then clears the presence guard.
            dialog.dismiss();
            UUID selectedId = (UUID) getArguments().getSerializable(EXTRAS_SELECTION);

            ActivitySkuData item = ((ActivitySkuListFragment) getTargetFragment()).adapter.getById(selectedId);

            if (item == null) return;

            ShelfStateTypeFilter filter = new ShelfStateTypeFilter();
            filter.state = EntityState.Active;
            filter.storeCheckId = item.getActivityStoreCheck().getStoreCheckId();

            // Repeats the list query and takes entry `which`. This relies on getByFilter returning
            // the same types in the same order as when the list was built.
            ShelfStateType shelfStateType = SfaApp.getInstance()
                    .getDao(ShelfStateType.class)
                    .getByFilter(filter)
                    .get(which);
            // The chosen type sets both the shelf state and presence. A type whose isPresent is
            // false marks the product absent even if the user had just toggled it present.
            item.setShelfState(shelfStateType);
            item.setIsPresent(shelfStateType.isPresent());
            item.save();

            ((ActivitySkuListFragment) getTargetFragment()).adapter.notifyDataSetChanged();

            ((ActivitySkuListFragment) getTargetFragment())._switchingPresence = false;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ((ActivitySkuListFragment) getTargetFragment())._switchingPresence = false;
            super.onDismiss(dialog);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling means no type was chosen, so presence is derived again from the state the
            // row already has.
            ListView listView = ((AlertDialog) dialog).getListView();
            ListAdapter la = listView.getAdapter();
            dialog.dismiss();
            UUID selectedId = (UUID) getArguments().getSerializable(EXTRAS_SELECTION);

            ActivitySkuData item = ((ActivitySkuListFragment) getTargetFragment()).adapter.getById(selectedId);

            if (item == null) return;

            ShelfStateType shelfStateType = null;
            if (item.shelfStateId != null) {
                List<UUID> shelfStateTypeIds = new ArrayList<>();
                shelfStateTypeIds.add(item.shelfStateId);

                List<ShelfStateType> shelfStateTypes = SfaApp.getInstance()
                        .getDao(ShelfStateType.class)
                        .getByIds(shelfStateTypeIds);

                // Loads by the single stored id and reads index 0, so a stored id with no matching
                // type fails here.
                shelfStateType = shelfStateTypes.get(0);
            }
            // Example: the user taps presence on a row with no state, then cancels. shelfStateId
            // is still null, so presence goes back to null and the toggle is undone.
            item.setIsPresent(shelfStateType != null ? shelfStateType.isPresent() : null);
            item.save();

            ((ActivitySkuListFragment) getTargetFragment()).adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks the row up by SKU id, scrolls to it and opens the detail dialog. The -1 passed as the
     * view id means the detail was not opened from any particular cell.
     */
    public void selectSku(UUID skuId) {
        int position = adapter.getPositionOf(skuId);
        // When the SKU is not in the loaded, possibly filtered, list, a toast naming it is shown
        // and no dialog opens.
        if (position == -1) {
            //find sku and display message
            Sku sku = getDao(Sku.class).load(skuId);
            ScreenUtils.showToast(
                    getActivity(),
                    getString(R.string.sku_name_not_found, sku.getName()));
            return;
        }

        // Posting delays the scroll until the list has handled pending layout, so the target
        // position is measured against the current rows.
        getListView().post(new Runnable() {
            public void run() {
                getListView().smoothScrollToPosition(position);
            }
        });

        try {
            ActivitySkuData activitySkuData = (ActivitySkuData) adapter.getItem(position);
            ActivitySkuDetailFragment
                    .newInstance(
                            this,
                            getActivityStoreCheck().getActivity(),
                            activitySkuData,
                            getActivityStoreCheck(),
                            -1,
                            getEditMode())
                    .show(getFragmentManager(), "detail");
        } catch (Exception ex) {
            LogMessage.logException(ex);
            ScreenUtils.showToast(getActivity(), R.string.unknown_error);
        }
    }

    /**
     * Applies the values returned from the detail dialog or bottom sheet. The row is updated and
     * saved, and then the order is brought in line with the entered amount.
     */
    @Override
    public void onPositiveClick(ActivitySkuMessenger messenger) {
        try {
            ShelfStateType stateType = null;
            // A null type id clears the shelf state, and presence becomes null with it.
            if (messenger.shelfStateTypeId != null) {
                stateType = SfaApp
                        .getInstance()
                        .getDao(ShelfStateType.class)
                        .load(messenger.shelfStateTypeId);
            }

            ActivitySkuData item = adapter.getById(messenger.id);
            item.updateActivitySku(messenger.price,
                    stateType,
                    messenger.faces,
                    messenger.stock_amount,
                    messenger.shelf_share,
                    messenger.shelf_share_fulfilled,
                    messenger.is_exposed,
                    messenger.is_in_menu,
                    messenger.shelf_position,
                    messenger.promo_price,
                    messenger.sales_volume,
                    messenger.comment
            );

            item.setIsPresent(stateType != null ? stateType.isPresent() : null);
            item.save();

            ActivityStoreCheck activityStoreCheck = getActivityStoreCheck();
            // The second argument is true only when the amount is above zero. That flag is passed
            // on to getOrderForSku and getOrderItem, so they receive the same value.
            Order order = item.getOrderForSku(
                    activityStoreCheck.getActivity(),
                    messenger.order_amount.moreThan(SfaDecimal.ZERO));
            if (order != null) {
                OrderItem orderItem = item.getOrderItem(
                        activityStoreCheck.getActivity(),
                        messenger.order_amount.moreThan(SfaDecimal.ZERO));

                // Three cases follow. With no order item and an amount of, say, 3, an item of 3 is
                // added and the row's cached item is reset so the next read finds it. With an
                // existing item, its amount is set to the new value, including 0. With no item and
                // 0, nothing changes.
                if (orderItem == null && messenger.order_amount.moreThan(SfaDecimal.ZERO)) {
                    order.addItem(item.skuId, messenger.order_amount, null, null);
                    item.resetOrderItem();
                } else if (orderItem != null) {
                    order.changeItem(orderItem.getId(), messenger.order_amount, null);
                }
            }
        } catch (Exception ex) {
            LogMessage.logException(ex);
            // Any failure in the row update or the order update is logged and shown as an error
            // dialog titled with the order string.
            InformationDialog.newInstance(getString(R.string.order), getString(R.string.unknown_error), null).show(getFragmentManager(), "info");
        }

        // Runs after success and failure alike, so the row shows whatever state was saved.
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds view references for one recycled row so bind does not search the view tree each time.
     * Phone and tablet layouts contain different views, so several fields can be null and are
     * checked before use.
     */
    private static class ViewHolder {
        ImageView present;
        TextView skuName;
        TextView category;
        TextView history;
        TextView params;
        TextView price;
        TextView shelfState;
        TextView shelfPosition;
        TextView lblStockAmount;
        TextView faces;
        TextView order;
        TextView lblOrderSkuUnit;
        View pnlOrder;
        TextView shelf_share;
        TextView shelf_share_fulfilled;
        TextView promo_price;
        TextView sales_volume;
        TextView comment;
        ImageView is_exposed;
        ImageView is_in_menu;
        ImageView btnQuestionnaire;
        ListIcon fulfiled;
        ImageView skuImage;
        TextView txt_is_exposed;
        TextView txt_is_in_menu;
        TextView txtQuestionnaire;
    }

    /**
     * Adapter over the loaded ActivitySkuDataCollection. Its click listeners are single fields
     * shared by all rows. Each finds its row through ListView.getPositionForView, changes the
     * ActivitySkuData, saves it and redraws the list.
     */
    public class ActivitySkuListAdapter
            extends BaseAdapter
            implements View.OnClickListener {
        private final LayoutInflater inflater;

        private ActivitySkuDataCollection items;
        private ActivityStoreCheck activityStoreCheck;
        private ActivitySkuDataJournalStateFormatter historyFormatter;

        public ActivitySkuListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            historyFormatter = new ActivitySkuDataJournalStateFormatter();
        }

        /**
         * Fills in the questionnaire from the provider for rows that do not have one yet, and
         * keeps rows whose activityQuestionnaireId is already set. It does nothing until items are
         * loaded and the provider has data.
         */
        public void refreshQuestionnaires() {
            if (this.items != null && _questionnairesProvider.hasData()) {
                for (ActivitySkuData activitySkuData : this.items) {
                    StoreCheckQuestionnaireInfoProvider.StoreCheckQuestionnaireInfo info =
                            _questionnairesProvider.get(activitySkuData.skuId);
                    if (info != null && info.activityQuestionnaire != null && activitySkuData.activityQuestionnaireId == null) {
                        activitySkuData.setActivityQuestionnaire(info.activityQuestionnaire);
                    }
                }
            }
        }


        /**
         * Called from setItems, so a newly loaded collection does not keep order items cached from
         * before.
         */
        public void resetCachedOrderItems() {
            if (items != null) {
                items.resetCachedOrderItems();
            }
        }

        @Override
        public int getCount() {
            // Reports 0 before the first load, so the list draws as empty instead of reading a
            // null collection.
            return items == null ? 0 : items.getSize();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across reloads or filtering.
            return position;
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Works in two phases. When a row view is first inflated, it wires listeners and hides
         * columns according to edit mode, read-only state and the store-check collect flags, which
         * are the same for every row. Each bind then fills in the row's values. It relies on
         * setItems having stored activityStoreCheck before any row is drawn.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_sku_list_item, parent, false);
                holder = new ViewHolder();
                holder.present = convertView.findViewById(R.id.present);
                holder.skuName = convertView.findViewById(R.id.sku_name);
                holder.category = convertView.findViewById(R.id.category);
                holder.history = convertView.findViewById(R.id.history);
                holder.params = convertView.findViewById(R.id.params);
                holder.price = convertView.findViewById(R.id.price);
                holder.shelfState = convertView.findViewById(R.id.state);
                holder.shelfPosition = convertView.findViewById(R.id.shelf_position);
                holder.lblStockAmount = convertView.findViewById(R.id.lblStockAmount);
                holder.faces = convertView.findViewById(R.id.faces);
                holder.order = convertView.findViewById(R.id.order);
                holder.lblOrderSkuUnit = convertView.findViewById(R.id.order_sku_unit);
                holder.pnlOrder = convertView.findViewById(R.id.order_panel);
                holder.is_exposed = convertView.findViewById(R.id.is_exposed);
                holder.is_in_menu = convertView.findViewById(R.id.is_in_menu);
                holder.promo_price = convertView.findViewById(R.id.promo_price);
                holder.sales_volume = convertView.findViewById(R.id.sales_volume);
                holder.comment = convertView.findViewById(R.id.comment);
                holder.btnQuestionnaire = convertView.findViewById(R.id.questionnaire);
                holder.txtQuestionnaire = convertView.findViewById(R.id.txtQuestionnaire);
                holder.fulfiled = convertView.findViewById(R.id.fulfilled);
                holder.skuImage = convertView.findViewById(R.id.sku_image);
                holder.txt_is_exposed = convertView.findViewById(R.id.txt_is_exposed);
                holder.txt_is_in_menu = convertView.findViewById(R.id.txt_is_in_menu);
                holder.shelf_share = convertView.findViewById((R.id.shelf_share));
                holder.shelf_share_fulfilled = convertView.findViewById((R.id.shelf_share_fulfilled));

                // The steppers exist only in layouts that have order_up, and are wired only in
                // editable mode. A missing activity or a read-only realization hides the order,
                // faces, stock and shelf-position steppers together with their labels instead of
                // wiring them.
                if (convertView.findViewById(R.id.order_up) != null && getEditMode().isEditable()) {
                    if (activityStoreCheck.getActivity() == null || activityStoreCheck.getActivity().isReadOnlyRealization()) {
                        convertView.findViewById(R.id.order_up).setVisibility(View.GONE);
                        convertView.findViewById(R.id.order_down).setVisibility(View.GONE);
                        convertView.findViewById(R.id.faces_up).setVisibility(View.GONE);
                        convertView.findViewById(R.id.faces_down).setVisibility(View.GONE);
                        convertView.findViewById(R.id.viewStockAmountDown).setVisibility(View.GONE);
                        convertView.findViewById(R.id.viewStockAmountUp).setVisibility(View.GONE);
                        convertView.findViewById(R.id.shelf_position_up).setVisibility(View.GONE);
                        convertView.findViewById(R.id.shelf_position_down).setVisibility(View.GONE);

                        convertView.findViewById(R.id.order_up_label).setVisibility(View.GONE);
                        convertView.findViewById(R.id.order_down_label).setVisibility(View.GONE);
                        convertView.findViewById(R.id.faces_up_label).setVisibility(View.GONE);
                        convertView.findViewById(R.id.faces_down_label).setVisibility(View.GONE);
                        convertView.findViewById(R.id.imgStockAmountDown).setVisibility(View.GONE);
                        convertView.findViewById(R.id.imgStockAmountUp).setVisibility(View.GONE);
                        convertView.findViewById(R.id.shelf_position_up_label).setVisibility(View.GONE);
                        convertView.findViewById(R.id.shelf_position_down_label).setVisibility(View.GONE);

                    } else {
                        convertView.findViewById(R.id.order_up).setOnClickListener(mOrderUpClickListener);
                        convertView.findViewById(R.id.order_down).setOnClickListener(mOrderDownClickListener);
                        convertView.findViewById(R.id.faces_up).setOnClickListener(mFacesUpClickListener);
                        convertView.findViewById(R.id.faces_down).setOnClickListener(mFacesDownClickListener);
                        convertView.findViewById(R.id.viewStockAmountDown).setOnClickListener(stockAmountDownClickListener);
                        convertView.findViewById(R.id.viewStockAmountUp).setOnClickListener(stockAmountUpClickListener);
                        convertView.findViewById(R.id.shelf_position_up).setOnClickListener(mShelfPositionUpClickListener);
                        convertView.findViewById(R.id.shelf_position_down).setOnClickListener(mShelfPositionDownClickListener);
                        convertView.findViewById(R.id.state).setOnClickListener(mShelfStateClickListener);
                    }
                }

                // The product area opens the detail whenever the activity exists, even in
                // read-only mode. The edit mode is passed on to the detail.
                if (activityStoreCheck.getActivity() != null) {
                    convertView
                            .findViewById(R.id.product_touch)
                            .setOnClickListener(mEditClickListener);
                }

                // The presence, exposed and in-menu toggles respond only in editable mode.
                // Otherwise the presence touch area is removed entirely.
                if (activityStoreCheck.getActivity() != null && getEditMode().isEditable()) {
                    convertView
                            .findViewById(R.id.present_touch)
                            .setOnClickListener(mPresentClickListener);
                    convertView
                            .findViewById(R.id.is_exposed)
                            .setOnClickListener(mIsExposedClickListener);
                    convertView
                            .findViewById(R.id.is_in_menu)
                            .setOnClickListener(mIsInMenuClickListener);
                } else {
                    convertView
                            .findViewById(R.id.present_touch)
                            .setVisibility(View.GONE);
                }

                // Each collect flag that is off hides its panel and separator, matching the tablet
                // header built in setListHeader.
                StoreCheck storeCheck = getStoreCheck();
                if (!storeCheck.getCollectPresence()) {
                    convertView.findViewById(R.id.present).setVisibility(View.GONE);
                    convertView.findViewById(R.id.present_touch).setVisibility(View.GONE);
                    convertView.findViewById(R.id.state).setVisibility(View.GONE);
                    convertView.findViewById(R.id.state_separator).setVisibility(View.GONE);
                }

                if (!storeCheck.getCollectFaces()) {
                    convertView.findViewById(R.id.faces_panel).setVisibility(View.GONE);
                    convertView.findViewById(R.id.faces_separator).setVisibility(View.GONE);
                }

                // A collected price opens the detail only when editable, and an uncollected price
                // is hidden. Promo price, sales volume and comment below follow the same pattern.
                if (storeCheck.getCollectPriceCheck()) {
                    if (getEditMode().isEditable())
                        convertView.findViewById(R.id.price).setOnClickListener(mEditClickListener);
                } else {
                    convertView.findViewById(R.id.price).setVisibility(View.GONE);
                    convertView.findViewById(R.id.price_separator).setVisibility(View.GONE);
                }

                if (!storeCheck.getCollectIsExposed()) {
                    convertView.findViewById(R.id.is_exposed_panel).setVisibility(View.GONE);
                    convertView.findViewById(R.id.is_exposed_separator).setVisibility(View.GONE);
                }

                if (!storeCheck.getCollectIsInMenu()) {
                    convertView.findViewById(R.id.is_in_menu_panel).setVisibility(View.GONE);
                    convertView.findViewById(R.id.is_in_menu_separator).setVisibility(View.GONE);
                }

                if (!storeCheck.getCollectStockAmount()) {
                    convertView.findViewById(R.id.pnlStockAmount).setVisibility(View.GONE);
                    convertView.findViewById(R.id.viewStockAmountSeparator).setVisibility(View.GONE);
                }

                if (!storeCheck.getCollectShelfPosition()) {
                    convertView.findViewById(R.id.shelf_position_panel).setVisibility(View.GONE);
                }

                if (storeCheck.getCollectPricePromoCheck()) {
                    if (getEditMode().isEditable())
                        convertView.findViewById(R.id.promo_price).setOnClickListener(mEditClickListener);
                } else {
                    convertView.findViewById(R.id.promo_price).setVisibility(View.GONE);
                    convertView.findViewById(R.id.promo_price_separator).setVisibility(View.GONE);
                }

                if (storeCheck.getCollectSalesVolume()) {
                    if (getEditMode().isEditable())
                        convertView.findViewById(R.id.sales_volume).setOnClickListener(mEditClickListener);
                } else {
                    convertView.findViewById(R.id.sales_volume).setVisibility(View.GONE);
                    convertView.findViewById(R.id.sales_volume_separator).setVisibility(View.GONE);
                }

                if (storeCheck.getCollectComment()) {
                    if (getEditMode().isEditable())
                        convertView.findViewById(R.id.comment).setOnClickListener(mEditClickListener);
                } else {
                    convertView.findViewById(R.id.comment).setVisibility(View.GONE);
                }

                // Rows follow the same _canOrder decision as the header.
                if (!_canOrder) {
                    holder.pnlOrder.setVisibility(View.GONE);
                    convertView.findViewById(R.id.order_separator).setVisibility(View.GONE);
                }

                convertView.setTag(holder);
            } else {
                // A recycled view keeps the listeners and visibility set when it was inflated.
                // Only the values bound below change per row.
                holder = (ViewHolder) convertView.getTag();
            }

            ActivitySkuData activitySkuData = items.get(position);

            // Alternates the background by parity, so positions 0, 2, 4 are even and 1, 3 are odd.
            convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

            // Status colour: null means nothing checked yet, shown red if the SKU is mandatory and
            // blue if not. true shows green. false, meaning partly checked, shows orange.
            if (activitySkuData.isCheckedCompletely() == null) {
                holder.fulfiled.setColor(
                        activitySkuData.isMandatory() ?
                                R.color.red01 : R.color.blue01);
            } else {
                if (activitySkuData.isCheckedCompletely()) {
                    holder.fulfiled.setColor(R.color.green02);
                } else {
                    holder.fulfiled.setColor(R.color.orange01);
                }
            }

            // The questionnaire indicator appears only when the store check has a questionnaire
            // and the provider has loaded. Without provider info it shows as not filled, in red or
            // blue by the mandatory flag. A one-time questionnaire already answered in an earlier
            // activity is hidden and not clickable. A completed one shows green as filled.
            if (activitySkuData.getActivityStoreCheck().getQuestionnaire() != null &&
                    _questionnairesProvider.hasData()) {
                StoreCheckQuestionnaireInfoProvider.StoreCheckQuestionnaireInfo info =
                        _questionnairesProvider.get(activitySkuData.skuId);
                if (info == null) {
                    if (activitySkuData.getActivityStoreCheck().getQuestionnaire().isMandatory()) {
                        holder.btnQuestionnaire.setImageResource(R.drawable.speech_balloon_question_128_red);
                        if (holder.txtQuestionnaire != null) {
                            holder.txtQuestionnaire.setTextColor(getContext().getColor(R.color.red01));
                        }
                    } else {
                        holder.btnQuestionnaire.setImageResource(R.drawable.speech_balloon_question_128_blue);
                        if (holder.txtQuestionnaire != null) {
                            holder.txtQuestionnaire.setTextColor(getContext().getColor(R.color.blue01));
                        }
                    }
                    holder.btnQuestionnaire.setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.questionnaire_wrap)
                            .setOnClickListener(mQuestionnaireClickListener);
                    if (holder.txtQuestionnaire != null) {
                        holder.txtQuestionnaire.setText(R.string.questionnaire_not_filled);
                    }
                } else {
                    if (activitySkuData.getActivityStoreCheck().getQuestionnaire().isOneTime() &&
                            info.previousActivityQuestionnaireId != null) {
                        holder.btnQuestionnaire.setVisibility(View.INVISIBLE);
                        convertView.findViewById(R.id.questionnaire_wrap)
                                .setOnClickListener(null);
                    } else {
                        holder.btnQuestionnaire.setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.questionnaire_wrap)
                                .setOnClickListener(mQuestionnaireClickListener);
                        if (info.activityQuestionnaire != null &&
                                info.activityQuestionnaire.getCompletionState().
                                        equals(ActivityQuestionnaireCompletionState.COMPLETED)) {
                            holder.btnQuestionnaire.setImageResource(R.drawable.speech_balloon_question_128_green);
                            if (holder.txtQuestionnaire != null) {
                                holder.txtQuestionnaire.setTextColor(getContext().getColor(R.color.green02));
                                holder.txtQuestionnaire.setText(R.string.questionnaire_filled);
                            }
                        } else {
                            if (activitySkuData.getActivityStoreCheck().getQuestionnaire().isMandatory()) {
                                holder.btnQuestionnaire.setImageResource(R.drawable.speech_balloon_question_128_red);
                                if (holder.txtQuestionnaire != null) {
                                    holder.txtQuestionnaire.setTextColor(getContext().getColor(R.color.red01));
                                }
                            } else {
                                holder.btnQuestionnaire.setImageResource(R.drawable.speech_balloon_question_128_blue);
                                if (holder.txtQuestionnaire != null) {
                                    holder.txtQuestionnaire.setTextColor(getContext().getColor(R.color.blue01));
                                }
                            }
                            if (holder.txtQuestionnaire != null) {
                                holder.txtQuestionnaire.setText(R.string.questionnaire_not_filled);
                            }
                        }
                    }
                }
            } else {
                // The view is INVISIBLE rather than GONE, so the row keeps its spacing when no
                // questionnaire applies.
                holder.btnQuestionnaire.setVisibility(View.INVISIBLE);
                if (holder.txtQuestionnaire != null) {
                    holder.txtQuestionnaire.setVisibility(View.GONE);
                }
                convertView.findViewById(R.id.questionnaire_wrap)
                        .setOnClickListener(null);
            }

            // SKUs the customer can order show a plain name. Others show an italic name and lose
            // the order steppers. Stepper visibility is set on every bind because a recycled view
            // still carries the previous row's state.
            if (activitySkuData.canOrder(activityStoreCheck.getActivity().getCustomer())) {
                holder.skuName.setText(activitySkuData.skuName);
                if (_canOrder) {
                    if (activityStoreCheck.getActivity() == null || activityStoreCheck.getActivity().isReadOnlyRealization()) {
                        convertView.findViewById(R.id.order_up).setVisibility(View.GONE);
                        convertView.findViewById(R.id.order_down).setVisibility(View.GONE);
                        convertView.findViewById(R.id.order_up_label).setVisibility(View.GONE);
                        convertView.findViewById(R.id.order_down_label).setVisibility(View.GONE);
                    } else {
                        convertView.findViewById(R.id.order_up).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.order_down).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.order_up_label).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.order_down_label).setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.skuName.setText(Html.fromHtml("<i>" + activitySkuData.skuName + "</i>"));
                if (_canOrder) {
                    convertView.findViewById(R.id.order_up).setVisibility(View.GONE);
                    convertView.findViewById(R.id.order_down).setVisibility(View.GONE);
                    convertView.findViewById(R.id.order_up_label).setVisibility(View.GONE);
                    convertView.findViewById(R.id.order_down_label).setVisibility(View.GONE);
                }
            }

            // The name colour comes from the activity's per-catalog map. A missing or empty entry
            // gives black, and an unparseable string also falls back to black with a log line.
            int skuColor = Color.BLACK;
            if(activityStoreCheck.getActivity().getSkuColorsByCatalog().containsKey(activitySkuData.skuId)
                    && !activityStoreCheck.getActivity().getSkuColorsByCatalog().get(activitySkuData.skuId).isEmpty()){
                String skuColorString = activityStoreCheck.getActivity().getSkuColorsByCatalog().get(activitySkuData.skuId);
                try {
                    skuColor = Color.parseColor(skuColorString);
                }catch(Exception e){
                    skuColor = Color.BLACK;
                    Log.e("Color parser", "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment can't parse color: " + skuColorString);
                }

            }
            // The parameter text is the SKU code unless the catalog defines a non-empty custom
            // number for this SKU.
            String skuParams = activitySkuData.skuCode;

            if(activityStoreCheck.getActivity().getSkuCustomNumberByCatalog().containsKey(activitySkuData.skuId)
                    && !activityStoreCheck.getActivity().getSkuCustomNumberByCatalog().get(activitySkuData.skuId).isEmpty()){
                skuParams = activityStoreCheck.getActivity().getSkuCustomNumberByCatalog().get(activitySkuData.skuId);
            }
            holder.skuName.setTextColor(skuColor);
            // The journal-state formatter returns HTML, which is rendered into styled text for the
            // history line.
            holder.history.setText(new SpannableString(Html.fromHtml(historyFormatter.format(getActivity(), activitySkuData))));

            holder.category.setText(activitySkuData.skuCategoryHierarchyName);
            holder.params.setText(skuParams);

            // Marks a mandatory row that is not fully checked. On phones an empty field then turns
            // red instead of gray, and a filled field is green either way. For example, mandatory,
            // partly checked and faces null gives red. The same row not mandatory gives gray.
            boolean noData = activitySkuData.isMandatory() &&
                    (activitySkuData.isCheckedCompletely() == null ||
                            !activitySkuData.isCheckedCompletely());

            // Phones show labelled text coloured by whether a value is present. Tablets show bare
            // values in columns. The tablet path hides a missing or empty comment.
            if (PhoneUtils.isPhone(getActivity())) {
                holder.comment.setTextColor(getContext()
                        .getColor(activitySkuData.comment != null && !activitySkuData.comment.isEmpty() ?
                                R.color.green02 :
                                (noData ? R.color.red01 : R.color.gray01)));
                holder.comment.setText(getContext().getString(R.string.comment_label) + " " +
                        activitySkuData.comment);
            } else {
                holder.comment.setVisibility(activitySkuData.comment == null || activitySkuData.comment.isEmpty() ? View.GONE : View.VISIBLE);
                holder.comment.setText(activitySkuData.comment);
            }


            if (holder.price != null) {
                // On phones the cell is labelled and coloured, and it is hidden when the store
                // check does not collect prices. Tablets show the bare formatted value in the
                // column.
                if (PhoneUtils.isPhone(getActivity())) {
                    holder.price.setVisibility(getStoreCheck().getCollectPriceCheck() ? View.VISIBLE : View.GONE);
                    holder.price.setTextColor(getContext()
                            .getColor(activitySkuData.priceCheck != null ?
                                    R.color.green02 :
                                    (noData ? R.color.red01 : R.color.gray01)));
                    holder.price.setText(getContext().getString(R.string.price) + ": " +
                            TextUtils.formatPrice(activitySkuData.priceCheck));
                } else {
                    holder.price.setText(TextUtils.formatPrice(activitySkuData.priceCheck));
                }
            } else {
                if (holder.price != null) holder.price.setText("");
            }

            if (holder.promo_price != null) {
                if (PhoneUtils.isPhone(getActivity())) {
                    holder.promo_price.setVisibility(getStoreCheck().getCollectPricePromoCheck() ? View.VISIBLE : View.GONE);
                    holder.promo_price.setTextColor(getContext()
                            .getColor(activitySkuData.pricePromoCheck != null ?
                                    R.color.green02 :
                                    (noData ? R.color.red01 : R.color.gray01)));
                    holder.promo_price.setText(getContext()
                            .getString(R.string.promo_price_label) +
                            TextUtils.formatPrice(activitySkuData.pricePromoCheck));
                } else {
                    holder.promo_price.setText(TextUtils.formatPrice(activitySkuData.pricePromoCheck));
                }
            } else {
                if (holder.promo_price != null) holder.promo_price.setText("");
            }

            if (holder.sales_volume != null) {
                if (PhoneUtils.isPhone(getActivity())) {
                    holder.sales_volume.setVisibility(getStoreCheck().getCollectSalesVolume() ? View.VISIBLE : View.GONE);
                    holder.sales_volume.setTextColor(getContext()
                            .getColor(activitySkuData.salesVolume != null ?
                                    R.color.green02 :
                                    (noData ? R.color.red01 : R.color.gray01)));
                    holder.sales_volume.setText(getContext()
                            .getString(R.string.sales_volume) + ": " +
                            TextUtils.formatPrice(activitySkuData.salesVolume));
                } else {
                    holder.sales_volume.setText(TextUtils.formatPrice(activitySkuData.salesVolume));
                }
            }

            // Shelf share is bound only on phones. Its visibility follows getCollectShelfShare,
            // which is not one of the flags checked at inflate time.
            if (holder.shelf_share != null) {
                if (PhoneUtils.isPhone(getActivity())) {
                    holder.shelf_share.setVisibility(getStoreCheck().getCollectShelfShare() ? View.VISIBLE : View.GONE);
                    holder.shelf_share.setTextColor(getContext()
                            .getColor(activitySkuData.shelfShare != null ?
                                    R.color.green02 :
                                    (noData ? R.color.red01 : R.color.gray01)));
                    holder.shelf_share.setText(getContext()
                            .getString(R.string.shelf_share_label) + " " +
                            TextUtils.formatInteger(activitySkuData.shelfShare));
                }
            }


            if ((holder.shelf_share_fulfilled != null) && PhoneUtils.isPhone(getActivity())) {
                holder.shelf_share_fulfilled.setVisibility(getStoreCheck().getCollectIsShelfShareFulfilled() ? View.VISIBLE : View.GONE);
                holder.shelf_share_fulfilled.setTextColor(getContext()
                        .getColor(activitySkuData.isShelfShareFulfilled != null ?
                                R.color.green02 :
                                (noData ? R.color.red01 : R.color.gray01)));


                // A null fulfilled flag shows a blank after the label. Otherwise the localized yes
                // or no string is shown.
                holder.shelf_share_fulfilled.setText(getContext()
                        .getString(R.string.shelf_share_fulfilled_label) +
                        " " +
                        (activitySkuData.isShelfShareFulfilled == null ?
                                " " :
                                getString(activitySkuData
                                        .isShelfShareFulfilled ?
                                        R.string.yes :
                                        R.string.no)));
            }

            Sku sku = getDao(Sku.class).load(activitySkuData.skuId);
            // The tinted box placeholder is set first so a recycled row never keeps the previous
            // SKU's photo. It is replaced only when the primary photo's blob loads and its file
            // decodes, sampled for a 196 by 196 target.
            Drawable defaultDrawable = SfaApp.getInstance().getDrawable(R.drawable.ic_box_closed_with_padding);
            defaultDrawable.setTint(convertView.getResources().getColor(R.color.silver));
            holder.skuImage.setImageDrawable(defaultDrawable);
            if(sku.getPrimaryPhotoUid() != null){
                Blob blob = SfaApp.getInstance().getDao(Blob.class).load(sku.getPrimaryPhotoUid());
                Bitmap picture = blob == null ? null : BitmapUtils.decodeSampledBitmapFromFile(blob.getUniqueName(), 196, 196);
                if(picture != null){
                    holder.skuImage.setImageBitmap(picture);
                }
            }
            // Unset presence is gray. Otherwise the shelf state type's own colour string is used.
            // If loading the type or parsing its colour throws, for example when no state id is
            // stored, the colour falls back to green for present and red for absent.
            if (activitySkuData.isPresent == null) {
                holder.present.setColorFilter(
                        ContextCompat.getColor(
                                getContext(), R.color.gray03)
                );
            } else {
                try {
                    ShelfStateType stateType = 
                            SfaApp.getInstance()
                                    .getDao(ShelfStateType.class)
                                    .load(activitySkuData.shelfStateId);
                    holder.present.setColorFilter(Color.parseColor(stateType.getColor()));
                } catch (Exception ignored) {
                    if (activitySkuData.isPresent) {
                        holder.present.setColorFilter(
                                ContextCompat.getColor(
                                        getContext(), R.color.green03)
                        );
                    } else {
                        holder.present.setColorFilter(
                                ContextCompat.getColor(
                                        getContext(), R.color.red01)
                        );
                    }
                }
            }
            // The three states map to three images: null unchecked, true checked, false crossed.
            // In-menu below uses the same mapping.
            if (activitySkuData.isExposed == null) {
                holder.is_exposed.setImageResource(R.drawable.green_unchecked_checkbox);
            } else if (activitySkuData.isExposed) {
                holder.is_exposed.setImageResource(R.drawable.green_checked_checkbox);
            } else {
                holder.is_exposed.setImageResource(R.drawable.red_crossed_checkbox);
            }

            if (activitySkuData.isInMenu == null) {
                holder.is_in_menu.setImageResource(R.drawable.green_unchecked_checkbox);
            } else if (activitySkuData.isInMenu) {
                holder.is_in_menu.setImageResource(R.drawable.green_checked_checkbox);
            } else {
                holder.is_in_menu.setImageResource(R.drawable.red_crossed_checkbox);
            }


            if ((holder.txt_is_exposed != null) && PhoneUtils.isPhone(getActivity())) {
                holder.txt_is_exposed.setVisibility(getStoreCheck().getCollectIsExposed() ? View.VISIBLE : View.GONE);
                holder.txt_is_exposed.setTextColor(getContext()
                        .getColor(activitySkuData.isExposed != null ?
                                R.color.green02 :
                            (noData ? R.color.red01 : R.color.gray01)));


                // The phone text gives the label followed by yes or no, or a blank while unset,
                // coloured like the other phone fields.
                holder.txt_is_exposed.setText(getContext().getString(R.string.is_exposed_label) +
                        (activitySkuData.isExposed == null ?
                                " " :
                                getString(activitySkuData.isExposed ?
                                        R.string.yes :
                                        R.string.no)));
            }

            if ((holder.txt_is_in_menu != null) && PhoneUtils.isPhone(getActivity())) {
                holder.txt_is_in_menu.setVisibility(getStoreCheck().getCollectIsInMenu() ? View.VISIBLE : View.GONE);
                holder.txt_is_in_menu.setTextColor(getContext()
                        .getColor(activitySkuData.isInMenu != null ?
                                R.color.green02 :
                                (noData ? R.color.red01 : R.color.gray01)));

                holder.txt_is_in_menu.setText(getContext().getString(R.string.is_in_menu_label) +
                        (activitySkuData.isInMenu == null ?
                                " " :
                                getString(activitySkuData.isInMenu ?
                                        R.string.yes : R.string.no)));
            }
            // These cells are bound only when the layout has a state cell. The order item is read
            // with false as its second argument. A missing item shows "0" with the SKU's basic
            // unit, and a lookup that throws shows "Err" in both order fields.
            if (holder.shelfState != null) {
                holder.shelfState.setText(activitySkuData.shelfStateId != null ?
                        activitySkuData.shelfStateCode :
                        "");
                try {
                    OrderItem orderItem = activitySkuData.getOrderItem(activityStoreCheck.getActivity(), false);
                    holder.order.setText(orderItem != null ? TextUtils.formatDecimal(orderItem.getAmount()) : "0");
                    holder.lblOrderSkuUnit.setText(orderItem != null ? orderItem.getUnit().getName() : activitySkuData.skuBasicUnitName);
                } catch (Exception ex) {
                    LogMessage.logException(ex);
                    holder.order.setText("Err");
                    holder.lblOrderSkuUnit.setText("Err");
                }
            }

            if (holder.faces != null) {
                if (PhoneUtils.isPhone(getActivity())) {
                    holder.faces.setVisibility(getStoreCheck().getCollectFaces() ? View.VISIBLE : View.GONE);
                    holder.faces.setTextColor(getContext()
                            .getColor(activitySkuData.faces != null ?
                                    R.color.green02 :
                                    (noData ? R.color.red01 : R.color.gray01)));
                    holder.faces.setText(getContext().getString(R.string.faces) + ": " +
                            TextUtils.formatInteger(activitySkuData.faces));
                } else {
                    // Tablets show "-" for an unset value instead of an empty cell. Stock amount
                    // and shelf position below do the same.
                    holder.faces.setText(TextUtils.formatInteger(activitySkuData.faces, "-"));
                }
            }
            if (holder.lblStockAmount != null) {
                if (PhoneUtils.isPhone(getActivity())) {
                    holder.lblStockAmount.setVisibility(getStoreCheck().getCollectStockAmount() ? View.VISIBLE : View.GONE);
                    holder.lblStockAmount.setTextColor(getContext()
                            .getColor(activitySkuData.stockAmount != null ?
                                    R.color.green02 :
                                    (noData ? R.color.red01 : R.color.gray01)));
                    holder.lblStockAmount.setText(getContext()
                            .getString(R.string.stock_amount_label_short) + ": " +
                            TextUtils.formatInteger(activitySkuData.stockAmount));
                } else {
                    holder.lblStockAmount.setText(TextUtils.formatInteger(activitySkuData.stockAmount, "-"));
                }
            }

            if (holder.shelfPosition != null) {
                if (PhoneUtils.isPhone(getActivity())) {
                    holder.shelfPosition.setVisibility(getStoreCheck().getCollectShelfPosition() ?
                            View.VISIBLE :
                            View.GONE);
                    holder.shelfPosition.setTextColor(getContext()
                            .getColor(activitySkuData.shelfPosition != null ?
                                    R.color.green02 :
                                    (noData ? R.color.red01 : R.color.gray01)));
                    holder.shelfPosition.setText(getContext()
                            .getString(R.string.shelf_position_label) +
                            TextUtils.formatInteger(activitySkuData.shelfPosition));
                } else {
                    holder.shelfPosition.setText(TextUtils.formatInteger(activitySkuData.shelfPosition, "-"));
                }
            }

            // Stores the row position on the name view.
            holder.skuName.setTag(position);

            return convertView;
        }

        /**
         * Linear search by SKU id, not by row id, returning the first match. -1 means the SKU is
         * not in the loaded, possibly filtered, list.
         */
        public int getPositionOf(UUID skuId) {
            int position = 0;
            for (ActivitySkuData activitySkuData : items) {
                if (activitySkuData.skuId.equals(skuId)) {
                    return position;
                }
                position++;
            }
            return -1;
        }

        /**
         * Decreases the order amount by one. It does nothing when the row has no order item, and
         * it does not go below zero. When the amount reaches zero, for example going from 1 to 0,
         * the cached order item is reset so the row reads the order again on the next bind.
         */
        private View.OnClickListener mOrderDownClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ListView listView = ActivitySkuListFragment.this.getListView();
                int itemPosition = listView.getPositionForView(v);
                if (itemPosition != AdapterView.INVALID_POSITION) {
                    ActivitySkuData item = (ActivitySkuData) getItem(itemPosition - itemfix);

                    try {
                        // Returns before any order lookup. Because of this early return the redraw
                        // below is skipped, which is harmless since nothing changed.
                        if (item.getOrderItem(activityStoreCheck.getActivity(), false) == null) {
                            return;
                        }
                        Order order = item.getOrderForSku(activityStoreCheck.getActivity(), true);
                        if (order != null) {
                            OrderItem orderItem = item.getOrderItem(activityStoreCheck.getActivity(), false);
                            if (orderItem != null && orderItem.getAmount().moreThan(SfaDecimal.ZERO)) {
                                order.changeItem(orderItem.getId(), orderItem.getAmount().subtract(1), null);
                                if (orderItem.getAmount().equals(SfaDecimal.ZERO)) {
                                    item.resetOrderItem();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        LogMessage.logException(ex);
                        InformationDialog.newInstance(getString(R.string.order), getString(R.string.unknown_error), null).show(getFragmentManager(), "info");
                    }
                    ActivitySkuListAdapter.this.notifyDataSetChanged();
                }
            }
        };

        /**
         * Increases the order amount by one, creating the item at 1 on the first tap. A failure is
         * reported in an error dialog and the list is redrawn in every case.
         */
        private View.OnClickListener mOrderUpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ListView listView = ActivitySkuListFragment.this.getListView();
                int itemPosition = listView.getPositionForView(v);
                if (itemPosition != AdapterView.INVALID_POSITION) {
                    ActivitySkuData item = (ActivitySkuData) getItem(itemPosition - itemfix);
                    try {
                        Order order = item.getOrderForSku(activityStoreCheck.getActivity(), true);
                        if (order != null) {
                            OrderItem orderItem = item.getOrderItem(activityStoreCheck.getActivity(), true);

                            if (orderItem == null) {
                                Sku sku = item.getSkuForOrder();

                                // Before the first unit is added, the SKU must have a package
                                // definition for its basic unit with a basic-unit count. Otherwise
                                // a toast names the unit and the SKU, and nothing is added.
                                if (SfaCommonUtils.getPackageFor(
                                        sku.getId(),
                                        sku.getBasicUnit().getId()).getBasicUnitCount() == null) {
                                    ScreenUtils.showToast(
                                            getContext(),
                                            getString(
                                                    R.string.sku_package_unit_definition_error,
                                                    sku.getBasicUnit().getName(),
                                                    sku.getName()));
                                    return;
                                }

                                // With the stock-limit setting on, the first unit needs stock
                                // above zero.
                                if (Setting.useSkuStockCountAsMaxOrderItemCount() &&
                                        !item.getSkuForOrder().getOnStockCount(null).moreThan(SfaDecimal.ZERO)) {
                                    ScreenUtils.showToast(SfaApp.getContext(), R.string.cannot_insert_more_than_stock_count);
                                } else {
                                    order.addItem(item.getSkuForOrder().getId(), SfaDecimal.ONE, null, null);
                                    item.resetOrderItem();
                                }
                            } else {
                                // Later taps need stock of at least the current amount plus one.
                                // For example, stock 3 with amount 3 needs 4 and is refused with a
                                // toast, while amount 2 goes up to 3.
                                if (Setting.useSkuStockCountAsMaxOrderItemCount() &&
                                        !item.getSkuForOrder().getOnStockCount(null).moreOrEqualThan(orderItem.getAmount().add(SfaDecimal.ONE))) {
                                    ScreenUtils.showToast(SfaApp.getContext(), R.string.cannot_insert_more_than_stock_count);
                                } else {
                                    order.changeItem(orderItem.getId(), orderItem.getAmount().add(SfaDecimal.ONE), null);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        LogMessage.logException(ex);
                        InformationDialog.newInstance(getString(R.string.order), getString(R.string.unknown_error), null).show(getFragmentManager(), "info");
                    }
                    ActivitySkuListAdapter.this.notifyDataSetChanged();
                }
            }
        };


        private View.OnClickListener mFacesDownClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ListView listView = ActivitySkuListFragment.this.getListView();
                int itemPosition = listView.getPositionForView(v);
                if (itemPosition != AdapterView.INVALID_POSITION) {
                    ActivitySkuData item = (ActivitySkuData) getItem(itemPosition - itemfix);
                    // The delta is applied inside ActivitySkuData.changeFacesValueOf, and the
                    // result is saved straight away.
                    item.changeFacesValueOf(-1);
                    item.save();
                    ActivitySkuListAdapter.this.notifyDataSetChanged();
                }
            }
        };

        private View.OnClickListener mFacesUpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ListView listView = ActivitySkuListFragment.this.getListView();
                int itemPosition = listView.getPositionForView(v);
                if (itemPosition != AdapterView.INVALID_POSITION) {
                    ActivitySkuData item = (ActivitySkuData) getItem(itemPosition - itemfix);
                    item.changeFacesValueOf(1);
                    item.save();
                    ActivitySkuListAdapter.this.notifyDataSetChanged();
                }
            }
        };

        private View.OnClickListener stockAmountUpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ListView listView = ActivitySkuListFragment.this.getListView();
                int itemPosition = listView.getPositionForView(v);
                if (itemPosition != AdapterView.INVALID_POSITION) {
                    ActivitySkuData item = (ActivitySkuData) getItem(itemPosition - itemfix);
                    // Starts an unset stock amount at 1, and otherwise adds one.
                    if (item.stockAmount == null) {
                        item.setStockAmount(1);
                    } else {
                        item.setStockAmount(item.stockAmount + 1);
                    }
                    item.save();
                    ActivitySkuListAdapter.this.notifyDataSetChanged();
                }
            }
        };


        private View.OnClickListener stockAmountDownClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ListView listView = ActivitySkuListFragment.this.getListView();
                int itemPosition = listView.getPositionForView(v);
                if (itemPosition != AdapterView.INVALID_POSITION) {
                    ActivitySkuData item = (ActivitySkuData) getItem(itemPosition - itemfix);
                    // Decreasing from 0 gives -1, which is then cleared to null, so going below
                    // zero resets the value to unset. An unset value stays unset but is still
                    // saved.
                    if (item.stockAmount != null) {
                        item.setStockAmount(item.stockAmount - 1);
                        if (item.stockAmount < 0) {
                            item.setStockAmount(null);
                        }
                    }
                    item.save();
                    ActivitySkuListAdapter.this.notifyDataSetChanged();
                }
            }
        };

        private View.OnClickListener mShelfPositionDownClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ListView listView = ActivitySkuListFragment.this.getListView();
                int itemPosition = listView.getPositionForView(v);
                if (itemPosition != AdapterView.INVALID_POSITION) {
                    ActivitySkuData item = (ActivitySkuData) getItem(itemPosition - itemfix);
                    if (item.shelfPosition != null) {
                        // Same rule as stock: 0 minus one goes to null instead of -1.
                        item.setShelfPosition(item.shelfPosition - 1);
                        if (item.shelfPosition < 0) {
                            item.setShelfPosition(null);
                        }
                    }
                    item.save();
                    ActivitySkuListAdapter.this.notifyDataSetChanged();
                }
            }
        };

        private View.OnClickListener mShelfPositionUpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ListView listView = ActivitySkuListFragment.this.getListView();
                int itemPosition = listView.getPositionForView(v);
                if (itemPosition != AdapterView.INVALID_POSITION) {
                    ActivitySkuData item = (ActivitySkuData) getItem(itemPosition - itemfix);

                    // Starts at 1 and rises one step per tap while below 8, so 8 is the highest
                    // position. A tap at 8 saves nothing and does not redraw.
                    if (item.shelfPosition == null || item.shelfPosition < 8) {
                        if (item.shelfPosition == null) {
                            item.setShelfPosition(1);
                        } else {
                            item.setShelfPosition(item.shelfPosition + 1);
                        }

                        item.save();
                        ActivitySkuListAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        };

        private View.OnClickListener mShelfStateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListView listView = ActivitySkuListFragment.this.getListView();
                int itemPosition = listView.getPositionForView(v);
                if (itemPosition != AdapterView.INVALID_POSITION) {
                    // start a dialog to switch States
                    ActivitySkuData item = (ActivitySkuData) getItem(itemPosition - itemfix);
                    // Opens the shelf-state chooser for this row's id with this fragment as
                    // target. The dialog saves the choice and redraws through the adapter.
                    getTypeSelectionDialog(
                            ActivitySkuListFragment.this,
                            item.id
                    ).show(getFragmentManager(), "SingleOptionDialog");
                }
            }
        };


        private View.OnClickListener mPresentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard ignores further taps while a presence change is waiting for its
                // shelf-state dialog. SingleSelectDialog clears it in onClick and onDismiss, and
                // it is cleared at once below when no dialog is needed.
                if (_switchingPresence) return;
                _switchingPresence = true;
                ListView listView = ActivitySkuListFragment.this.getListView();
                int itemPosition = listView.getPositionForView(v);
                if (itemPosition != AdapterView.INVALID_POSITION) {
                    ActivitySkuData item = (ActivitySkuData) getItem(itemPosition - itemfix);
                    // switchPresent changes presence inside ActivitySkuData. The result is saved
                    // and drawn before the state dialog is considered.
                    item.switchPresent();
                    item.save();

                    ActivitySkuListAdapter.this.notifyDataSetChanged();

                    // a newly set presence without a shelf state asks for the state
                    if (item.isPresent != null && item.shelfStateId == null) {
                        getTypeSelectionDialog(
                                ActivitySkuListFragment.this,
                                item.id
                        ).show(getFragmentManager(), "SingleOptionDialog");
                    } else {
                        _switchingPresence = false;
                    }
                }
            }
        };

        private View.OnClickListener mIsExposedClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListView listView = ActivitySkuListFragment.this.getListView();
                int itemPosition = listView.getPositionForView(v);
                if (itemPosition != AdapterView.INVALID_POSITION) {

                    ActivitySkuData item = (ActivitySkuData) getItem(itemPosition - itemfix);
                    item.switchIsExposed();
                    item.save();
                    ActivitySkuListAdapter.this.notifyDataSetChanged();
                }
            }
        };

        private View.OnClickListener mIsInMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListView listView = ActivitySkuListFragment.this.getListView();
                int itemPosition = listView.getPositionForView(v);
                if (itemPosition != AdapterView.INVALID_POSITION) {

                    ActivitySkuData item = (ActivitySkuData) getItem(itemPosition - itemfix);
                    item.switchIsInMenu();
                    item.save();
                    ActivitySkuListAdapter.this.notifyDataSetChanged();
                }
            }
        };

        private View.OnClickListener mQuestionnaireClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The scroll position is saved before leaving so onResume returns to the same row.
                firstVisiblePosition = getListView().getFirstVisiblePosition();
                ListView listView = ActivitySkuListFragment.this.getListView();
                int itemPosition = listView.getPositionForView(v);
                if (itemPosition != AdapterView.INVALID_POSITION) {

                    ActivitySkuData item = (ActivitySkuData) getItem(itemPosition - itemfix);

                    // The questionnaire screen opens only for rows whose store check defines a
                    // questionnaire id. It receives the activity, questionnaire, store check
                    // server type, store check id and SKU id.
                    if (item != null && item.getActivityStoreCheck().getStoreCheck().getQuestionnaireId() != null) {
                        new DefaultCheckedProcedure<>(
                                new StartActivityQuestionnaireActivity(
                                        () -> requireContext(),
                                item.getActivity().getId(),
                                item.getActivityStoreCheck().getStoreCheck().getQuestionnaireId(),
                                SfaApp.getInstance().getServerType(StoreCheck.class),
                                item.getActivityStoreCheck().getStoreCheck().getId(),
                                item.skuId),
                                () -> getActivity()).execute(null);
                    }
                }
            }
        };

        private View.OnClickListener mEditClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The scroll position is saved first so onResume can restore it after the dialog.
                firstVisiblePosition = getListView().getFirstVisiblePosition();
                ListView listView = ActivitySkuListFragment.this.getListView();
                int itemPosition = listView.getPositionForView(v);
                if (itemPosition != AdapterView.INVALID_POSITION) {
                    try {
                        ActivitySkuData activitySkuData = (ActivitySkuData) getItem(itemPosition - itemfix);

                        // Tablets get the centred detail dialog and phones the bottom sheet. Both
                        // receive the clicked view id (product area, price, promo price, sales
                        // volume or comment) and report back through onPositiveClick.
                        if (TabletUtils.isTablet(getActivity())) {
                            ActivitySkuDetailFragment
                                    .newInstance(
                                            ActivitySkuListFragment.this,
                                            activityStoreCheck.getActivity(),
                                            activitySkuData,
                                            getActivityStoreCheck(),
                                            v.getId(),
                                            getEditMode())
                                    .show(getFragmentManager(), "detail");
                        } else {
                            ActivitySkuDetailBottomSheetDialogFragment
                                    .newInstance(
                                            ActivitySkuListFragment.this,
                                            activityStoreCheck.getActivity(),
                                            activitySkuData,
                                            getActivityStoreCheck(),
                                            v.getId(),
                                            getEditMode())
                                    .show(getFragmentManager(), "detail");
                        }
                    } catch (Exception ex) {
                        LogMessage.logException(ex);
                        InformationDialog.newInstance(getString(R.string.order), getString(R.string.unknown_error), null).show(getFragmentManager(), "info");
                    }
                }
            }
        };

        public void setItems(
                ActivityStoreCheck activityStoreCheck,
                ActivitySkuDataCollection activitySkuDataCollection) throws SQLException {
            // The store check is assigned before the items because getView reads
            // activityStoreCheck as soon as the notify below triggers a redraw.
            this.activityStoreCheck = activityStoreCheck;
            this.items = activitySkuDataCollection;

            resetCachedOrderItems();

            notifyDataSetChanged();
        }

        /**
         * true, false and null set every item present, absent or unset. It returns false when
         * nothing is loaded yet, so the menu handler keeps _allChecked unchanged.
         */
        public boolean checkAllItems(Boolean present) {
            if (items != null) {
                items.checkAllItems(present);

                notifyDataSetChanged();
                return true;
            }
            return false;
        }

        /**
         * Looks a row up by its ActivitySkuData id and returns null before the first load.
         * SingleSelectDialog and onPositiveClick depend on this lookup.
         */
        public ActivitySkuData getById(UUID activitySkuId) {
            if (items == null)
                return null;

            return items.getById(activitySkuId);
        }
    }

    public void onDetailRequested(ActivitySkuListAdapter adapter, int position) {
        // Opens the product detail for the SKU at the given adapter position.
        ProductDetailDialog dialog = ProductDetailDialog.newInstance(
                this,
                ((ActivitySkuData) adapter.getItem(position)).skuId);
        dialog.show(getFragmentManager(), "detail");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_sku_list_menu, menu);

        FragmentActivity fa = getActivity();
        if ((fa != null) && PhoneUtils.isPhone(fa)) {
            // The Description item is added in code on phones only, with order 8, and is kept in
            // the overflow menu.
            MenuItem item = menu.add(0, MENU_ITEM_DESCRIPTION, 8, R.string.description);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The bulk presence items need presence collection, editable mode and the store check's
        // check-all permission.
        boolean showOptionsToCheckAll = getActivityStoreCheck().getStoreCheck().getCollectPresence() &&
                getEditMode().isEditable() &&
                getActivityStoreCheck().getStoreCheck().getIsCheckAllActivitySkuAllowed();

        menu.findItem(R.id.menu_item_clear_filter).setVisible(_filter);
        // The price-tag reader requires the administer-application permission and either price or
        // promo price collection.
        menu.findItem(R.id.menu_item_tag_reder).setVisible(
                User.getCurrent().hasPermission(CatalogContainer.Permission.PERMISSION_ADMINISTRATE_APPLICATION) &&
                        (getActivityStoreCheck().getStoreCheck().getCollectPriceCheck() ||
                                getActivityStoreCheck().getStoreCheck().getCollectPricePromoCheck())
        );

        // Only one of the three bulk items is shown, chosen by the last bulk action. null offers
        // check all, true offers absent all, false offers unselect all, so repeated use cycles
        // null, true, false, null.
        menu.findItem(R.id.menu_item_check_all).setVisible(showOptionsToCheckAll && _allChecked == null);
        menu.findItem(R.id.menu_item_absent_all).setVisible(showOptionsToCheckAll && _allChecked != null && _allChecked);
        menu.findItem(R.id.menu_item_unselect_all).setVisible(showOptionsToCheckAll && _allChecked != null && !_allChecked);

        menu.findItem(R.id.menu_item_scan).setVisible(PhoneUtils.isPhone(getActivity()));

        menu.findItem(R.id.menu_item_manage_ordinal_number)
                .setVisible(User
                        .getCurrent()
                        .hasPermission(CatalogContainer.Permission.STORE_CHECK_MANAGE_ORDINAL_NUMBER));

    }

    /**
     * Set by the presence tap and cleared by the tap or by SingleSelectDialog. While true, further
     * presence taps are ignored.
     */
    private boolean _switchingPresence = false;

    /**
     * Tracks the last bulk presence action, not the rows themselves. Single-row toggles do not
     * change it.
     */
    private Boolean _allChecked = null;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_clear_filter) {
            removeFilteringFromList();
            return true;
        } else if (item.getItemId() == R.id.action_bar_filter) {
            ActivitySkuFilterDialogFragment.newInstance(_filterData, getStoreCheck()).show(getChildFragmentManager(), "FilterDialog");
            return true;
        } else if (item.getItemId() == MENU_ITEM_DESCRIPTION) {
            showSummaryDialog();
            return true;
        } else if (item.getItemId() == R.id.menu_item_scan) {
            scanActivity.execute(null);
            return true;
        } else if (item.getItemId() == R.id.menu_item_tag_reder) {
            aiActivity.execute(null);
            return true;
        } else if (item.getItemId() == R.id.menu_item_check_all) {
            // _allChecked moves only when the adapter had items to change, keeping the menu in
            // step with what was applied.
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

    private void createNewSorting() {
        // The dialog tag identifies this confirmation in onPositiveClick. The null id and position
        // arguments are not used on the sorting path.
        ConfirmationDialogFragment.newInstance(
                this,
                null,
                null,
                getString(R.string.set_order),
                getString(R.string.set_new_order_message),
                getString(R.string.apply),
                getString(R.string.cancel))
                .show(getFragmentManager(), "createNewSortingDialog");
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment fragment, UUID id, Integer position) {
        // Acts only on the sorting dialog. It clears the inspection ordinal numbers, marks the
        // store check as inspected and saves, then sets StoreCheckUtils' static fields so the next
        // number given out for this store check starts at 1.
        if (fragment.getTag().equals("createNewSortingDialog")) {
            ActivityStoreCheck activityStoreCheck = getActivityStoreCheck();
            activityStoreCheck.getActivitySkus().resetInspectionOrdinalNumber();
            activityStoreCheck.setOrdinalNumbersInspected(true);
            activityStoreCheck.save();

            StoreCheckUtils.forActivityStoreCheck = getActivityStoreCheck().getId();
            StoreCheckUtils.lastOrdinalNumber = 1;
        }
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment fragment, UUID id, Integer position) {

    }

    @Override
    public void onNegativeClick(UUID id) {

    }

    private void showSummaryDialog() {
        // Shows the store check's description text in a plain dialog with no buttons.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.description).setMessage(getStoreCheck().getDescription()).show();
    }

    @Override
    public void onMenuItemSelected(View v, SfaMenuView.MenuItem menuItem) {

    }

    @Override
    public void update() {
        // Reloads the list by the same path as start-up.
        updateControls();
    }

    public SingleSelectDialog getTypeSelectionDialog(
            Fragment target,
            UUID selectedId) {
        // Sets the target fragment with request code 0. SingleSelectDialog reaches this fragment's
        // adapter and presence guard through that target.
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRAS_SELECTION, selectedId);

        SingleSelectDialog dialog = new SingleSelectDialog();
        dialog.setArguments(arguments);
        dialog.setTargetFragment(target, 0);

        return dialog;
    }

    @Override
    public void filterList(ActivitySkuFilter filterData) {
        // The store-check id is forced onto the incoming filter so a custom filter stays inside
        // this store check. The menu is invalidated so the clear-filter item appears.
        _filterData = filterData;
        _filterData.storeCheckUid = _storeCheckId;
        read();
        _filter = true;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void removeFilteringFromList() {
        // Goes back to the default filter, reloads, and hides the clear-filter item through
        // invalidateOptionsMenu.
        resetFilter();
        _filter = false;
        read();
        getActivity().invalidateOptionsMenu();
    }

    private void read() {
        // initLoader with an existing id reuses that loader and ignores the new bundle. Destroying
        // loader 1 first makes each call build a new loader with the current filter.
        getLoaderManager().destroyLoader(1);
        Bundle bundle = new Bundle();
        bundle.putSerializable(FILTER_DATA, _filterData);
        bundle.putInt(POSITION_DATA, getListView().getFirstVisiblePosition());
        getLoaderManager().initLoader(1, bundle, this);
    }

    public boolean checkAllItems(Boolean present) {
        // The menu handlers call this delegate, which passes through the adapter's result.
        return adapter.checkAllItems(present);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The filter is saved for initializeFilter, along with the filter flag and the current
        // scroll position.
        super.onSaveInstanceState(savedInstanceState);
        StoreCheck storeCheck = getStoreCheck();
        if (storeCheck != null)
            savedInstanceState.putSerializable(STORECHECK_ID, storeCheck.getId());
        if (_filterData != null)
            savedInstanceState.putSerializable(FILTER_DATA, _filterData);
        savedInstanceState.putBoolean(FILTER, _filter);
        savedInstanceState.putInt(POSITION_DATA, getListView().getFirstVisiblePosition());
    }

    @Override
    public void onQuestionnaireInfoReady() {
        // Redraws the rows once the provider has questionnaire info, which is how the indicators
        // in getView pick up the loaded data.
        adapter.notifyDataSetChanged();
    }

    /**
     * This default instance is replaced in onActivityCreated by the one stored in
     * GlobalDataHolder.
     */
    private StoreCheckQuestionnaireInfoProvider _questionnairesProvider = new StoreCheckQuestionnaireInfoProvider();

    //region LoaderCallbacks<ActivitySkuDataCollection>
    @Override
    public Loader<ActivitySkuDataCollection> onCreateLoader(int id, Bundle bundle) {
        // The filter comes from the bundle built in read, so each loader works with the filter
        // that was current when it was created.
        ActivitySkuFilter filterData = (ActivitySkuFilter) bundle.getSerializable(FILTER_DATA);

        return new ActivitySkuLoader(getActivity(), filterData, getActivityStoreCheck());
    }

    @Override
    public void onLoadFinished(Loader<ActivitySkuDataCollection> loader, ActivitySkuDataCollection data) {
        // The store check is reloaded for each result. setListAdapter is called on every load, and
        // a SQLException from setItems is printed without updating the list.
        try {
            adapter.setItems(getActivityStoreCheck(), data);
            setListAdapter(adapter);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is cleared here, so the adapter keeps the last collection it was given.
     */
    @Override
    public void onLoaderReset(Loader<ActivitySkuDataCollection> loader) {
    }
    //endregion
}

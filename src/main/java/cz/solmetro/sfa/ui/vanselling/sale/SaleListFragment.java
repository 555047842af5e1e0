/*
 * Shows the sales of one customer in a list that a loader fills asynchronously, from select
 * clauses built for that customer plus an optional filter supplied by a parent. The fragment can
 * be created plain, for a customer, or as a realization step of an activity; when an activity id
 * is present, the customer comes from that activity and a realization layout is used. A row tap
 * goes to a parent listener, the edit screen or a detail view. The add button and the cancel
 * actions are confirmed by dialogs that report back here and are told apart by tag; copy uses its
 * own dialog. Scroll and checked positions are saved with the instance state and applied again in
 * onResume.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.OnSingleDialogClickListener;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.SaleListItem;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.SectionListLoader;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.vanselling.realization.SaleEditActivity;

import java.util.UUID;

public class SaleListFragment extends ListFragmentBase implements
        LoaderManager.LoaderCallbacks<EntityResult<CollectionBase<SaleListItem>>>, IRealizationStep,
        ConfirmationDialogFragment.Listener, SaleListAdapter.Listener {

    /**
     * Argument keys; whether EXTRA_ACTIVITY_ID is present decides the layout, where the customer
     * id comes from and whether realization behaviour applies.
     */
    public static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.vanselling.sale.SaleListFragment.ActivityId";
    public static final String EXTRA_MARK_SELECTED = "cz.solmetro.sfa.ui.vanselling.sale.SaleListFragment.MarkSelected";
    public static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.vanselling.sale.SaleListFragment.CustomerId";
    public static final String EXTRA_SCENARIO_STEP_ID = "cz.solmetro.sfa.ui.vanselling.sale.SaleListFragment.ScenarioStepId";

    /**
     * Keys for the list position and checked row, written in onSaveInstanceState and read back in
     * onActivityCreated.
     */
    private static final String SAVED_STATE_SELECTED_POSITION = "cz.solmetro.sfa.ui.vanselling.sale.SaleListFragment.SelectedPosition";
    private static final String SAVED_STATE_FIRST_VISIBLE_POSITION = "cz.solmetro.sfa.ui.vanselling.sale.SaleListFragment.FirstVisiblePosition";
    /**
     * Dialog tags are compared in onPositiveClick to tell which confirmation the user accepted.
     */
    private static final String ACTION_NEW_SALE = "cz.solmetro.sfa.ui.vanselling.sale.SaleListFragment.NewSale";
    private static final String DIALOG_TAG_NEW_SALE = "cz.solmetro.sfa.ui.vanselling.sale.SaleListFragment.NewSaleDialog";
    private static final String DIALOG_TAG_CANCEL_SALE = "cz.solmetro.sfa.ui.vanselling.sale.SaleListFragment.CancelSaleDialog";

    /**
     * Filled by view injection and may be null, so onFindViews checks it before use.
     */
    @IView
    private FloatingActionButton fab;
    private UUID _activityId;
    private ScenarioStep _step;
    private UUID _customerId;

    /**
     * Pending positions restored from saved state; onResume applies them once and then resets them
     * to their defaults so a later resume does not jump back.
     */
    private int _listViewSelectedPosition = ListView.INVALID_POSITION;
    private int _listViewFirstVisiblePosition = 0;

    /**
     * When markSelected is true, getChoiceModeFromArgs gives the list single-choice mode so the
     * tapped sale stays highlighted.
     */
    public static SaleListFragment newInstance(boolean markSelected) {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_MARK_SELECTED, markSelected);
        SaleListFragment fragment = new SaleListFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * The bundle set here replaces the one set by newInstance(false), so the mark-selected flag
     * reads as its default false and the list has no choice mode.
     */
    public static SaleListFragment newInstance(UUID customerId) {
        Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_CUSTOMER_ID, customerId);
        SaleListFragment fragment = SaleListFragment.newInstance(false);
        fragment.setArguments(extras);
        return fragment;
    }

    private void setStep(ScenarioStep step){
        _step = step;
    }

    /**
     * Used as a realization step: both the activity id and the step id go into the arguments.
     */
    public static SaleListFragment newInstance(ScenarioStep step, ActivitySfa activitySfa) {
        Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_ACTIVITY_ID, activitySfa.getId());
        extras.putSerializable(EXTRA_SCENARIO_STEP_ID, step.getId());
        SaleListFragment fragment = SaleListFragment.newInstance(false);
        fragment.setArguments(extras);
        fragment.setStep(step);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity id must be read first because the customer id depends on it: with an
        // activity, the customer is taken from the loaded activity and EXTRA_CUSTOMER_ID is not
        // read.
        _activityId = (UUID) getArguments().getSerializable(EXTRA_ACTIVITY_ID);
        _step = getEntityFromArguments(ScenarioStep.class, EXTRA_SCENARIO_STEP_ID, true);
        _customerId = _activityId == null ? (UUID) getArguments().getSerializable(EXTRA_CUSTOMER_ID) : getActivitySfa().getCustomerId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The choice mode is set before the loader starts, so the checked row restored later has a
        // mode to apply to.
        getListView().setChoiceMode(getChoiceModeFromArgs());

        if (savedInstanceState != null) {
            _listViewFirstVisiblePosition = savedInstanceState.getInt(SAVED_STATE_FIRST_VISIBLE_POSITION, 0);
            _listViewSelectedPosition = savedInstanceState.getInt(SAVED_STATE_SELECTED_POSITION, ListView.INVALID_POSITION);
        }
        // Loader id 0 is the same id restartLoader uses; initLoader reuses an existing loader with
        // that id instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Position 0 needs no call because a new list already starts at the top.
        if (_listViewFirstVisiblePosition > 0) {
            getListView().setSelection(_listViewFirstVisiblePosition);
        }
        _listViewFirstVisiblePosition = 0;
        if (_listViewSelectedPosition != ListView.INVALID_POSITION) {
            getListView().setItemChecked(_listViewSelectedPosition, true);
        }
        _listViewSelectedPosition = ListView.INVALID_POSITION;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Positions are read from the live list view, so they reflect the user's last scroll and
        // check.
        outState.putInt(SAVED_STATE_FIRST_VISIBLE_POSITION, getListView().getFirstVisiblePosition());
        outState.putInt(SAVED_STATE_SELECTED_POSITION, getListView().getCheckedItemPosition());
    }

    @Override
    protected int getLayoutResId() {
        // The realization layout is used only when the fragment belongs to an activity.
        return _activityId != null ? R.layout.realization_sale_list_fragment : super.getLayoutResId();
    }

    @Override
    protected boolean forceAndroidLayout() {
        return true;
    }


    @Override
    public Loader<EntityResult<CollectionBase<SaleListItem>>> onCreateLoader(int id,
                                                                             Bundle args) {
        SaleListItem.ItemClauseProvider itemClauseProvider = new SaleListItem.ItemClauseProvider();
        SaleListItem.CursorConvertor convertor = new SaleListItem.CursorConvertor();
        IClause[] selectClauses = itemClauseProvider.getSelectClauses(_customerId);
        // The filter is null when no parent provides one, and the loader then gets no extra
        // filter.
        IDaoFilter filter = getFilterFromParent();
        return new SectionListLoader<>(getActivity(), selectClauses, filter, convertor, Sale.class);
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<CollectionBase<SaleListItem>>> loader,
                               EntityResult<CollectionBase<SaleListItem>> result) {
        // The empty text is set from the result before the items, so an empty or failed load shows
        // its message.
        setEmptyText(result);
        updateList(result.getEntity());
    }


    @Override
    public void onLoaderReset(Loader<EntityResult<CollectionBase<SaleListItem>>> loader) {

    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);

        SaleListItem item = (SaleListItem) getListAdapter().getItem(position);

        // Priority order: a parent listener takes the selection; otherwise the sale opens for
        // editing if the activity allows it, and otherwise as a read-only detail.
        ISaleListListener parent = getParent(ISaleListListener.class, false);
        if (parent != null) {
            parent.onSaleSelected(item.getId());
        } else if (item.isEditAllowed(getActivitySfa())) {
            startSaleEditActivity(item.getId());
        } else {
            showDetail(item.getId());
        }
    }

    public void onFilterChanged() {
        log("onFilterChanged");
        restartLoader();
    }

    public void resetSelection() {
        log("resetSelection");
        getListView().setItemChecked(ListView.INVALID_POSITION, true);
    }

    /**
     * As a realization step, this fragment never blocks leaving, never prevents later steps, has
     * no mandatory tasks or finish validation, and saves nothing.
     */
    @Override
    public boolean canLeave() {
        return true;
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public void save(IRealizationActivity realizationActivity) {

    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activitySfa) {
        return false;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activitySfa) {
        return null;
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activitySfa) {
        return null;
    }

    @Override
    public String getTitle(Context context) {
        // Example: inside a scenario the tab shows the step's name; standalone it falls back to
        // the generic sales string.
        return _step != null ? _step.getName() : context.getString(R.string.sales);
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_hand_money;
    }

    @Override
    public boolean isEmpty(ActivitySfa activitySfa) throws Exception {
        return false;
    }

    @Override
    protected void onFindViews(View rootView) {
        super.onFindViews(rootView);
        // A read-only realization hides the button; otherwise a tap only asks for confirmation,
        // and the sale is created later in onPositiveClick.
        if (fab != null){
            if (getActivitySfa().isReadOnlyRealization())
                fab.setVisibility(View.GONE);
            else
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        newSale();
                    }
                });
        }
    }

    private void newSale() {
        ConfirmationDialogFragment.newInstance(this, null, null, getString(R.string.new_sale), getString(R.string.new_sale_confirmation), getString(R.string.apply), getString(R.string.cancel)).show(getFragmentManager(), DIALOG_TAG_NEW_SALE);
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID targetId, Integer integerId) {
        // For a cancel, integerId is the list position that onCancelClick put into the dialog. The
        // sale is loaded again through the DAO because the adapter only holds list items.
        if (dialog.getTag().equals(DIALOG_TAG_NEW_SALE))
            createNewSale();
        else if (dialog.getTag().equals(DIALOG_TAG_CANCEL_SALE)) {
            SaleListItem sale = getSaleListAdapter().getItem(integerId);
            Sale _sale = getDao(Sale.class).load(sale.getId());
            cancelSale(_sale);
        }
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID targetId, Integer integerId) {

    }

    @Override
    public void onCancelClick(SaleListAdapter adapter, int position) {
        log("onCancelClick - position=" + position);

        SaleListItem sale = getSaleListAdapter().getItem(position);
        // Passing the position as the dialog's integer id lets onPositiveClick find the same row
        // once the user confirms.
        ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, null, position, getString(R.string.sale_title, sale.getDocumentNumber())).show(getFragmentManager(), DIALOG_TAG_CANCEL_SALE);

    }

    /**
     * The first result creates the adapter with this fragment as its listener; later results only
     * replace the items, so the adapter and its listener stay the same.
     */
    private void updateList(CollectionBase<SaleListItem> list) {
        SaleListAdapter adapter = (SaleListAdapter) getListAdapter();
        if (adapter == null) {
            setListAdapter(new SaleListAdapter(getActivity(), _customerId, _activityId, list, this));
        } else {
            adapter.setItems(list);
        }
    }

    private void showDetail(UUID saleId) {
        // Large layouts show the detail as a dialog fragment owned by this fragment; other layouts
        // open a separate detail activity.
        if (getResources().getBoolean(R.bool.large_layout)) {
            SaleDetailFragment detailFragment = SaleDetailFragment.newInstance(saleId, _activityId);
            detailFragment.show(getChildFragmentManager(), "detail");
        } else {
            Intent intent = new SaleDetailActivity.IntentBuilder().setContext(getActivity())
                    .setSaleId(saleId).build();
            startActivity(intent);
        }
    }

    private void restartLoader() {
        getLoaderManager().restartLoader(0, null, this);
    }

    private void createNewSale() {
        try {
            // The sale is created against the currently configured cash register. Any failure is
            // logged and reported through a generic error dialog instead of being thrown.
            CashRegister cashRegister = ((SfaApp) SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister();
            Sale sale = getActivitySfa().createSale(cashRegister);
            startSaleEditActivity(sale.getId());
        } catch (Exception e) {
            LogMessage.logException(e);
            showInfoDialog(getString(R.string.new_sale), getString(R.string.unknown_error));
        }
    }

    private void cancelSale(Sale sale) {
        try {
            // A failed cancel shows its descriptions in a dialog; an exception also logs the
            // sale's contents and shows a generic error.
            ResultCollection result = sale.cancel(getActivity(), getActivitySfa());
            if (!result.isSuccess()) {
                showInfoDialog(getSaleTitle(sale), result.getDescriptions());
            }
        } catch (Exception ex) {
            LogMessage.logException(ex);
            LogMessage.logInfo(sale.toString());
            showInfoDialog(getSaleTitle(sale), getString(R.string.unknown_error));
        }
    }

    private int getChoiceModeFromArgs() {
        // Example: markSelected true gives CHOICE_MODE_SINGLE, and a missing flag gives
        // CHOICE_MODE_NONE.
        return getArguments().getBoolean(EXTRA_MARK_SELECTED, false) ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE;
    }

    private IDaoFilter getFilterFromParent() {
        ISaleCustomFilterProvider parent = getParent(ISaleCustomFilterProvider.class, false);
        return parent == null ? null : parent.getSaleCustomFilter();
    }

    private SaleListAdapter getSaleListAdapter() {
        return (SaleListAdapter) getListAdapter();
    }

    private ActivitySfa getActivitySfa() {
        return getDao(ActivitySfa.class).load(_activityId);
    }

    private void startSaleEditActivity(UUID saleId) {
        Intent intent = new SaleEditActivity.IntentBuilder().setContext(getActivity())
                .setSaleId(saleId).setActivityId(getNullableId(getActivitySfa())).build();
        startActivity(intent);
    }

    private String getSaleTitle(Sale sale) {
        return getString(R.string.sale_title, sale.getDocumentNumber());
    }

    private void showInfoDialog(String title, String content) {
        InformationDialog dlg = InformationDialog.newInstance(title, content, getString(android.R.string.ok));
        dlg.show(getChildFragmentManager(), "InfoDialog");
    }

    @Override
    public void onCopyClick(SaleListAdapter adapter, int position) {
        // The adapter holds only list items, so the full sale is loaded by id.
        final UUID saleId = adapter.getItem(position).getId();
        Sale sale = ((SfaApp) SfaApp.getInstance()).getDao(Sale.class).load(saleId);
        CashRegister currentCashRegister = ((SfaApp) getActivity().getApplication()).getSfaConfig().getCurrentCashRegister();

        // A copy is refused when no cash register is configured or the sale belongs to a different
        // register; only the current register's sales can be copied.
        if (currentCashRegister == null || !sale.getCashRegisterId().equals(currentCashRegister.getId())) {
            showInfoDialog(getSaleTitle(sale), getString(R.string.sale_copy_error_other_cash_register));
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.sale_copy)
                    .setMessage(R.string.sale_copy_confirmation)
                    .setPositiveButton(R.string.yes, new OnSingleDialogClickListener() {
                        @Override
                        public void onSingleClick(DialogInterface dialog, int which) {
                            // The sale is loaded again when the user confirms, so the copy uses
                            // the data stored at that moment rather than when the dialog opened.
                            Sale sale = ((SfaApp) SfaApp.getInstance()).getDao(Sale.class).load(saleId);

                            try {
                                Sale newSale = sale.createCopy(getActivitySfa());
                                startSaleEditActivity(newSale.getId());
                            }
                            catch (Exception e){
                                LogMessage.logException(e);
                                ScreenUtils.showToast(getContext(), R.string.unknown_error);
                            }
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }
}

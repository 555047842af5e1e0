/*
 * Lists receipts loaded in the background by a SectionListLoader and opens or reports the tapped
 * one. The arguments choose the mode. newInstance(boolean) decides whether a tapped row stays
 * checked and takes its filter from a parent IReceiptCustomFilterProvider. newInstance(UUID)
 * limits the list to one financial statement. onActivityCreated restores the saved scroll and
 * check positions and starts loader 0. onResume applies those positions once, and onLoadFinished
 * creates or refills the adapter. onFilterChanged restarts the loader so a new filter takes
 * effect.
 */
package cz.solmetro.sfa.ui.vanselling.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ReceiptListItem;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.ui.SectionListLoader;

import java.util.UUID;

public class ReceiptListFragment
        extends ListFragmentBase
        implements LoaderManager.LoaderCallbacks<EntityResult<CollectionBase<ReceiptListItem>>> {

    /**
     * Argument key. When true, the list uses single choice mode, so the tapped row stays checked.
     */
    public static final String EXTRA_MARK_SELECTED = "cz.solmetro.sfa.ui.vanselling.receipt.ReceiptListFragment.MarkSelected";

    /**
     * Argument key holding a UUID. When present, only receipts of that statement are listed,
     * sorted by create_datetime.
     */
    public static final String EXTRA_FINANCIAL_STATEMENT_ID = "cz.solmetro.sfa.ui.vanselling.receipt.ReceiptListFragment.FinancialStatementId";

    private static final String SAVED_STATE_SELECTED_POSITION = "cz.solmetro.sfa.ui.vanselling.receipt.ReceiptListFragment.SelectedPosition";
    private static final String SAVED_STATE_FIRST_VISIBLE_POSITION = "cz.solmetro.sfa.ui.vanselling.receipt.ReceiptListFragment.FirstVisiblePosition";

    /**
     * Sets no statement id, so getFilter falls back to the parent's custom filter.
     */
    public static ReceiptListFragment newInstance(boolean markSelected) {
        Bundle b = new Bundle();
        b.putBoolean(EXTRA_MARK_SELECTED, markSelected);

        ReceiptListFragment result = new ReceiptListFragment();
        result.setArguments(b);

        return result;
    }

    /**
     * Sets no mark-selected flag, so getChoiceModeFromArgs yields CHOICE_MODE_NONE.
     */
    public static ReceiptListFragment newInstance(UUID financialStatementId) {
        Bundle b = new Bundle();
        b.putSerializable(EXTRA_FINANCIAL_STATEMENT_ID, financialStatementId);

        ReceiptListFragment result = new ReceiptListFragment();
        result.setArguments(b);

        return result;
    }

    /**
     * Positions waiting to be applied by the next onResume. -1 and 0 mean there is nothing to
     * restore.
     */
    private int _listViewSelectedPosition = -1;
    private int _listViewFirstVisiblePosition = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set before any saved check position is applied in onResume.
        getListView().setChoiceMode(getChoiceModeFromArgs());

        if (savedInstanceState != null) {
            _listViewFirstVisiblePosition = savedInstanceState.getInt(SAVED_STATE_FIRST_VISIBLE_POSITION, 0);
            _listViewSelectedPosition = savedInstanceState.getInt(SAVED_STATE_SELECTED_POSITION, -1);
        }

        // initLoader reuses an existing loader with id 0, so a recreated fragment gets the last
        // data without running the query again.
        getLoaderManager()
                .initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Position 0 is already the top, so there is nothing to scroll. The value is cleared so a
        // later resume does not jump back.
        if (_listViewFirstVisiblePosition > 0) {
            getListView().setSelection(_listViewFirstVisiblePosition);
        }
        _listViewFirstVisiblePosition = 0;

        // -1 equals ListView.INVALID_POSITION, which getCheckedItemPosition returns when no row is
        // checked.
        if (_listViewSelectedPosition >= 0) {
            getListView().setItemChecked(_listViewSelectedPosition, true);
        }
        _listViewSelectedPosition = -1;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(SAVED_STATE_FIRST_VISIBLE_POSITION, getListView().getFirstVisiblePosition());
        outState.putInt(SAVED_STATE_SELECTED_POSITION, getListView().getCheckedItemPosition());
    }

    @Override
    public Loader<EntityResult<CollectionBase<ReceiptListItem>>> onCreateLoader(int id,
                                                                                Bundle args) {

        // Select clauses and the cursor convertor both come from ReceiptListItem, so the queried
        // columns match what the convertor reads.
        IClause[] selectClauses =
                new ReceiptListItem.ItemClauseProvider()
                        .getSelectClauses();

        ReceiptListItem.CursorConvertor convertor = new ReceiptListItem.CursorConvertor();

        // getFilter is read only here when the loader is created. A changed filter therefore needs
        // restartLoader, as onFilterChanged does.
        return new SectionListLoader<>(getActivity(),
                selectClauses,
                getFilter(),
                convertor,
                Receipt.class);
    }

    @Override
    public void onLoadFinished(
            Loader<EntityResult<CollectionBase<ReceiptListItem>>> loader,
            EntityResult<CollectionBase<ReceiptListItem>> result) {
        setEmptyText(result);

        updateList(result.getEntity());
    }

    /**
     * Nothing is released, so the adapter keeps showing the last loaded items.
     */
    @Override
    public void onLoaderReset(Loader<EntityResult<CollectionBase<ReceiptListItem>>> loader) {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);

        ReceiptListItem item = (ReceiptListItem) getListAdapter().getItem(position);

        IReceiptListListener listener =
                getParent(IReceiptListListener.class, false);

        // Without a parent listener the fragment opens the detail itself. Otherwise it only passes
        // the receipt id up.
        if (listener == null) {
            showDetail(item.getId());
        } else {
            listener.onReceiptSelected(item.getId());
        }
    }

    public void onFilterChanged() {
        log("onFilterChanged");

        getLoaderManager()
                .restartLoader(0, null, this);
    }

    /**
     * Checks INVALID_POSITION instead of a real row. It is skipped when the fragment is not
     * resumed, so the list view is touched only while resumed.
     */
    public void resetSelection() {
        log("resetSelection");

        if (isResumed()) {
            getListView().setItemChecked(ListView.INVALID_POSITION, true);
        }
    }

    /**
     * The first result creates the adapter, and later results replace its items in place.
     */
    private void updateList(CollectionBase<ReceiptListItem> newItems) {
        ReceiptListAdapter adapter = (ReceiptListAdapter) getListAdapter();

        if (adapter == null) {
            setListAdapter(new ReceiptListAdapter(getActivity(), newItems));
        } else {
            adapter.setItems(newItems);
        }
    }

    private void showDetail(UUID id) {
        // The large_layout flag picks a dialog in this fragment over a separate activity.
        if (getResources().getBoolean(R.bool.large_layout)) {
            ReceiptDetailFragment fragment = ReceiptDetailFragment.newInstance(id);
            fragment.show(getChildFragmentManager(), "detail");
        } else {
            Intent intent = new ReceiptDetailActivity.IntentBuilder()
                    .setContext(getActivity())
                    .setReceiptId(id)
                    .build();

            startActivity(intent);
        }
    }

    /**
     * Needs non-null arguments, which both factories set. A missing flag reads as false.
     */
    private int getChoiceModeFromArgs() {
        Bundle args = getArguments();

        return args.getBoolean(EXTRA_MARK_SELECTED, false) ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE;
    }

    private IDaoFilter getFilter() {
        Bundle args = getArguments();

        // A missing key reads as null, which routes to the parent's filter.
        UUID statementId = (UUID) args.getSerializable(EXTRA_FINANCIAL_STATEMENT_ID);

        if (statementId == null) {
            return getFilterFromParent();
        }

        ReceiptFilterByFinancialStatement filter = new ReceiptFilterByFinancialStatement();
        filter.financialStatementId = statementId;

        return filter;

    }

    /**
     * The parent is looked up with true here, whereas onListItemClick passes false for the
     * listener.
     */
    private IDaoFilter getFilterFromParent() {
        IReceiptCustomFilterProvider parent = getParent(IReceiptCustomFilterProvider.class, true);
        return parent.getReceiptCustomFilter();
    }

    /**
     * Filters on tblReceipt.financial_statement_id equal to the given id and sorts by
     * create_datetime.
     */
    private static class ReceiptFilterByFinancialStatement implements IDaoFilter {
        public UUID financialStatementId;

        @Override
        public IClause[] getFilter() {
            return new IClause[]{
                    new EqualFilter("tblReceipt", "financial_statement_id", financialStatementId),
                    new SortingClause("create_datetime")};
        }
    }
}

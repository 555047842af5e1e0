/*
 * Lists the financial statements that match the filter of a parent
 * IFinancialStatementCustomFilterProvider, loaded by a SectionListLoader under loader id 0.
 * onFilterChanged restarts that loader, so onCreateLoader runs again and picks up the new filter.
 * A row click goes to a parent IFinancialStatementListListener when one exists; otherwise the
 * detail opens as a dialog or as an activity, depending on the layout size. The scroll and checked
 * positions are written to saved state and restored once, in the next onResume.
 */
package cz.solmetro.sfa.ui.vanselling.financialstatement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.FinancialStatementListItem;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.filters.FinancialStatementCustomFilter;
import cz.solmetro.sfa.ui.SectionListLoader;

import java.util.UUID;

public class FinancialStatementListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<CollectionBase<FinancialStatementListItem>>> {

	/**
	 * Argument key read by getChoiceModeFromArgs. When it is true, rows use single choice, so the
	 * clicked row stays checked.
	 */
	public static final String EXTRA_MARK_SELECTED = "cz.solmetro.sfa.ui.vanselling.financialstatement.FinancialStatementListFragment.MarkSelected";

	private static final String SAVED_STATE_FIRST_VISIBLE_POSITION = "cz.solmetro.sfa.ui.vanselling.financialstatement.FinancialStatementListFragment.FirstVisiblePosition";
	private static final String SAVED_STATE_SELECTED_POSITION = "cz.solmetro.sfa.ui.vanselling.financialstatement.FinancialStatementListFragment.SelectedPosition";

	/**
	 * -1 means no checked row to restore, and 0 means no scroll position to restore. Both are reset after
	 * onResume applies them, so a value is restored only once.
	 */
	private int _listViewSelectedPosition = -1;
	private int _listViewFirstVisiblePosition = 0;

	public static FinancialStatementListFragment newInstance(boolean markSelected) {
		Bundle args = new Bundle();
		args.putBoolean(EXTRA_MARK_SELECTED, markSelected);

		FinancialStatementListFragment fragment = new FinancialStatementListFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setChoiceMode(getChoiceModeFromArgs());
		if (savedInstanceState != null) {
			// The defaults match the "nothing to restore" values of the fields, so a missing key
			// restores nothing.
			_listViewFirstVisiblePosition = savedInstanceState.getInt(SAVED_STATE_FIRST_VISIBLE_POSITION, 0);
			_listViewSelectedPosition = savedInstanceState.getInt(SAVED_STATE_SELECTED_POSITION, -1);
		}

		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Position 0 is skipped because the list already starts at the top. For example, a saved
		// value of 12 scrolls row 12 to the top, and the field then drops to 0. A later onResume,
		// such as on return from the detail activity, therefore keeps the user's current scroll.
		if (_listViewFirstVisiblePosition > 0) {
			getListView().setSelection(_listViewFirstVisiblePosition);
		}
		_listViewFirstVisiblePosition = 0;

		// With the default of -1, the current checked row is left as it is.
		if (_listViewSelectedPosition >= 0) {
			// Checking the row has a visible effect only in CHOICE_MODE_SINGLE, which is used when
			// markSelected is true.
			getListView().setItemChecked(_listViewSelectedPosition, true);
		}
		_listViewSelectedPosition = -1;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(SAVED_STATE_FIRST_VISIBLE_POSITION, getListView().getFirstVisiblePosition());
		// ListView.getCheckedItemPosition returns INVALID_POSITION (-1) when no row is checked or
		// the choice mode is none, which matches the -1 default.
		outState.putInt(SAVED_STATE_SELECTED_POSITION, getListView().getCheckedItemPosition());
	}

	@Override
	public Loader<EntityResult<CollectionBase<FinancialStatementListItem>>> onCreateLoader(int id, Bundle args) {
		// The select clauses and the cursor convertor of the list item set the queried columns and
		// how each row becomes an item. The filter is read from the parent only at this point.
		FinancialStatementListItem.ItemClauseProvider clauseProvider = new FinancialStatementListItem.ItemClauseProvider();
		IClause[] selectClauses = clauseProvider.getSelectClauses();
		FinancialStatementListItem.CursorConvertor convertor = new FinancialStatementListItem.CursorConvertor();

		return new SectionListLoader<>(
				getActivity(),
				selectClauses,
				getFilterFromParent(),
				convertor,
				FinancialStatement.class);
	}

	@Override
	public void onLoadFinished(
			Loader<EntityResult<CollectionBase<FinancialStatementListItem>>> loader,
			EntityResult<CollectionBase<FinancialStatementListItem>> result) {

		setEmptyText(result);
		updateList(result.getEntity());
		setListShown(true);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);

		FinancialStatementListItem item = (FinancialStatementListItem) getListAdapter().getItem(position);
		// With false the parent is optional. A null result means no listener is attached, so the
		// fragment opens the detail itself.
		IFinancialStatementListListener parent = getParent(IFinancialStatementListListener.class, false);

		if (parent == null) {
			showDetail(item.getId());
		} else {
			parent.onFinancialStatementSelected(item.getId());
		}
	}

	// *************************************************************
	// PUBLIC API
	// *************************************************************
	public void onFilterChanged() {
		log("onFilterChanged");

		// restartLoader drops the current loader and calls onCreateLoader again, which fetches the
		// parent's current filter.
		getLoaderManager().restartLoader(0, null, this);
	}

	public void resetSelection() {
		log("resetSelection");

		if (isResumed()) {
			// Checking INVALID_POSITION clears the single-choice selection. It runs only while the
			// fragment is resumed, so the list view is touched only while the fragment is on
			// screen.
			getListView().setItemChecked(ListView.INVALID_POSITION, true);
		}
	}

	// *************************************************************
	// PRIVATE API
	// *************************************************************
	private void updateList(CollectionBase<FinancialStatementListItem> items) {
		// The first result creates the adapter. Later results replace the items in that same
		// adapter instead of setting a new one.
		FinancialStatementListAdapter adapter = (FinancialStatementListAdapter) getListAdapter();
		if (adapter == null) {
			setListAdapter(new FinancialStatementListAdapter(getActivity(), items));
		} else {
			adapter.setItems(items);
		}
	}

	private void showDetail(UUID financialStatementId) {
		// The boolean resource large_layout selects the presentation: true shows the detail as a
		// dialog in the child fragment manager, and false starts FinancialStatementDetailActivity.
		if (getResources().getBoolean(R.bool.large_layout)) {
			FinancialStatementDetailFragment dialog = FinancialStatementDetailFragment.newInstance(financialStatementId);
			dialog.show(getChildFragmentManager(), "detail");
		} else {
			Intent intent = new FinancialStatementDetailActivity.IntentBuilder()
					.setContext(getActivity())
					.setFinancialStatementId(financialStatementId)
					.build();

			startActivity(intent);
		}
	}

	private int getChoiceModeFromArgs() {
		// Requires fragment arguments, which newInstance always sets. A missing key falls back to
		// false, and so to CHOICE_MODE_NONE.
		boolean markSelected = getArguments().getBoolean(EXTRA_MARK_SELECTED, false);

		return markSelected ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE;
	}

	private FinancialStatementCustomFilter getFilterFromParent() {
		IFinancialStatementCustomFilterProvider parent = getParent(
				IFinancialStatementCustomFilterProvider.class,
				true);

		return parent.getFinancialStatementCustomFilter();
	}

	@Override
	public void onLoaderReset(Loader<EntityResult<CollectionBase<FinancialStatementListItem>>> loader) {
	}

}

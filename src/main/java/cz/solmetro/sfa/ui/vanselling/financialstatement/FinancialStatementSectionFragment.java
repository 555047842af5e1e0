/*
 * Runs the financial statement section, which hosts a list fragment and, when the layout has a
 * workspace panel, an overview, filter or detail fragment beside it. Without that panel, the
 * overview and filter replace the list in pnlList, and a detail opens its own activity. The
 * fragment owns the current filter, keeps it across recreation in saved state, and pushes each
 * change to whichever list, overview and filter children it finds by tag. The options menu
 * switches between these views, and back brings the list back.
 */
package cz.solmetro.sfa.ui.vanselling.financialstatement;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.FinancialStatementCustomFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.MasterActivity;
import cz.solmetro.sfa.ui.vanselling.receipt.ReceiptSectionFragment;

import java.util.UUID;

/**
 * Implements the three interfaces of this package, so it supplies the filter and also receives
 * filter-change and selection callbacks.
 */
public class FinancialStatementSectionFragment extends FragmentBase implements IFinancialStatementCustomFilterProvider, IFinancialStatementCustomFilterListener, IFinancialStatementListListener, IBackHandler, IMasterFragment {
	/**
	 * Children are looked up by these tags, so a lookup result tells what is shown now; for
	 * example, a null list lookup means something replaced the list in pnlList.
	 */
	private static final String FRAGMENT_TAG_OVERVIEW = "OverviewFragment";
	private static final String FRAGMENT_TAG_FILTER = "FilterFragment";
	private static final String FRAGMENT_TAG_LIST = "ListFragment";
	private static final String FRAGMENT_TAG_DETAIL = "DetailFragment";
	/**
	 * Returned as text by getMenuId and used as the receipts-style navigation id for this section.
	 */
	public static final int MENU_ID = 33;
	/**
	 * Key under which the serialized filter is stored in saved state.
	 */
	private static final String SAVED_STATE_FILTER = "cz.solmetro.sfa.ui.vanselling.financialstatement.FinancialStatementSectionFragment.Filter";

	/**
	 * Null when the layout has no workspace panel; every show method and createListFragment branch
	 * on this to choose single-pane or two-pane behavior.
	 */
	@IView
	private ViewGroup pnlWorkspace;
	/**
	 * Set to a non-null default by initFilter in onCreate; later replaced only through
	 * onFinancialStatementCustomFilterChanged.
	 */
	private FinancialStatementCustomFilter _filter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any menu preparation, because onPrepareOptionsMenu calls isDefault on
		// this filter.
		initFilter(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// After recreation the child fragment manager restores its own children, so building the
		// layout again would replace them.
		if (savedInstanceState == null)
			initializeLayout();
		// restore fullscreen workspace when a detail is shown
		if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAIL) != null)
			updateWorkspaceLayout(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The filter must be Serializable to be stored this way; initFilter reads it back under
		// the same key.
		outState.putSerializable(SAVED_STATE_FILTER, getFinancialStatementCustomFilter());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(cz.solmetro.sfa.R.menu.financial_statement_section_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// hide clear filter menu
		menu.findItem(cz.solmetro.sfa.R.id.menu_item_clear_filter).setVisible(!getFinancialStatementCustomFilter().isDefault());

		// hide receipts menu
		if (getActivity() instanceof FinancialStatementSectionActivity)
			menu.findItem(cz.solmetro.sfa.R.id.menu_item_show_receipts).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The super result is returned only for items this method does not handle itself.
		boolean retVal = super.onOptionsItemSelected(item);
		if (item.getItemId() == cz.solmetro.sfa.R.id.menu_item_overview) {
			// The selection is cleared so the list no longer highlights an item whose detail is
			// being replaced.
			resetSelection();
			showOverview();
			return true;
		}
		if (item.getItemId() == cz.solmetro.sfa.R.id.menu_item_filter) {
			resetSelection();
			showFilter();
			return true;
		}
		if (item.getItemId() == cz.solmetro.sfa.R.id.menu_item_clear_filter) {
			// A fresh default filter is passed with true, so a visible filter fragment is reset to
			// match.
			onFinancialStatementCustomFilterChanged(new FinancialStatementCustomFilter(), true);
			return true;
		}
		if (item.getItemId() == cz.solmetro.sfa.R.id.menu_item_show_receipts) {
            // In MainActivity the section switches in place by menu id; in MasterActivity a new
            // MasterActivity starts with the receipts id and the current one finishes. The item is
            // consumed in either case, even under any other activity.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).onMenuItemSelected(String.valueOf(ReceiptSectionFragment.MENU_ID));
            }
            else if (getActivity() instanceof MasterActivity) {
                Bundle bundle = new Bundle();
                bundle.putString("id", Integer.toString(ReceiptSectionFragment.MENU_ID));
                Intent intent = new Intent(getActivity(), MasterActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().finish();
            }
            return true;
		}
		return retVal;
	}

	@Override
	protected int getLayoutResId() {
		return cz.solmetro.sfa.R.layout.financial_statement_section_fragment;
	}

	@Override
	public FinancialStatementCustomFilter getFinancialStatementCustomFilter() {
		return _filter;
	}

	public static final class Args implements BundleEx {
		private final Bundle args;

		public Args() {
			this(new Bundle());
		}

		public Args(Bundle args) {
			this.args = args;
		}

		@Override
		public Bundle asBundle() {
			return args;
		}
	}

	public FinancialStatementSectionFragment() {
	}

	@Override
	public boolean onBackPressed() {
		// The list is missing only after a single-pane overview or filter replaced it; in two-pane
		// mode it stays in pnlList, so back is not consumed.
		boolean listHidden = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST) == null;
		if (listHidden)
			showList();
		// consume the back press when the list was not shown
		return listHidden;
	}


	@Override
	public void onFinancialStatementCustomFilterChanged(FinancialStatementCustomFilter filter, boolean updateFilterFragment) {
		// The options menu is invalidated right after the assignment so the clear-filter
		// visibility is recomputed from the new filter.
		_filter = filter;

		// reset filter menu
        getActivity().invalidateOptionsMenu();

		// notify list
		FinancialStatementListFragment listFragment = (FinancialStatementListFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST);
		if (listFragment != null) {
			listFragment.onFilterChanged();
		}
		// notify overview
		FinancialStatementOverviewFragment overviewFragment = (FinancialStatementOverviewFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_OVERVIEW);
		if (overviewFragment != null) {
			overviewFragment.onFilterChanged();
		}
		// sync filter with filter fragment
		if (updateFilterFragment) {
			FinancialStatementFilterFragment filterFragment = (FinancialStatementFilterFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_FILTER);
			if (filterFragment != null) {
				filterFragment.changeFilter(getFinancialStatementCustomFilter());
			}
		}
	}

	@Override
	public void onFinancialStatementSelected(UUID id) {
		showDetail(id);
	}

	private void initFilter(Bundle savedInstanceState) {
		// Yields null when there is no saved state or no value under the key, and then a default
		// filter is created.
		_filter = getFilterFromBundle(savedInstanceState, SAVED_STATE_FILTER);
		if (_filter == null)
			_filter = new FinancialStatementCustomFilter();
	}

	private FinancialStatementCustomFilter getFilterFromBundle(Bundle savedInstanceState, String key) {
		FinancialStatementCustomFilter retVal = null;

		if (savedInstanceState != null)
			retVal = (FinancialStatementCustomFilter) savedInstanceState.getSerializable(key);

		return retVal;
	}

	private void initializeLayout() {
		FinancialStatementListFragment fragment = createListFragment();

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// The list and the overview go in one transaction, and the overview is added only in
		// two-pane mode.
		transaction.replace(cz.solmetro.sfa.R.id.pnlList, fragment, FRAGMENT_TAG_LIST);

		if (pnlWorkspace != null)
			transaction.replace(cz.solmetro.sfa.R.id.pnlWorkspace, new FinancialStatementOverviewFragment(), FRAGMENT_TAG_OVERVIEW);

		transaction.commit();
	}

	private void resetSelection() {
		FinancialStatementListFragment listFragment = (FinancialStatementListFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST);
		if (listFragment != null)
			listFragment.resetSelection();
	}

	/**
	 * In single-pane mode the overview takes the list's place; in two-pane mode it fills the
	 * workspace, which goes back to its framed look.
	 */
	private void showOverview() {
		if (pnlWorkspace == null)
			getChildFragmentManager().beginTransaction().replace(cz.solmetro.sfa.R.id.pnlList, new FinancialStatementOverviewFragment(), FRAGMENT_TAG_OVERVIEW).commit();
		else {
			getChildFragmentManager().beginTransaction().replace(cz.solmetro.sfa.R.id.pnlWorkspace, new FinancialStatementOverviewFragment(), FRAGMENT_TAG_OVERVIEW).commit();
			updateWorkspaceLayout(false);
		}
	}

	private void showFilter() {
		FinancialStatementFilterFragment fragment = FinancialStatementFilterFragment.newInstance(getFinancialStatementCustomFilter());

		if (pnlWorkspace == null)
			getChildFragmentManager().beginTransaction().replace(cz.solmetro.sfa.R.id.pnlList, fragment, FRAGMENT_TAG_FILTER).commit();
		else {
			getChildFragmentManager().beginTransaction().replace(cz.solmetro.sfa.R.id.pnlWorkspace, fragment, FRAGMENT_TAG_FILTER).commit();
			updateWorkspaceLayout(false);
		}
	}

	private void showList() {
		// Acts only in single-pane mode, because in two-pane mode the list is never replaced.
		FinancialStatementListFragment fragment = createListFragment();
		if (pnlWorkspace == null) {
			getChildFragmentManager().beginTransaction().replace(cz.solmetro.sfa.R.id.pnlList, fragment, FRAGMENT_TAG_LIST).commit();
		}
	}

	private void showDetail(UUID id) {
		// In single-pane mode the detail opens in its own activity, keyed by the statement id.
		if (pnlWorkspace == null)
			startActivity(new FinancialStatementDetailActivity.IntentBuilder().setContext(getActivity()).setFinancialStatementId(id).build());
		else {
			FinancialStatementDetailFragment fragment = FinancialStatementDetailFragment.newInstance(id);
			getChildFragmentManager().beginTransaction().replace(cz.solmetro.sfa.R.id.pnlWorkspace, fragment, FRAGMENT_TAG_DETAIL).commit();
			// Runs the commit now instead of later, before the workspace switches to fullscreen.
			getChildFragmentManager().executePendingTransactions();

			updateWorkspaceLayout(true);
		}
	}

	private FinancialStatementListFragment createListFragment() {
		// Tells the list whether it sits beside a workspace panel.
		return FinancialStatementListFragment.newInstance(pnlWorkspace != null);
	}

	/**
	 * Requires pnlWorkspace to be non-null and its layout params to be MarginLayoutParams.
	 * Fullscreen removes the background and all margins; otherwise the panel gets a white frame
	 * with PaddingSmall on top, right and bottom, and the left margin is always 0.
	 */
	private void updateWorkspaceLayout(boolean fullscreen) {
		pnlWorkspace.setBackgroundResource(fullscreen ? 0 : R.drawable.background_white_frame);
		int margin = fullscreen ? 0 : getResources().getDimensionPixelSize(R.dimen.PaddingSmall);
		((ViewGroup.MarginLayoutParams) pnlWorkspace.getLayoutParams()).setMargins(0, margin, margin, margin);
		// Changing the margin object in place does not trigger a relayout, so one is requested
		// here.
		pnlWorkspace.requestLayout();
	}

	/*
	 * IMasterFragment
	 */

	@Override
	public String getMenuId() {
		// For example, MENU_ID 33 becomes the string 33.
		return Integer.toString(MENU_ID);
	}

	@Override
	public String getTitle() {
		return SfaApp.getResString(R.string.financial_statements);
	}

	@Override
	public DetailFragmentProvider getDetailProvider() {
		// This section exposes no detail provider and no host-level filter; its own filter lives
		// in _filter, so the filter methods below do nothing.
		return null;
	}

	@Override
	public Object getFilter() {
		return null;
	}

	@Override
	public void filter(Object filter) {
	}

	@Override
	public boolean isFilterActive() {
		return false;
	}

	@Override
	public void resetFilter() {
	}

	@Override
	public void refreshItem(UUID id) {
	}

	@Override
	public void onFragmentSelected() {
	}

	@Override
	public void onTenantChanged() {
	}
}

/*
 * Hosts the sales section: a sale list in pnlList and, when the layout also has pnlWorkspace, a
 * second pane beside the list that shows the overview, the filter or a sale's detail. Without
 * pnlWorkspace, the overview and filter replace the list in pnlList, back navigation brings the
 * list back, and a selected sale opens in SaleDetailActivity. Child fragments are found again by
 * their tags. The one shared SaleCustomFilter lives here and is saved across recreation. Whenever
 * it changes, onSaleCustomFilterChanged pushes it to whichever list and overview fragments exist.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.SaleCustomFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterFragment;

import java.util.UUID;

public class SaleSectionFragment extends FragmentBase implements IMasterFragment, ISaleCustomFilterProvider, ISaleCustomFilterListener, ISaleListListener, IBackHandler {
    /**
     * Section id, handed out as a string by getMenuId.
     */
    public static final int MENU_ID = 15;

    private static final String SAVED_STATE_FILTER = "cz.solmetro.sfa.ui.vanselling.sale.SaleSectionFragment.Filter";
    private static final String FRAGMENT_TAG_LIST = "ListFragment";
    private static final String FRAGMENT_TAG_DETAIL = "DetailFragment";
    private static final String FRAGMENT_TAG_OVERVIEW = "OverviewFragment";
    private static final String FRAGMENT_TAG_FILTER = "FilterFragment";

    @IView private ViewGroup pnlList;
    @IView private ViewGroup pnlWorkspace;
    /**
     * The current sale filter. initFilter makes it non-null from onCreate on, and
     * onPrepareOptionsMenu relies on that.
     */
    private SaleCustomFilter _filter;

    public static SaleSectionFragment newInstance() {
        return new SaleSectionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter is set up before the options menu is enabled because onPrepareOptionsMenu
        // reads getSaleCustomFilter().isDefault().
        initFilter(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Children are created only on a fresh start, because after recreation the child fragment
        // manager brings back the previous children under their tags.
        if (savedInstanceState == null) {
            initializeLayout();
        }
        // update layout if detail fragment exists
        if ((getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAIL)) != null) {
            // Passing true drops the workspace frame and margins, so a restored detail keeps the
            // same look it had when first shown.
            updateWorkspaceLayout(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as a Serializable and read back by initFilter in onCreate.
        outState.putSerializable(SAVED_STATE_FILTER, getSaleCustomFilter());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sale_section_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The clear-filter item is visible only while the filter differs from the default.
        // onSaleCustomFilterChanged invalidates the menu so this check re-runs after each change.
        menu.findItem(R.id.menu_item_clear_filter).setVisible(!getSaleCustomFilter().isDefault());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is kept and returned only when none of this section's own items
        // matched.
        boolean result = super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_item_overview) {
            // The list selection is cleared first so no row stays highlighted while the overview
            // or filter takes over a pane.
            resetSelection();
            showOverview();
            return true;
        }

        if (item.getItemId() == R.id.menu_item_filter) {
            resetSelection();
            showFilter();
            return true;
        }

        if (item.getItemId() == R.id.menu_item_clear_filter) {
            // Clearing passes a fresh default filter with the reset flag set, so an open filter
            // fragment is also updated to show the empty values.
            onSaleCustomFilterChanged(new SaleCustomFilter(), true);
            return true;
        }

        return result;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sale_section_fragment;
    }

    /**
     * The generic IMasterFragment hooks here are empty or return null or false. Filtering in this
     * section goes through getSaleCustomFilter and onSaleCustomFilterChanged instead.
     */
    @Override
    public void onFragmentSelected() {
    }

    @Override
    public void refreshItem(UUID itemId) {

    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        return null;
    }

    @Override
    public void filter(Object filterValue) {

    }

    @Override
    public void resetFilter() {

    }

    @Override
    public boolean isFilterActive() {
        return false;
    }

    @Override
    public Object getFilter() {
        return null;
    }

    @Override
    public SaleCustomFilter getSaleCustomFilter() {
        return _filter;
    }

    @Override
    public boolean onBackPressed() {
        // handle back only if the list is not shown
        boolean listFragmentShown = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST) != null;
        // Example: in a single-pane layout with the filter showing, back swaps the list back in
        // and returns true, so the event is consumed. With the list already present, it returns
        // false and the host handles back.
        if (!listFragmentShown) {
            showList();
        }
        return !listFragmentShown;
    }

    @Override
    public void onSaleCustomFilterChanged(SaleCustomFilter sender, boolean isResetFilter) {
        // The new filter object replaces the old reference rather than being copied into it.
        _filter = sender;

        // Re-runs onPrepareOptionsMenu so the visibility of the clear-filter item follows the new
        // filter.
        getActivity().invalidateOptionsMenu();
        SaleListFragment listFragment = (SaleListFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST);
        if (listFragment != null) {
            listFragment.onFilterChanged();
        }

        SaleOverviewFragment overviewFragment = (SaleOverviewFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_OVERVIEW);
        if (overviewFragment != null) {
            overviewFragment.onFilterChanged();
        }

        // The filter fragment is updated only on a reset (the clear-filter item or a tenant
        // change), so it shows the values that were just put in place.
        if (isResetFilter) {
            SaleFilterFragment filterFragment = (SaleFilterFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_FILTER);
            if (filterFragment != null) {
                filterFragment.changeFilter(getSaleCustomFilter());
            }
        }
    }

    @Override
    public void onSaleSelected(UUID saleId) {
        showDetail(saleId);
    }

    @Override
    public String getMenuId() {
        return Integer.toString(MENU_ID);
    }

    @Override
    public String getTitle() {
        return SfaApp.getResString(R.string.sales);
    }

    @Override
    public void onTenantChanged() {
        // A tenant switch drops any filter and resets an open filter fragment, the same way the
        // clear-filter item does.
        onSaleCustomFilterChanged(new SaleCustomFilter(), true);
    }

    //region private methods
    private void initFilter(Bundle savedInstanceState) {
        // Falls back to a new default filter when there is no saved state or no filter under the
        // key.
        _filter = getFilterFromBundle(savedInstanceState, SAVED_STATE_FILTER);
        if (_filter == null) {
            _filter = new SaleCustomFilter();
        }
    }

    private SaleCustomFilter getFilterFromBundle(Bundle bundle, String key) {
        if (bundle != null) {
            return (SaleCustomFilter) bundle.getSerializable(key);
        }
        return null;
    }

    private void initializeLayout() {
        SaleListFragment saleListFragment = createListFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Replacing with tags lets later lookups by FRAGMENT_TAG_LIST and FRAGMENT_TAG_OVERVIEW
        // find these children.
        transaction.replace(R.id.pnlList, saleListFragment, FRAGMENT_TAG_LIST);
        // A null pnlWorkspace is treated throughout this class as the single-pane layout, so the
        // overview is added only when the workspace pane exists.
        if (pnlWorkspace != null) {
            transaction.replace(R.id.pnlWorkspace, new SaleOverviewFragment(), FRAGMENT_TAG_OVERVIEW);
        }
        transaction.commit();
    }

    private void resetSelection() {
        SaleListFragment listFragment = (SaleListFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST);
        if (listFragment != null) {
            listFragment.resetSelection();
        }
    }

    private void showOverview() {
        // In single pane the overview takes the list's place. In two panes it fills the workspace,
        // which gets the framed style.
        if (pnlWorkspace == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.pnlList, new SaleOverviewFragment(), FRAGMENT_TAG_OVERVIEW).commit();
        } else {
            getChildFragmentManager().beginTransaction().replace(R.id.pnlWorkspace, new SaleOverviewFragment(), FRAGMENT_TAG_OVERVIEW).commit();
            updateWorkspaceLayout(false);
        }
    }

    private void showFilter() {
        SaleFilterFragment filterFragment = SaleFilterFragment.newInstance(getSaleCustomFilter(), SaleFilterFragment.MODE_ALL, SaleFilterFragment.RESPONSE_TYPE_IMMEDIATE, true);
        if (pnlWorkspace == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.pnlList, filterFragment, FRAGMENT_TAG_FILTER).commit();
        } else {
            getChildFragmentManager().beginTransaction().replace(R.id.pnlWorkspace, filterFragment, FRAGMENT_TAG_FILTER).commit();
            updateWorkspaceLayout(false);
        }
    }

    private void showList() {
        // Only the single-pane case needs this, since this class replaces the content of pnlList
        // only when pnlWorkspace is null.
        SaleListFragment saleListFragment = createListFragment();
        if (pnlWorkspace == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.pnlList, saleListFragment, FRAGMENT_TAG_LIST).commit();
        }
    }

    private void showDetail(UUID saleId) {
        // In single pane the detail opens as a separate activity. In two panes it is shown in the
        // workspace.
        if (pnlWorkspace == null) {
            Intent intent = new SaleDetailActivity.IntentBuilder()
                    .setContext(getActivity())
                    .setSaleId(saleId)
                    .build();
            startActivity(intent);
        } else {
            SaleDetailFragment saleDetailFragment = SaleDetailFragment.newInstance(saleId, null);
            getChildFragmentManager().beginTransaction().replace(R.id.pnlWorkspace, saleDetailFragment, FRAGMENT_TAG_DETAIL).commit();
            // Runs the commit at once, so the detail fragment is in place before the workspace is
            // restyled.
            getChildFragmentManager().executePendingTransactions();
            updateWorkspaceLayout(true);
        }
    }

    private SaleListFragment createListFragment() {
        // Tells the list whether it sits beside a workspace pane.
        return SaleListFragment.newInstance(pnlWorkspace != null);
    }

    private void updateWorkspaceLayout(boolean isDetailShown) {
        // With the detail shown there is no background and all margins are 0. Otherwise the
        // workspace gets the white frame and PaddingSmall on top, right and bottom, and the left
        // margin stays 0 in both cases. pnlWorkspace must be non-null here.
        pnlWorkspace.setBackgroundResource(isDetailShown ? 0 : R.drawable.background_white_frame);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pnlWorkspace.getLayoutParams();
        int margins = isDetailShown ? 0 : getResources().getDimensionPixelSize(R.dimen.PaddingSmall);
        params.setMargins(0, margins, margins, margins);
        // requestLayout makes the changed margins take effect, since setMargins alone only edits
        // the params object.
        pnlWorkspace.requestLayout();
    }

    //endregion
}

/*
 * Maps tab ids to the order's header and items fragments. It creates the overview and filter
 * fragments, seeded with the order list's current filter when a filter provider was given. Unknown
 * tab ids are passed to DetailFragmentProvider.
 */
package cz.solmetro.sfa.ui.order;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.listeners.IOrderCustomFilterProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of one order: a header tab ("1") and an items tab ("2"); the overview sums the orders the
 * list's filter selects, and the filter fragment edits that filter.
 */
public class OrderDetailFragmentProvider extends DetailFragmentProvider {

    /**
     * Tab ids must match the branches of getDetailFragment; the labels are read once, when the class
     * loads.
     */
    public static List<SfaMenuView.MenuItem> ITEMS;

    static {
        ITEMS = new ArrayList<>();
        // The label comes from the application's resources, in the language in effect when the
        // class loads.
        ITEMS.add(new SfaMenuView.MenuItem("1", -1, SfaApp.getResString(R.string.header)));
        ITEMS.add(new SfaMenuView.MenuItem("2", -1, SfaApp.getResString(R.string.items)));
    }

    /**
     * The order list whose filter the overview starts with; null when the provider is created by its
     * class (DetailActivity), then the overview starts without a filter.
     */
    private final IOrderCustomFilterProvider _filterProvider;

    public OrderDetailFragmentProvider() {
        this(null);
    }

    public OrderDetailFragmentProvider(IOrderCustomFilterProvider filterProvider) {
        _filterProvider = filterProvider;
    }

    @Override
    public List<SfaMenuView.MenuItem> getTabs() {
        return ITEMS;
    }

    @Override
    public List<SfaMenuView.MenuItem> getActions() {
        // Orders have no actions here; the result is null, not an empty list.
        return null;
    }

    @Override
    public IOverview getOverview() {
        OrderOverviewFragment overview = new OrderOverviewFragment();
        if (_filterProvider != null) {
            // The filter is read once, when the overview is created, so a later filter change
            // needs a new overview.
            overview.setFilter(_filterProvider.getOrderCustomFilter());
        }
        return overview;
    }

    @Override
    public FragmentBase getFilterFragment() {
        OrderFilterFragment filterFragment = new OrderFilterFragment();
        if (_filterProvider != null) {
            // The filter is read when the fragment is created, as it is for the overview.
            filterFragment.setFilter(_filterProvider.getOrderCustomFilter());
        }
        return filterFragment;
    }

    @Override
    public Fragment getDetailFragment(Fragment parentFragment, String tabId) {
        if ("1".equals(tabId)) {
            // newInstance takes no id. The caller adds the order id to the fragment's arguments,
            // as OrderDetailDialog.showTab does.
            return OrderHeaderFragment.newInstance();
        } else if ("2".equals(tabId)) {
            return OrderItemsFragment.newInstance();
        }
        return super.getDetailFragment(parentFragment, tabId);
    }
}

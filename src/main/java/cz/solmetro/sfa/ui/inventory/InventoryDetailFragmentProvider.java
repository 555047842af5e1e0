/*
 * Supplies the inventory section's parts to the detail host: three tab menu items, an overview
 * fragment, a filter fragment and one detail fragment per tab. The tab ids "1", "2" and "3" stored
 * in ITEMS are the same strings getDetailFragment matches on, so adding or renaming a tab means
 * changing both places together.
 */
package cz.solmetro.sfa.ui.inventory;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;

import java.util.ArrayList;
import java.util.List;

public class InventoryDetailFragmentProvider extends DetailFragmentProvider {

    /**
     * Filled once in the static block when the class loads. getTabs returns this list object
     * itself rather than a copy, so a caller that edits it changes the tabs for every instance.
     */
    public static List<SfaMenuView.MenuItem> ITEMS;

    static {

        ITEMS = new ArrayList<>();
        ITEMS.add(new SfaMenuView.MenuItem("1", -1, SfaApp.getResString(R.string.inventory_detail_header_shortcut)));
        ITEMS.add(new SfaMenuView.MenuItem("2", -1, SfaApp.getResString(R.string.inventory_detail_check_shortcut)));
        ITEMS.add(new SfaMenuView.MenuItem("3", -1, SfaApp.getResString(R.string.inventory_detail_remainder_shortcut)));


    }

    @Override
    public List<SfaMenuView.MenuItem> getTabs() {
        return ITEMS;
    }

    @Override
    public IOverview getOverview() {
        return new InventoryOverviewFragment();
    }

    @Override
    public FragmentBase getFilterFragment() {
        return new InventoryFilterFragment();
    }

    @Override
    public Fragment getDetailFragment(Fragment hostFragment, String tabId) {
        // An id other than "1", "2" or "3" falls through to the null return, and a null tabId
        // throws here because equals is called on it.
        if (tabId.equals("1")) {
            return InventoryHeaderFragment.newInstance(hostFragment);
        } else if (tabId.equals("2")) {
            return InventoryChecksFragment.newInstance(hostFragment);
        } else if (tabId.equals("3")) {
            return InventoryRemainFragment.newInstance(hostFragment);
        }

        return null;
    }

    @Override
    public List<SfaMenuView.MenuItem> getActions() {
        return null;
    }
}

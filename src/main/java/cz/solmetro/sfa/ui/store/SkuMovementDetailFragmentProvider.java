/*
 * Supplies the SKU movement section's detail pieces: a single tab, no actions, the overview and
 * the filter fragment. Tab "1" maps to SkuMovementItemsFragment, and any other tab id falls
 * through to the base provider.
 */
package cz.solmetro.sfa.ui.store;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of one SKU movement: its items (tab "1"); the overview counts the movements the section's
 * filter selects, and the filter fragment edits that filter.
 */
public class SkuMovementDetailFragmentProvider extends DetailFragmentProvider {

    /**
     * The tab id must match getDetailFragment; the label is read once, when the class loads.
     */
    public static List<SfaMenuView.MenuItem> ITEMS;

    static {
        ITEMS = new ArrayList<>();
        ITEMS.add(new SfaMenuView.MenuItem("1", -1, SfaApp.getResString(R.string.sku_movement_items)));
    }

    @Override
    public List<SfaMenuView.MenuItem> getTabs() {
        // Every call returns the same shared static list.
        return ITEMS;
    }

    @Override
    public List<SfaMenuView.MenuItem> getActions() {
        // Returns null because the detail has no action items.
        return null;
    }

    @Override
    public IOverview getOverview() {
        return new SkuMovementOverviewFragment();
    }

    @Override
    public FragmentBase getFilterFragment() {
        return new SkuMovementFilterFragment();
    }

    @Override
    public Fragment getDetailFragment(Fragment parentFragment, String tabId) {
        if ("1".equals(tabId)) {
            // parentFragment is not used for this tab.
            return SkuMovementItemsFragment.newInstance();
        }
        return super.getDetailFragment(parentFragment, tabId);
    }
}

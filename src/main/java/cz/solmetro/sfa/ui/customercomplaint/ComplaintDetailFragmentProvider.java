/*
 * Supplies the two tabs of the complaint detail and maps each tab id to a fresh header or items
 * fragment, handing any other id to the base provider.
 */
package cz.solmetro.sfa.ui.customercomplaint;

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
 * Read-only detail of one customer complaint: a header tab ("1") and an items tab ("2"). It has no
 * overview, filter or actions, because complaints are listed only inside a customer.
 */
public class ComplaintDetailFragmentProvider extends DetailFragmentProvider {

    /**
     * Tab ids must match the branches of getDetailFragment; the labels are read once, when the class
     * loads.
     */
    public static List<SfaMenuView.MenuItem> ITEMS;

    static {
        // Filled once in a static block, so the labels stay in the language that was active when
        // the class loaded.
        ITEMS = new ArrayList<>();
        ITEMS.add(new SfaMenuView.MenuItem("1", -1, SfaApp.getResString(R.string.header)));
        ITEMS.add(new SfaMenuView.MenuItem("2", -1, SfaApp.getResString(R.string.items)));
    }

    @Override
    public List<SfaMenuView.MenuItem> getTabs() {
        // Returns the same shared list to every caller, so a change to it affects every dialog.
        return ITEMS;
    }

    @Override
    public List<SfaMenuView.MenuItem> getActions() {
        // Null means the detail has no action menu.
        return null;
    }

    @Override
    public IOverview getOverview() {
        return null;
    }

    @Override
    public FragmentBase getFilterFragment() {
        return null;
    }

    @Override
    public Fragment getDetailFragment(Fragment parentFragment, String tabId) {
        if ("1".equals(tabId)) {
            return ComplaintHeaderFragment.newInstance();
        } else if ("2".equals(tabId)) {
            return ComplaintItemsFragment.newInstance();
        }
        // Ids other than "1" and "2" are resolved by the base provider.
        return super.getDetailFragment(parentFragment, tabId);
    }
}

/*
 * Supplies the personal store detail screen with one tab and no actions, and creates new overview,
 * detail and filter fragments on each call.
 */
package cz.solmetro.sfa.ui.store;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;

import java.util.ArrayList;
import java.util.List;

public class PersonalStoreDetailFragmentProvider extends DetailFragmentProvider {
    /**
     * Filled once by the static block; getTabs returns this same mutable list every time.
     */
    public static List<SfaMenuView.MenuItem> ITEMS = new ArrayList<SfaMenuView.MenuItem>();

    static {
        ITEMS.add(new SfaMenuView.MenuItem("1", -1, "D"));
    }

    @Override
    public List<SfaMenuView.MenuItem> getTabs() {
        return ITEMS;
    }

    @Override
    public List<SfaMenuView.MenuItem> getActions() {
        // Null rather than an empty list, so callers must handle null.
        return null;
    }

    @Override
    public IOverview getOverview() {
        return new PersonalStoreOverviewFragment();
    }

    /**
     * Both arguments are ignored; every tab gets a new PersonalStoreDetailFragment.
     */
    @Override
    public Fragment getDetailFragment(Fragment fr, String tab) {
        return new PersonalStoreDetailFragment();
    }

    @Override
    public FragmentBase getFilterFragment() {
        return new PersonalStoreFilterFragment();
    }
}

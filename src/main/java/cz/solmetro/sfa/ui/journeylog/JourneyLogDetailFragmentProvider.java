/*
 * Supplies the journey-log parts for the generic detail screen: a single tab, the overview list,
 * the detail fragment, the filter fragment and no actions.
 */
package cz.solmetro.sfa.ui.journeylog;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;

import java.util.ArrayList;
import java.util.List;

public class JourneyLogDetailFragmentProvider extends DetailFragmentProvider {

    /**
     * A static list filled once by the static block below, and getTabs returns this same instance.
     */
    public static List<SfaMenuView.MenuItem> ITEMS = new ArrayList<>();

    static {
        ITEMS.add(new SfaMenuView.MenuItem("1", -1, "D"));
    }

    @Override
    public List<SfaMenuView.MenuItem> getTabs() {
        return ITEMS;
    }

    @Override
    public IOverview getOverview() {
        return new JourneyLogOverviewFragment();
    }

    @Override
    public Fragment getDetailFragment(Fragment fragment, String tabId) {
        // Both arguments are ignored and a new detail fragment is returned each time; it still
        // needs an argument bundle before onActivityCreated runs.
        return new JourneyLogDetailFragment();
    }

    @Override
    public FragmentBase getFilterFragment() {
        return new JourneyLogFilterFragment();
    }

    @Override
    public List<SfaMenuView.MenuItem> getActions() {
        // Returns null rather than an empty list.
        return null;
    }
}

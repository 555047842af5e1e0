/*
 * Supplies the parts of the business request detail screen: a single tab keyed "1", an overview
 * fragment, a filter fragment, the detail fragment for that tab, and no actions.
 */
package cz.solmetro.sfa.ui.businessrequest;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;

import java.util.ArrayList;
import java.util.List;

public class BusinessRequestDetailFragmentProvider extends DetailFragmentProvider {
    /**
     * One shared static list, filled once when the class loads; getTabs hands out this same
     * instance, so any change a caller makes is seen by every provider.
     */
    public static List<SfaMenuView.MenuItem> ITEMS = new ArrayList<>();

    static {
        // přidáme hlavičku
        ITEMS.add(new SfaMenuView.MenuItem("1", -1, SfaApp.getResString(R.string.business_request_detail_header_shortcut)));
    }

    @Override
    public List<SfaMenuView.MenuItem> getTabs() {
        return ITEMS;
    }

    @Override
    public IOverview getOverview() {
        return new BusinessRequestOverviewFragment();
    }

    @Override
    public FragmentBase getFilterFragment() {
        return new BusinessRequestFilterFragment();
    }

    @Override
    public Fragment getDetailFragment(Fragment fragment, String id) {
        // Only the id "1" maps to a fragment and any other id yields null; a null id throws
        // NullPointerException because equals is called on it.
        return id.equals("1") ? new BusinessRequestDetailFragment2() : null;
    }

    @Override
    public List<SfaMenuView.MenuItem> getActions() {
        return null;
    }


}

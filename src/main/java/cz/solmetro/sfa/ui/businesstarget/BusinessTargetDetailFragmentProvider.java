/*
 * Configures the business-target detail screen: two tabs, no actions, an overview fragment and a
 * filter fragment. It maps each tab's selection key to a fragment. The keys "1" and "2" created in
 * ensureMenuItems must match the keys tested in getDetailFragment. Any other key falls through to
 * the superclass.
 */
package cz.solmetro.sfa.ui.businesstarget;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;

import java.util.ArrayList;
import java.util.List;

public class BusinessTargetDetailFragmentProvider extends DetailFragmentProvider {
    /**
     * Public and mutable; each provider instance fills its own list once, in its constructor.
     */
    public List<SfaMenuView.MenuItem> ITEMS = new ArrayList<>();

    public BusinessTargetDetailFragmentProvider() {
        ensureMenuItems();

    }

    @Override
    public List<SfaMenuView.MenuItem> getTabs() {
        return ITEMS;
    }

    @Override
    public List<SfaMenuView.MenuItem> getActions() {
        // Returns null rather than an empty list when there are no actions.
        return null;
    }

    @Override
    public IOverview getOverview() {
        return new BusinessTargetOverviewFragment();
    }

    @Override
    public FragmentBase getFilterFragment() {
        return new BusinessTargetFilterFragment();
    }

    @Override
    public Fragment getDetailFragment(Fragment hostFragment, String selection) {
        // Calls equals on selection, so a null selection throws here.
        if (selection.equals("1")) {
            return new BusinessTargetDetailFragment();
        }

        if (selection.equals("2")) {
            return new BusinessTargetCustomersFragment();
        }

        return super.getDetailFragment(hostFragment, selection);
    }

    protected void ensureMenuItems() {
        // Each key's label is read from resources when the provider is constructed.
        ITEMS.add(new SfaMenuView.MenuItem("1", -1, SfaApp.getResString(R.string.business_target_detail_header_shortcut)));
        ITEMS.add(new SfaMenuView.MenuItem("2", -1, SfaApp.getResString(R.string.business_target_detail_customers_shortcut)));
    }
}

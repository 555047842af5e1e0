/*
 * Describes the store-items detail screen: two tabs for material and movements, an overview
 * fragment, a filter fragment and a null action list. getDetailFragment maps the tab id from
 * getTabs to its fragment and passes any other id to the base class.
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

public class StoreItemsDetailFragmentProvider extends DetailFragmentProvider {

    /**
     * Built once when the class loads, and its ids "1" and "2" must match the strings tested in
     * getDetailFragment.
     */
    public static List<SfaMenuView.MenuItem> ITEMS = new ArrayList<>();
    static {
        ITEMS.add(new SfaMenuView.MenuItem("1", -1, SfaApp.getResString(R.string.store_items_tab_material)));
        ITEMS.add(new SfaMenuView.MenuItem("2", -1, SfaApp.getResString(R.string.store_items_tab_movements)));
    }

    @Override
    public List<SfaMenuView.MenuItem> getTabs() {
        return ITEMS;
    }

    @Override
    public IOverview getOverview() {
        return new StoreItemsOverviewFragment();
    }

    @Override
    public Fragment getDetailFragment(Fragment parentFragment, String groupId) {
        if(groupId.equals("1"))
            return new StoreItemsMaterialFragment();
        if(groupId.equals("2"))
            return new StoreItemsMovementsFragment();
        return super.getDetailFragment(parentFragment, groupId);
    }

    public FragmentBase getFilterFragment() {
        return new StoreItemsFilterFragment();
    }

    @Override
    public List<SfaMenuView.MenuItem> getActions() {
        return null;
    }
}

/*
 * Supplies the work procedures section's parts to the generic detail framework. It offers a single
 * tab entry, no actions and no filter fragment. It builds a new overview fragment or detail
 * fragment on each request.
 */
package cz.solmetro.sfa.ui.workprocedures;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;

import java.util.ArrayList;
import java.util.List;

public class WorkProceduresDetailFragmentProvider extends DetailFragmentProvider {
    /**
     * One shared static list, filled once by the static initializer. getTabs returns this same
     * list instance to every caller.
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
        return null;
    }

    @Override
    public FragmentBase getFilterFragment() {
        return null;
    }

    @Override
    public IOverview getOverview() {
            return new WorkProceduresOverviewFragment();
    }

    @Override
    public Fragment getDetailFragment(Fragment caller, String menuId) {

        return new WorkProcedureDetailFragment();
    }


}

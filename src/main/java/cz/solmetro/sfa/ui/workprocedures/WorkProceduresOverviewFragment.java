/*
 * A layout-only overview panel. The activity's showOverview puts it into the detail container, and
 * the detail provider's getOverview creates it. It returns itself as the overview fragment and
 * ignores any filter passed in.
 */
package cz.solmetro.sfa.ui.workprocedures;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.IOverview;

public class WorkProceduresOverviewFragment extends FragmentBase implements IOverview {
    @Override
    protected int getLayoutResId() {
        return R.layout.work_prodedures_overview;
    }

    public static WorkProceduresOverviewFragment newInstance() {
        return new WorkProceduresOverviewFragment();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void setFilter(Object filter) {
    }
}

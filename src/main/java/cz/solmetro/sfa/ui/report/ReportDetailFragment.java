/*
 * Inflates the report_detail_fragment layout, calls updateControls, and returns the view; as an
 * IOverview it hands back itself from getFragment.
 */
package cz.solmetro.sfa.ui.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.IOverview;

public class ReportDetailFragment extends FragmentBase implements IOverview {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.report_detail_fragment, container, false);

        updateControls();

        return view;
    }

    private void updateControls() {

    }


    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void setFilter(Object o) {
        
    }

    public void setReportFragment(Fragment fragment)
    {
    }
}

/*
 * Supplies the overview section for business requests. control() builds a SectionOverviewControl
 * with a fixed UUID and a supplier that selects list data using the current filter. setFilter
 * accepts only a BusinessRequestListFilter, and getFragment returns the fragment itself to
 * IOverview callers.
 */
package cz.solmetro.sfa.ui.businessrequest;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.data.BusinessRequestListData;
import cz.solmetro.sfa.filters.BusinessRequestListFilter;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.SectionOverviewControl;

import java.util.UUID;

public class BusinessRequestOverviewFragment extends FragmentBase implements IOverview {
    private BusinessRequestListFilter filter;
    @Override
    protected Control control() throws Exception {
        // The supplier reads the filter field each time it runs, so a filter set after the control
        // is built is still used; before any setFilter call the field is null.
        return new SectionOverviewControl(this::requireContext, this::bag,
                UUID.fromString("221c5e4e-e85e-410d-99fd-dcf4c732d144"),
                () -> BusinessRequestListData.select(filter));
    }

    @Override
    public void setFilter(Object filter) {
        // Any other type, including null, leaves the previous filter in place.
        if (filter instanceof BusinessRequestListFilter) {
            this.filter = (BusinessRequestListFilter) filter;
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}

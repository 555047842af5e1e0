/*
 * Supplies a customer overview as a SectionOverviewControl built with a fixed section identifier
 * and an SQL select generated from the customer filter. The select is built inside a lambda that
 * reads the filter field when it is invoked, so it uses whatever filter is current then; setFilter
 * ignores any filter that is not a CustomerFilter.
 */
package cz.solmetro.sfa.ui.customer;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.dao.queryclauses.SqlSelectGenerator;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.data.CustomerListItem;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.SectionOverviewControl;

import java.util.UUID;

public class CustomerOverviewFragment extends FragmentBase implements IOverview {

    private CustomerFilter filter;

    @Override
    protected Control control() throws Exception {
        return new SectionOverviewControl(this::requireContext, this::bag, UUID.fromString("25503bd3-27c8-4f55-a827-67757c30e9f3"), ()
                -> (new SqlSelectGenerator()).getSelect(new CustomerListItem.ClauseProvider().getSelectClauses(filter)));
    }

    @Override
    public void setFilter(Object filter) {
        if (filter instanceof CustomerFilter) this.filter = (CustomerFilter) filter;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

}

/*
 * Supplies the business-target overview as a SectionOverviewControl. The control receives the
 * context, this fragment's bag, a fixed section UUID and a supplier. The supplier builds an SQL
 * select from the list data's select clauses plus the current filter's clauses.
 */
package cz.solmetro.sfa.ui.businesstarget;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.SqlSelectGenerator;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.data.BusinessTargetListData;
import cz.solmetro.sfa.filters.BusinessTargetFilter;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.SectionOverviewControl;

import java.util.UUID;

public class BusinessTargetOverviewFragment extends FragmentBase implements IOverview {




    /**
     * Set only through setFilter; while null, the filter clause collection is built from null.
     */
    private BusinessTargetFilter filter;

    @Override
    protected Control control() throws Exception {
        return new SectionOverviewControl(
                this::requireContext,
                () -> this.bag(),
                UUID.fromString("edca73f4-4274-495c-9bc1-aa6f71b6d19c"),
                () -> new SqlSelectGenerator().getSelect(
                        new ClauseCollection(new BusinessTargetListData.ClauseProvider().getSelectClauses()),
                        new ClauseCollection(this.filter == null ? null : filter.getFilter())));
    }

    @Override
    public void setFilter(Object filter) {
        // Anything other than a BusinessTargetFilter, including null, is ignored and the previous
        // filter is kept.
        if (filter instanceof BusinessTargetFilter){
            this.filter = (BusinessTargetFilter)filter;
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}

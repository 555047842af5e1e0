/*
 * Provides a products overview section whose query is the SQL select built from SkuListItem
 * clauses for the current SkuFilter, set through setFilter.
 */
package cz.solmetro.sfa.ui.products;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.dao.queryclauses.SqlSelectGenerator;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.data.SkuListItem;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.SectionOverviewControl;

import java.util.UUID;

public class ProductsOverviewFragment extends FragmentBase implements IOverview {

    private SkuFilter filter;

    @Override
    protected Control control() throws Exception {
        // The query lambda reads the filter field each time it runs, so a filter set after
        // control() still applies, and null is passed if no filter was ever set.
        return new SectionOverviewControl(this::requireContext, () -> bag(), UUID.fromString("fe5dbf6f-c4cc-480a-a3f2-303088c50522"), () -> {
            return new SqlSelectGenerator().getSelect(new SkuListItem.ClauseProvider().getSelectClauses(filter));
        });
    }

    @Override
    public void setFilter(Object filter) {
        // Filters of any other type are ignored and leave the previous filter in place.
        if (filter instanceof SkuFilter) {
            this.filter = (SkuFilter)filter;
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}

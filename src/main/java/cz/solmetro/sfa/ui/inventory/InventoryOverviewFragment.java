/*
 * Provides the inventory overview as a SectionOverviewControl. The control is given a context
 * supplier, the bag, a fixed section UUID and a supplier of SQL text. That SQL is built from the
 * Inventory DAO using the current filter's clause, or with no clause when no filter is set.
 */
package cz.solmetro.sfa.ui.inventory;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.dao.queryclauses.OrmLiteSelectBuilder;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.filters.InventoryFilter;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.SectionOverviewControl;

import java.util.UUID;

public class InventoryOverviewFragment extends FragmentBase implements IOverview {

    private InventoryFilter filter;

    @Override
    protected Control control() throws Exception {
        // The SQL is produced inside a lambda, so it reads the filter field on each call and picks
        // up filters set after the control was created.
        return new SectionOverviewControl(this::requireContext,() -> bag(),
                UUID.fromString("e60474e7-89cc-4eb5-80cb-6c0fe55a82d1"),
                () -> new OrmLiteSelectBuilder<>(getDao(Inventory.class).getDbDao())
                        .getSelect(filter != null ? filter.getFilter() : null)
                        .prepareStatementString());
    }

    @Override
    public void setFilter(Object filter) {
        // Arguments that are not an InventoryFilter, null included, are ignored and the previous
        // filter is kept.
        if (filter instanceof InventoryFilter) {
            this.filter = (InventoryFilter) filter;
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}

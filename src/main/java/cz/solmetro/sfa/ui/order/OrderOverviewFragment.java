/*
 * Shows an order overview screen built from a SectionOverviewControl, which queries customer order
 * list data narrowed by the order filter last passed in through setFilter.
 */
package cz.solmetro.sfa.ui.order;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.data.CustomerOrderListData;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.SectionOverviewControl;

import java.util.UUID;

public class OrderOverviewFragment extends FragmentBase implements IOverview
{
    private OrderCustomFilter _customFilter;

    @Override
    protected Control control() throws Exception {
        // The query lambda reads _customFilter each time it runs, so a filter set after control()
        // still applies to later queries.
        return new SectionOverviewControl(
            this::requireContext,
            this::bag,
            UUID.fromString("0986bf49-7c7d-4d8e-9355-fb3fbbac948e"),
            () -> CustomerOrderListData.select(null, null, _customFilter)
        );
    }

    @Override
    public void setFilter(Object customFilter)
    {
        // Any other type, null included, is ignored and the previous filter is kept.
        if (customFilter instanceof OrderCustomFilter) {
            _customFilter = (OrderCustomFilter) customFilter;
        }
    }

    @Override
    public Fragment getFragment()
    {
        return this;
    }
}

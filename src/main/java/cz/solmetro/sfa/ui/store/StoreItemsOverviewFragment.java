/*
 * Overview page for the store items section, shown in place of the master list. control() builds a
 * SectionOverviewControl from suppliers of the context and bag, a fixed UUID, and a supplier of
 * SQL text. That text is an OrmLite select made from the filter of the section the host activity
 * has loaded. setFilter does nothing because the filter is read from the activity whenever the
 * supplier runs.
 */
package cz.solmetro.sfa.ui.store;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.dao.queryclauses.OrmLiteSelectBuilder;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.SectionOverviewControl;

import java.util.UUID;

public class StoreItemsOverviewFragment extends FragmentBase implements IOverview {

    @Override
    protected Control control() throws Exception {
        // The SQL supplier casts the activity to IMasterContainer and the loaded section's filter
        // to SkuStoreItemFilter, so a host or filter of another type gives a ClassCastException
        // when it runs.
        return new SectionOverviewControl(this::requireContext,
            this::bag,
            UUID.fromString("fd833e1d-e0aa-450a-b2b4-b8bbfefa6fcf"),
            () -> new OrmLiteSelectBuilder<>(getDao(SkuStoreItem.class).getDbDao())
                .getSelect(((SkuStoreItemFilter)((IMasterContainer) getActivity()).getLoadedSection().getFilter()).getFilter())
                .prepareStatementString());
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void setFilter(Object filter) { }

}

/*
 * Provides the merchandising overview through a SectionOverviewControl. It gives the control the
 * context, the bag, a fixed UUID and a supplier of SQL text. When the supplier is called, it
 * builds the select from the filter of the section currently loaded in the hosting
 * IMasterContainer. Because the filter is read there, the overview keeps no filter of its own.
 */
package cz.solmetro.sfa.ui.merchandiser;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.dao.queryclauses.OrmLiteSelectBuilder;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.entities.CustomerMerchandiser;
import cz.solmetro.sfa.filters.CustomerMerchandiserFilter;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.SectionOverviewControl;

import java.util.UUID;

public class MerchandisingOverviewFragment extends FragmentBase implements IOverview {
	@Override
	protected Control control() throws Exception {
		// The query is built only when the supplier is called, so it reflects the section filter
		// at that moment; the activity must implement IMasterContainer and its loaded section must
		// hold a CustomerMerchandiserFilter.
		return new SectionOverviewControl(
				this::requireContext,
				this::bag,
				UUID.fromString("c3de482f-1dfd-463b-94e5-b3698ad5574e"),
				() -> new OrmLiteSelectBuilder<>(getDao(CustomerMerchandiser.class).getDbDao())
						.getSelect(
								((CustomerMerchandiserFilter)
										((IMasterContainer)getActivity())
												.getLoadedSection()
												.getFilter())
										.getFilter())
							.prepareStatementString()
		);
	}

	@Override
	public Fragment getFragment() {
		return this;
	}

	@Override
	public void setFilter(Object filter) {
		// Nothing needed
	}
}

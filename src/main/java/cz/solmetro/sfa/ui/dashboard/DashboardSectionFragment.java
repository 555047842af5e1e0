/*
 * Shows the main dashboard as a master section. control() nests a DashboardControl, for the
 * location found by the code "A_SFA_MAIN", inside a details control and a full-screen outfit
 * control, and each of them gets the fragment's context supplier. The other IMasterFragment
 * methods report no active filter, no filter object and no detail provider, and do nothing on
 * selection, refresh, filter reset or tenant change.
 */
package cz.solmetro.sfa.ui.dashboard;

import cz.solmetro.amber.dashboard.ui.DashboardControl;
import cz.solmetro.amber.dashboard.ui.DashboardLocationIdByCode;
import cz.solmetro.amber.text.TextOf;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.DetailsControl;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.common.DefaultEntireScreenOutfitControl;

import java.util.UUID;

public class DashboardSectionFragment extends FragmentBase implements IMasterFragment {
	public static final int MENU_ID = 36;

	@Override
	protected Control control() throws Exception {
		// Context is passed as a method reference, so each control asks for it when it needs it;
		// requireContext throws if the fragment is not attached at that moment.
		return new DefaultEntireScreenOutfitControl(
				this::requireContext,
				new DetailsControl(
						this::requireContext,
						new DashboardControl(
								this::requireContext,
								this::bag,
								new DashboardLocationIdByCode(() -> "A_SFA_MAIN"),
								new TextOf(""))));
	}

	@Override
	public String getMenuId() {
		// The menu identifier is the numeric constant written as text, here "36".
		return Integer.toString(MENU_ID);
	}

	@Override
	public String getTitle() {
		// The title comes from a string resource read through SfaApp's static context rather than
		// the fragment's own context.
		return SfaApp.getContext().getString(R.string.dashboard_main);
	}

	@Override
	public void onFragmentSelected() {
	}

	@Override
	public void refreshItem(UUID id) {

	}

	@Override
	public boolean isFilterActive() {
		return false;
	}

	@Override
	public void resetFilter() {

	}

	@Override
	public DetailFragmentProvider getDetailProvider() {
		// Callers get null here and must handle having no detail provider.
		return null;
	}

	@Override
	public void onTenantChanged() {

	}

	@Override
	public Object getFilter() {
		return null;
	}

	@Override
	public void filter(Object filter) {

	}
}

/*
 * Supplies the detail screen for merchandising rows. It provides three tabs (general, note and
 * services), no actions, the overview fragment and the filter fragment. It also maps each tab id
 * to the fragment that shows it. Ids that do not match one of its tabs are passed to the base
 * provider.
 */
package cz.solmetro.sfa.ui.merchandiser;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView.MenuItem;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;

import java.util.ArrayList;
import java.util.List;

public class MerchandisingDetailFragmentProvider extends DetailFragmentProvider {

	/**
	 * Filled once by the constructor; each provider instance owns its own list, which getTabs
	 * returns directly.
	 */
	public List<MenuItem> ITEMS = new ArrayList<MenuItem>();

	public MerchandisingDetailFragmentProvider() {
		ensureMenuItems();
	}

	@Override
	public List<MenuItem> getTabs() {
		return ITEMS;
	}

	@Override
	public List<MenuItem> getActions() {
		// No action items are offered for this detail.
		return null;
	}

	@Override
	public IOverview getOverview() {
		return new MerchandisingOverviewFragment();
	}

	@Override
	public FragmentBase getFilterFragment() {
		return new MerchandisingFilterFragment();
	}

	@Override
	public Fragment getDetailFragment(Fragment activeFragment, String menuItemId) {
		// The ids "1", "2" and "3" must match those given to the tabs in ensureMenuItems; a fresh
		// fragment is created on every call.
		if (menuItemId.equals("1"))
			return new MerchandisingDetailFragment();
		if (menuItemId.equals("2"))
			return new MerchandisingNoteFragment();
		if (menuItemId.equals("3"))
			return new MerchandisingServicesFragment();

		return super.getDetailFragment(activeFragment, menuItemId);
	}

	/**
	 * Adds the tabs in display order with titles read from string resources. Calling this again
	 * would append duplicates to ITEMS.
	 */
	protected void ensureMenuItems() {
		ITEMS.add(new MenuItem("1", -1, SfaApp.getResString(R.string.general)));
		ITEMS.add(new MenuItem("2", -1, SfaApp.getResString(R.string.merchandiser_detail_note_label)));
		ITEMS.add(new MenuItem("3", -1, SfaApp.getResString(R.string.merchandiser_detail_services_label)));
	}

}

/*
 * Supplies the trip template detail screens: three tabs with ids "1" header, "2" items and "3"
 * map, each mapped to a new fragment, plus an overview fragment. It offers no actions and no
 * filter.
 */
package cz.solmetro.sfa.ui.triptemplate;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;

import java.util.ArrayList;
import java.util.List;

public class TripTemplateDetailFragmentProvider extends DetailFragmentProvider
{
	/**
	 * Built once when the class loads and returned as-is by getTabs, so every provider shares this
	 * one list.
	 */
	public static List<SfaMenuView.MenuItem> ITEMS = new ArrayList<SfaMenuView.MenuItem>();

	static
	{
		ITEMS.add(new SfaMenuView.MenuItem("1", -1, SfaApp.getResString(R.string.trip_template_header)));
		ITEMS.add(new SfaMenuView.MenuItem("2", -1, SfaApp.getResString(R.string.trip_template_items_short)));
		ITEMS.add(new SfaMenuView.MenuItem("3", -1, SfaApp.getResString(R.string.map)));
	}

	@Override
	public List<SfaMenuView.MenuItem> getTabs()
	{
		return ITEMS;
	}

	@Override
	public IOverview getOverview()
	{
		return new TripTemplateOverviewFragment();
	}

	/**
	 * Returns a new fragment on each call; ids other than "1" to "3" yield null.
	 */
	@Override
	public Fragment getDetailFragment(Fragment oldFragment, String selectedTabId)
	{
		Fragment result;
		if (selectedTabId.equals("1"))
			result = new TripTemplateDetailHeaderFragment();
		else if (selectedTabId.equals("2"))
			result = new TripTemplateDetailListFragment();
		else if (selectedTabId.equals("3"))
			result = new TripTemplateMapFragment();
		else
			result = null;
		return result;
	}

	@Override
	public List<SfaMenuView.MenuItem> getActions()
	{
		return null;
	}

	@Override
	public FragmentBase getFilterFragment()
	{
		return null;
	}
}

/*
 * Hosts the trip template screen: a list fragment in the left panel and a detail fragment chosen
 * by tab, placed beside the list on tablets and in place of the list on phones. The list calls
 * onItemSelected, which stores the chosen proxy and tab and runs switchDetail. switchDetail asks
 * TripTemplateDetailFragmentProvider for a fragment, swaps it in through switchDetailFragment, and
 * the caller then hands that fragment the proxy through updateDetail. setDetailControls shows or
 * hides the detail controls and phone tabs, and _detailControlsSet records whether a phone is
 * showing a detail, which decides what onBackPressed does. New templates are named in a
 * SimpleTextFragment dialog and saved in onPositiveClick.
 */
package cz.solmetro.sfa.ui.triptemplate;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.TripTemplateProxy;
import cz.solmetro.sfa.entities.ActivityRecurrency;
import cz.solmetro.sfa.filters.ActivityRecurrencyFilter;
import cz.solmetro.sfa.ui.dialogs.SimpleTextFragment;

import java.util.List;

public class TripTemplateActivity extends FragmentActivityBase implements SimpleTextFragment.Listener
{

	/**
	 * Every fragment that switchDetail installs must implement this, because switchDetail casts
	 * the new fragment to it before the proxy is passed in.
	 */
	public interface ITripTemplateDetailFragment
	{
		void updateDetail(TripTemplateProxy proxy);
	}

	public static final String EXTRA_TRIP_TEMPLATE_ID = "cz.solmetro.sfa.ui.triptemplate.TripTemplateDetailDialog.TripTemplateId";

	/**
	 * Template currently shown in the detail; it is handed to each newly installed detail
	 * fragment.
	 */
	private TripTemplateProxy _tripTemplateProxy;

	private ITripTemplateDetailFragment _detailFragment;

	private View detail_controls;
	private SfaMenuView detail_tabs;
	/**
	 * Id of the item picked in the list. When both this and selectedTabId are null, switchDetail
	 * shows the overview instead of a tab.
	 */
	private Integer selectedItemId = null;
	/**
	 * Tab id of the current detail, one of the provider's ids "1" to "3"; findViews sets it to the
	 * first tab's id.
	 */
	private String selectedTabId = null;
	private TripTemplateDetailFragmentProvider detailProvider = new TripTemplateDetailFragmentProvider();
	/**
	 * True while a phone shows a detail in place of the list; setTabsForPhone sets it, and
	 * onBackPressed uses it to return to the list instead of leaving.
	 */
	private boolean _detailControlsSet = false;
	private boolean _tabsActive = true;

	private TabLayout _detailTabs;

	private ActionBar.TabListener tabListener = new ActionBar.TabListener()
	{
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
		{

		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
		{

		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
		{
			if (_tabsActive)
			{
				String tabId = (String) tab.getTag();
				switchDetail(tabId);
				_detailFragment.updateDetail(_tripTemplateProxy);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trip_template_layout);

		Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(tb);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		findViews();

		// The list goes into pnlLeft first. Tablets also get the overview straight away, because a
		// null item and a null tab make switchDetail pick it.
		switchListFragment();

		if (TabletUtils.isTablet(this))
			switchDetail(null);
	}

	/**
	 * Phone only. When the shown-detail state changes, this either shows the TabLayout and fills
	 * it with the provider's tabs (only when there is more than one) or clears it. Selecting a tab
	 * swaps the detail and passes the current proxy to it. Comparing against the stored state
	 * first keeps the tabs from being rebuilt on every detail switch.
	 */
	private void setTabsForPhone(boolean isDetailSet)
	{
		if (PhoneUtils.isPhone(this))
			if (_detailControlsSet != isDetailSet)
			{
				_detailControlsSet = isDetailSet;
				if (isDetailSet)
				{
					if (detailProvider.getTabs().size() > 1)
					{
						_detailTabs = (TabLayout) findViewById(R.id.tabs);
						if (_detailTabs != null)
						{
							_detailTabs.setVisibility(View.VISIBLE);
							initDetailTabs(_detailTabs, detailProvider.getTabs());

							_detailTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
							{
								@Override
								public void onTabSelected(TabLayout.Tab tab)
								{
									if (_tabsActive)
									{
										String tabId = (String) tab.getTag();
										switchDetail(tabId);
										_detailFragment.updateDetail(_tripTemplateProxy);
									}
								}

								@Override
								public void onTabUnselected(TabLayout.Tab tab)
								{

								}

								@Override
								public void onTabReselected(TabLayout.Tab tab)
								{

								}
							});
						}
					}
				}
				else
				{
					_detailTabs.removeAllTabs();
				}
			}
	}

	/**
	 * Rebuilds the tabs from the menu items and stores each item id as the tab tag, which the
	 * selection listener reads back as the tab id.
	 */
	private void initDetailTabs(TabLayout tabs, List<SfaMenuView.MenuItem> items)
	{
		tabs.removeAllTabs();

		for (SfaMenuView.MenuItem c : items)
		{
			TabLayout.Tab tab = tabs.newTab();

			tab.setText(c.textContent);
			tab.setTag(c.id);
			tabs.addTab(tab);
		}

		tabs.setTabTextColors(ContextCompat.getColor(this, R.color.unselected_tab), ContextCompat.getColor(this, R.color.white));
	}


	@Override
	public void onBackPressed()
	{
		// On a phone with a detail shown, back puts a fresh list fragment in place and clears the
		// tabs instead of finishing the activity.
		if (PhoneUtils.isPhone(this) && _detailControlsSet)
		{
			switchListFragment();
			setTabsForPhone(false);
		}
		else
			super.onBackPressed();
	}

	/**
	 * On phones the detail occupies pnlLeft, so a new list replaces it. On tablets the list stays
	 * where it is.
	 */
	public void onTripTemplateRemoved()
	{
		if (PhoneUtils.isPhone(this))
			switchListFragment();
	}

	/**
	 * Replaces whatever pnlLeft holds, including a phone detail, with a new
	 * TripTemplateListFragment.
	 */
	private void switchListFragment()
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.pnlLeft, new TripTemplateListFragment());
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}

	public void removeDetailFragment()
	{
		switchDetailFragment(null, false);
	}

	/**
	 * Installs the given fragment in the detail container, or removes the current one when given
	 * null. The overview fragment hides the detail controls and any other fragment shows them.
	 * Returns its argument unchanged.
	 */
	private Fragment switchDetailFragment(Fragment detailFragment, boolean andHistoryAdd)
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (detailFragment != null)
		{
			TabletUtils.isTablet(this);

			setDetailControls(!(detailFragment instanceof TripTemplateOverviewFragment));
			transaction.replace(getDetailFragmentContainerId(), detailFragment);
		}
		else
		{
			setDetailControls(false);
			transaction.remove(getSupportFragmentManager().findFragmentById(getDetailFragmentContainerId()));
		}

		transaction.commit();
		setSelectedTab();

		return detailFragment;
	}

	private void setSelectedTab()
	{
		if (PhoneUtils.isPhone(this))
		{
			for (int i = 0; i < _detailTabs.getTabCount(); i++)
			{
				TabLayout.Tab tab = _detailTabs.getTabAt(i);
				if (selectedTabId != null && selectedTabId.equals(tab.getTag()))
				{
					return;
				}
			}
		}
	}

	private void setDetailControls(boolean isDetailSet)
	{
		if (isDetailSet && !_detailControlsSet)
		{
			setTabsForPhone(isDetailSet);
			if (detail_controls != null)
				detail_controls.setVisibility(View.VISIBLE);
		}
		else if (!isDetailSet && _detailControlsSet)
		{
			setTabsForPhone(isDetailSet);
			if (detail_controls != null)
				detail_controls.setVisibility(View.GONE);
			_detailControlsSet = false;
		}
	}

	/**
	 * Tablets have a separate detail_container. Phones reuse pnlLeft, so a detail placed there
	 * replaces the list.
	 */
	private int getDetailFragmentContainerId()
	{
		if (TabletUtils.isTablet(this))
			return R.id.detail_container;
		else
			return R.id.pnlLeft;
	}

	/**
	 * Pushes a changed template into the list only when pnlLeft currently holds the list fragment.
	 * On a phone that is showing a detail, nothing is updated.
	 */
	public void updateListFragment(TripTemplateProxy updatedItem)
	{
		// check if list fragment is already set
		if (getSupportFragmentManager().findFragmentById(R.id.pnlLeft) != null
			&& getSupportFragmentManager().findFragmentById(R.id.pnlLeft) instanceof TripTemplateListFragment)
			((TripTemplateListFragment) getSupportFragmentManager().findFragmentById(R.id.pnlLeft)).updateList(updatedItem);
	}

	/**
	 * Asks for the new template's name; the answer arrives in onPositiveClick.
	 */
	public void onNewItemSelected()
	{
		String title = getString(R.string.new_trip_template);
		String msg = getString(R.string.name_label);

		SimpleTextFragment.newInstance(null, null, title, msg, false, true, "").show(getSupportFragmentManager(), "NameDialog");
	}

	private void findViews()
	{
		detail_controls = findViewById(R.id.detail_controls);

		// detail_tabs is looked up as optional. When present, it gets the provider's tabs and
		// switches the detail on selection, while detail_controls starts hidden until a detail is
		// shown.
		detail_tabs = (SfaMenuView) findViewById(R.id.detail_tabs);
		if (detail_tabs != null)
		{
			detail_tabs.initMenu(R.layout.tab_list_item);
			detail_tabs.setDivider(null);
			detail_tabs.setOnMenuItemListener(new SfaMenuView.OnMenuItemListener()
			{

				@Override
				public void onMenuItemSelected(View view, SfaMenuView.MenuItem item)
				{
					switchDetail(item.id);
					_detailFragment.updateDetail(_tripTemplateProxy);
				}
			});

			detail_controls.setVisibility(View.GONE);

			detail_tabs.setItems(detailProvider.getTabs());
		}

		// Defaults to the first tab, id "1" from the provider, and checks its row when the menu
		// exists.
		if (selectedTabId == null && detailProvider.getTabs() != null
			&& detailProvider.getTabs().size() > 0)
		{
			selectedTabId = detailProvider.getTabs().get(0).id;

			if (detail_tabs != null)
				detail_tabs.setItemChecked(0, true);
		}
	}

	/**
	 * Called with the chosen list item. Keeps the id and the proxy, opens the last used tab or the
	 * header tab "1", and hands the proxy to the new fragment.
	 */
	public void onItemSelected(Integer id, TripTemplateProxy tripTemplateProxy)
	{
		selectedItemId = id;
		_tripTemplateProxy = tripTemplateProxy;

		if (selectedTabId == null)
			selectedTabId = "1";

		switchDetail(selectedTabId);
		_detailFragment.updateDetail(tripTemplateProxy);
	}

	/**
	 * Each call installs a new fragment. With no selected item and no tab it is the provider's
	 * overview; otherwise it is the fragment for tabId.
	 */
	protected void switchDetail(String tabId)
	{
		this.selectedTabId = tabId;

		if (detail_controls != null)
			detail_tabs.setItems(detailProvider.getTabs());

		Fragment data = selectedItemId == null && selectedTabId == null
			? (Fragment) detailProvider.getOverview()
			: getNewDetailFragment();

		switchDetailFragment(data, false);
		// This cast throws if the installed fragment does not implement
		// ITripTemplateDetailFragment.
		_detailFragment = (ITripTemplateDetailFragment) data;
	}

	/**
	 * Gets a new fragment for selectedTabId and gives it an empty arguments bundle if it has none,
	 * so getArguments() returns non-null afterwards.
	 */
	private Fragment getNewDetailFragment()
	{
		Fragment detailFragment = detailProvider.getDetailFragment(null, selectedTabId);

		if (detailFragment.getArguments() == null)
			detailFragment.setArguments(new Bundle());

		return detailFragment;
	}

	/**
	 * The toolbar's up arrow behaves exactly like back.
	 */
	@Override
	public boolean onSupportNavigateUp()
	{
		onBackPressed();

		return true;
	}

	@Override
	public void onPositiveClick(SimpleTextFragment f, ObjectIdentification id, String text)
	{
		// Clears the selected id because the new template does not come from a list pick. The
		// proxy is saved before the header tab "1" opens and before the list is updated.
		selectedItemId = null;

		_tripTemplateProxy = new TripTemplateProxy();
		_tripTemplateProxy.setName(text);
		_tripTemplateProxy.save();

		switchDetail("1");
		_detailFragment.updateDetail(_tripTemplateProxy);
		updateListFragment(_tripTemplateProxy);
	}

	@Override
	public void onNegativeClick(SimpleTextFragment f, ObjectIdentification id)
	{
	}

	/**
	 * For every tenant, finds the recurrences whose BasedOnTripTemplateId is the template's id in
	 * that tenant and saves each one as Inactive. A template with no recurrences changes nothing.
	 */
	public void deactivateActivityRecurrency(TripTemplateProxy tripTemplateProxy)
	{
		for (ITenant t : SfaApp.getAllTenants())
		{
			ActivityRecurrencyFilter filter = new ActivityRecurrencyFilter();
			filter.BasedOnTripTemplateId = tripTemplateProxy.get(t).getId();

			for (ActivityRecurrency ar : SfaApp.getInstance().getDao(ActivityRecurrency.class).getByFilter(filter))
			{
				ar.setState(EntityState.Inactive);
				SfaApp.getInstance().getDao(ActivityRecurrency.class).save(ar);
			}
		}
	}
}

/*
 * Lays out a store check as three panels (header, SKU list and the activity's store check records)
 * and switches between them with a TabHost, an SfaMenuView, or both, whichever the layout holds.
 * onConfigureView builds the tab definitions and wires the controls, then onActivityCreated puts a
 * child fragment into each panel on first creation and selects the saved or first panel. The
 * provider methods pass requests on to the parent, so the child fragments reach the hosting
 * activity's store check, customer and activity through this fragment.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.SfaMenuView.MenuItem;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.amber.utils.TabDefinition;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.ArrayList;
import java.util.List;

public class StoreCheckDetailFragment extends FragmentBase 
	implements IStoreCheckProvider, ICustomerProvider, IActivityProvider, SfaMenuView.OnMenuItemListener, TabHost.OnTabChangeListener
{
	/**
	 * Bundle key for the index of the selected panel, which is both the tab index and the menu
	 * position.
	 */
	private static final String SAVE_STATE_CURRENT_TAB = "cz.solmetro.sfa.ui.storecheck.StoreCheckDetailFragment.CurrentTab";
	
	@IView
	private GroupLayout lblTitle;

	@IView
	private TabHost tabHost;
	
	@IView
	private SfaMenuView menuItems;
	
	private TabDefinition[] tabDefinitions;

	public static StoreCheckDetailFragment newInstance()
	{
		return new StoreCheckDetailFragment();
	}

	@Override
	protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onConfigureView(view, inflater, container, savedInstanceState);

		initializeTabs();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Child fragments survive recreation through the child fragment manager, so they are added
		// only once.
		if (savedInstanceState == null)
		{
			initializeLayout();			
		}

		int currentTab = 0;
		
		if (savedInstanceState != null)
		{
			currentTab = savedInstanceState.getInt(StoreCheckDetailFragment.SAVE_STATE_CURRENT_TAB, 0);
		}
		
		if (tabHost != null)
		{
			tabHost.setCurrentTab(currentTab);
		}
		
		if (menuItems != null)
		{
			// The menu does not switch content itself, so the panel and title are set explicitly
			// for the restored index.
			menuItems.setItemChecked(currentTab, true);
			switchTab(tabDefinitions[currentTab]);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// When both controls exist, the menu position is written second and overwrites the tab
		// index.
		if (tabHost != null)
		{
			outState.putInt(StoreCheckDetailFragment.SAVE_STATE_CURRENT_TAB, tabHost.getCurrentTab());
		}
		if (menuItems != null)
		{
			outState.putInt(StoreCheckDetailFragment.SAVE_STATE_CURRENT_TAB, menuItems.getCheckedItemPosition());
		}
	}
		
	@Override
	public void onTabChanged(String tabId) 
	{
		// Matches the tab by its tag; only the title changes here, since TabHost shows the content
		// itself.
		for (TabDefinition tabDefinition : tabDefinitions)
		{
			if (tabDefinition.tag.equals(tabId))
			{
				updateTitle(tabDefinition);
			}
		}
	}

	@Override
	public void onMenuItemSelected(View view, MenuItem menuItem) 
	{
		for (TabDefinition tabDefinition : tabDefinitions)
		{
			if (tabDefinition.tag.equals(menuItem.id))
			{
				switchTab(tabDefinition);
			}
		}
	}
	
	@Override
	public StoreCheck getStoreCheck()
	{
		return getStoreCheckFromParent();
	}

	@Override
	public Customer getCustomer()
	{
		return getCustomerFromParent();
	}

	@Override
	public ActivitySfa getActivitySfa()
	{
		return getActivityFromParent();
	}
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.store_check_detail_fragment;
	}

	private void initializeTabs()
	{
		// Array order defines tab indexes and menu positions, which the saved state stores as
		// plain ints.
		tabDefinitions = new TabDefinition[3];
		
		tabDefinitions[0] = new TabDefinition("tab_header", 
			new StrRes(R.string.store_check_detail_header_label), new StrRes(R.string.store_check_detail_header_title), 
			R.id.pnlHeader, new TabDefinition.FragmentCreator() {
				
				@Override
				public Fragment createFragment() 
				{				
					return StoreCheckHeaderFragment.newInstance();
				}
			}
		);

		tabDefinitions[1] = new TabDefinition("tab_skus", 
			new StrRes(R.string.store_check_detail_skus_label), new StrRes(R.string.store_check_detail_skus_title), 
			R.id.pnlItems, new TabDefinition.FragmentCreator() {
				
				@Override
				public Fragment createFragment() 
				{				
					// The customer id is read when the fragment is created in initializeLayout, so
					// the parent must already supply a customer.
					return StoreCheckSkuListFragment.newInstance(getCustomerFromParent().getId());
				}
			}
		);

		tabDefinitions[2] = new TabDefinition("tab_activity_store_checks", 
			new StrRes(R.string.store_check_detail_activity_store_checks_label), new StrRes(R.string.store_check_detail_activity_store_checks_title), 
			R.id.pnlActivityStoreChecks, new TabDefinition.FragmentCreator() {
				
				@Override
				public Fragment createFragment() 
				{				
					return ActivityStoreCheckListFragment.newInstance();
				}
			}
		);

		setupTabs();
		setupMenuItems();
	}
	
	private void setupTabs()
	{			
		if (tabHost == null)
		{
			return;
		}
		
		tabHost.setup();

		for (TabDefinition tabDefinition : tabDefinitions)
		{
			TabSpec tab = tabHost.newTabSpec(tabDefinition.tag).setIndicator(tabDefinition.label.getText(getActivity())).setContent(tabDefinition.viewId);
			tabHost.addTab(tab);			
		}
		
		tabHost.setOnTabChangedListener(this);
	}

	private void setupMenuItems()
	{			
		if (menuItems == null)
		{
			return;
		}
		
		List<MenuItem> menuList = new ArrayList<MenuItem>();
		for (TabDefinition tabDefinition : tabDefinitions)
		{
			// The menu item id is the tab tag, which lets onMenuItemSelected find the matching
			// definition.
			MenuItem menuItem = new MenuItem(tabDefinition.tag, -1, tabDefinition.label.getText(getActivity()));
			menuList.add(menuItem);
		}
			
		menuItems.initMenu(R.layout.tab_list_item);
		menuItems.setDivider(null);
		menuItems.setItems(menuList);
		menuItems.setOnMenuItemListener(this);
	}

	private void initializeLayout()
	{
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		for (TabDefinition tabDefinition : tabDefinitions)
		{
			// Each creator's fragment goes into the panel named by its viewId.
			transaction.replace(tabDefinition.viewId, tabDefinition.fragmentCreator.createFragment());
		}

		transaction.commit();
	}
	
	private void switchTab(TabDefinition tabDefinition)
	{
		for (TabDefinition td : tabDefinitions)
		{
			// All panels are hidden first so that only the selected one stays visible.
			getView().findViewById(td.viewId).setVisibility(View.GONE);
		}
		getView().findViewById(tabDefinition.viewId).setVisibility(View.VISIBLE);
		updateTitle(tabDefinition);
	}
	
	private void updateTitle(TabDefinition tabDefinition)
	{
		lblTitle.setLabel(tabDefinition.title.getText(getActivity()));
	}
	
	private StoreCheck getStoreCheckFromParent()
	{
		return getParent(IStoreCheckProvider.class, true).getStoreCheck(); 
	}

	private ActivitySfa getActivityFromParent()
	{
		return getParent(IActivityProvider.class, false).getActivitySfa(); 
	}

	private Customer getCustomerFromParent()
	{
		return getParent(ICustomerProvider.class, true).getCustomer(); 
	}
}

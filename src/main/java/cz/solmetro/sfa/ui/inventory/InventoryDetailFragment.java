/*
 * Shows an inventory as two panes, a header and a list of checks, each hosted as a child fragment
 * in its own container. Navigation uses a TabHost or an SfaMenuView, whichever the layout
 * contains, and the selected index is saved and restored when the fragment is recreated. The
 * fragment forwards getInventory and getActivitySfa to a parent provider found by getParent, so
 * child fragments that look up these providers get the same values. The tab definitions are built
 * in onConfigureView and must exist before onActivityCreated uses them.
 */
package cz.solmetro.sfa.ui.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.amber.utils.TabDefinition;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;

import java.util.ArrayList;
import java.util.List;

public class InventoryDetailFragment extends FragmentBase implements IInventoryProvider, IActivityProvider, SfaMenuView.OnMenuItemListener, TabHost.OnTabChangeListener
{
	private static final String SAVE_STATE_CURRENT_TAB = "cz.solmetro.sfa.ui.inventory.InventoryDetailFragment.CurrentTab";
	
	@IView private GroupLayout lblTitle;
	@IView private TabHost tabHost;
	@IView private SfaMenuView menuItems;
	
	/**
	 * The order fixes the indexes: 0 is the header pane and 1 the checks pane, and saved tab
	 * positions refer to these.
	 */
	private TabDefinition[] tabDefinitions;
	
	public static InventoryDetailFragment newInstance()
	{
		return new InventoryDetailFragment();
	}
	
	@Override
	protected void onConfigureView(View v, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onConfigureView(v, inflater, container, savedInstanceState);
		
		initializeTabs();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Child fragments are added only on first creation; after recreation the child fragment
		// manager restores them.
		if (savedInstanceState == null)
			initializeLayout();
        
		int currentTab = 0;
		if (savedInstanceState != null)
			currentTab = savedInstanceState.getInt(SAVE_STATE_CURRENT_TAB, 0);
			
		if (tabHost != null)
			tabHost.setCurrentTab(currentTab);
		
		// Only the menu path calls switchTab, because the TabHost shows each tab's content view
		// itself and onTabChanged only updates the title.
		if (menuItems != null)
		{
			menuItems.setItemChecked(currentTab, true);
			switchTab(tabDefinitions[currentTab]);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{		
		super.onSaveInstanceState(outState);
		
		// When both views exist, the menu position is written second and overwrites the tab index.
		if (tabHost != null)
			outState.putInt(SAVE_STATE_CURRENT_TAB, tabHost.getCurrentTab());
		
		if (menuItems != null)
			outState.putInt(SAVE_STATE_CURRENT_TAB, menuItems.getCheckedItemPosition());		
	}
	
	@Override
	public void onTabChanged(String tag)
	{
		for (TabDefinition tab : tabDefinitions)
		{
			if (tab.tag.equals(tag))
				updateTitle(tab);
		}
	}
	
	@Override
	public void onMenuItemSelected(View view, SfaMenuView.MenuItem item)
	{
		for (TabDefinition tab : tabDefinitions)
		{
			// Menu items carry the tab tag as their id (set in setupMenuItems), which is how a
			// selection maps back to a pane.
			if (tab.tag.equals(item.id))
				switchTab(tab);
		}
	}
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.inventory_detail_fragment;
	}
	
	private void initializeTabs()
	{				
		tabDefinitions = new TabDefinition[2];
		tabDefinitions[0] = new TabDefinition("tab_header", new StrRes(R.string.promo_action_detail_header_label), new StrRes(R.string.promo_action_detail_header_title), R.id.pnlHeader, new TabDefinition.FragmentCreator() {
			@Override
			public Fragment createFragment()
			{
				return InventoryHeaderFragment.newInstance();
			}
		});
		
		tabDefinitions[1] = new TabDefinition("tab_items", new StrRes(R.string.promo_action_detail_instances_label), new StrRes(R.string.promo_action_detail_instances_title), R.id.pnlItems, new TabDefinition.FragmentCreator() {
			@Override
			public Fragment createFragment()
			{
				return InventoryChecksFragment.newInstance();
			}
		});
		
		setupTabs();
		setupMenuItems();
	}

	/**
	 * Does nothing when the layout has no TabHost; setup must come before addTab, and each tab's
	 * content is the pane container whose id the definition names.
	 */
	private void setupTabs()
	{
		if (tabHost == null)
			return;
		
		tabHost.setup();
		
		for (TabDefinition tab : tabDefinitions)
		{
			TabHost.TabSpec tabTheme = tabHost.newTabSpec(tab.tag)
											   .setIndicator(tab.label.getText(getActivity()))
											   .setContent(tab.viewId);
			
			tabHost.addTab(tabTheme);
		}
		
		tabHost.setOnTabChangedListener(this);
	}
	
	private void setupMenuItems()
	{
		if (menuItems == null)
			return;

		List<SfaMenuView.MenuItem> menu = new ArrayList<SfaMenuView.MenuItem>();
		for (TabDefinition item : tabDefinitions)
			menu.add(new SfaMenuView.MenuItem(item.tag, -1, item.label.getText(getActivity())));			
		
		menuItems.initMenu(R.layout.tab_list_item);
		menuItems.setDivider(null);
		menuItems.setItems(menu);
		menuItems.setOnMenuItemListener(this);
	}
	
	private void initializeLayout()
	{
		// Every pane's fragment is placed at once, so both panes stay alive and switching only
		// changes visibility.
		FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
		
		for (TabDefinition item : tabDefinitions)
			ft.replace(item.viewId, item.fragmentCreator.createFragment());
		
		ft.commit();		
	}
	
	/**
	 * Hides every pane, then shows the chosen one and puts its title into the header label.
	 */
	private void switchTab(TabDefinition definition)
	{
		for (TabDefinition item : tabDefinitions)
			getView().findViewById(item.viewId).setVisibility(View.GONE);

		getView().findViewById(definition.viewId).setVisibility(View.VISIBLE);

		updateTitle(definition);
	}
	
	private void updateTitle(TabDefinition definition)
	{
		lblTitle.setLabel(definition.title.getText(getActivity()));
	}

	/**
	 * Forwards to the provider found by getParent, so this fragment only passes on what an
	 * enclosing provider supplies.
	 */
	private Inventory getInventoryFromParent()
	{
		return getParent(IInventoryProvider.class, true).getInventory();
	}
	
	private ActivitySfa getActivityFromParent()
	{		
		return getParent(IActivityProvider.class, true).getActivitySfa();
	}
	
	@Override
	public Inventory getInventory()
	{
		return getInventoryFromParent();
	}
	
	@Override
	public ActivitySfa getActivitySfa()
	{
		return getActivityFromParent();
	}
}

/*
 * Builds a customer complaint editor with up to five panels: header, items, photos, and, when the
 * discounts setting is on, discounts and compensations. A child fragment fills each panel, and the
 * user switches panels from either a TabHost or a side SfaMenuView, whichever the inflated layout
 * contains. onCreateView builds tabDefinitions and fills both widgets from it. onActivityCreated
 * adds the child fragments, restores the selected index and starts a loader for the complaint.
 * When the complaint arrives, its solution enables, disables, adds or removes the last two
 * entries, so the code relies on tabDefinitions keeping the order header, items, photos,
 * discounts, compensations.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.SfaMenuView.MenuItem;
import cz.solmetro.amber.ui.SfaMenuView.MenuItemState;
import cz.solmetro.amber.ui.base.EntityLoader;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.amber.utils.TabDefinition;
import cz.solmetro.amber.utils.TabDefinition.FragmentCreator;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.base.CustomerComplaintSolution;
import cz.solmetro.sfa.ui.customercompensation.CustomerCompensationDiscountStep;
import cz.solmetro.sfa.ui.storeactivity.PosStoreStep;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomerComplaintEditFragment extends FragmentBase implements SfaMenuView.OnMenuItemListener, TabHost.OnTabChangeListener, LoaderManager.LoaderCallbacks<EntityResult<CustomerComplaint>> {
	
	/**
	 * One key serves both widgets; the menu position is written second, so it wins when a layout
	 * has both.
	 */
	private static final String SAVE_STATE_CURRENT_TAB = "cz.solmetro.sfa.ui.SecondaryPlacement.SecondaryPlacementDetailFragment.CurrentTab";
	
	/**
	 * Holds 3 or 5 entries, depending on the setting read in initializeTabs; positions 3 and 4 are
	 * addressed by number in onLoadFinished.
	 */
	private TabDefinition[] tabDefinitions;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.customer_complaint_edit_fragment, container, false);
		initializeTabs(view);
		
		return view;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// After recreation the child fragment manager brings back the panel fragments itself, so
		// they are created and placed only on a fresh start.
		if (savedInstanceState == null) {
			initializeLayout();
		}
		
		int currentItem = 0;
		if (savedInstanceState != null) {
			// The restored index is used directly against tabDefinitions, so it must be below the
			// tab count; an index left out of range by a change of the discounts setting between
			// save and restore falls back to the first tab.
			currentItem = savedInstanceState.getInt(SAVE_STATE_CURRENT_TAB, 0);
			if (currentItem < 0 || currentItem >= tabDefinitions.length) { currentItem = 0; }
		}
		
		TabHost tabHost = (TabHost) getView().findViewById(R.id.tabHost);
		if (tabHost != null) {
			tabHost.setCurrentTab(currentItem);
		}
		
		// Only the menu variant calls switchTab, because a TabHost shows and hides the content
		// views of its own tabs.
		SfaMenuView menuView = (SfaMenuView) getView().findViewById(R.id.menuItems);
		if (menuView != null) {
			menuView.setItemChecked(currentItem, true);
			switchTab(tabDefinitions[currentItem]);
		}
		
		// Loader id 0 loads the complaint, and the result arrives in onLoadFinished, which adjusts
		// the discount and compensation entries.
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		TabHost tabHost = (TabHost) getView().findViewById(R.id.tabHost);
		if (tabHost != null) {
			outState.putInt(SAVE_STATE_CURRENT_TAB, tabHost.getCurrentTab());
		}
		SfaMenuView menuView = (SfaMenuView) getView().findViewById(R.id.menuItems);
		if (menuView != null) {
			// Overwrites the tab host value under the same key when a menu is present.
			outState.putInt(SAVE_STATE_CURRENT_TAB, menuView.getCheckedItemPosition());
		}
	}		

	@Override
	public Loader<EntityResult<CustomerComplaint>> onCreateLoader(int id, Bundle args) {
		
		// The complaint id comes from the fragment arguments; the loader's own args bundle is not
		// used.
		final Args cArgs = new Args(getArguments());
		final Loader<EntityResult<CustomerComplaint>> l = new EntityLoader<CustomerComplaint>(
				getActivity(), 
				CustomerComplaint.class, 
                cArgs.customerComplaintId());
		return l;
	}

	@Override
	public void onLoadFinished(Loader<EntityResult<CustomerComplaint>> loader, EntityResult<CustomerComplaint> result) {
		
	    // Nothing is adjusted when loading failed or when the setting left only three definitions,
	    // since positions 3 and 4 would not exist.
	    if ((result.isSuccess() == false) || (tabDefinitions.length <= 3)) { return; }
		CustomerComplaint customerComplaint = result.getEntity();
		
		// Discounts and Compensations tabs are shown only for a discounted or withdrawn complaint solution
		// 1) Menu Items
		SfaMenuView menuView = (SfaMenuView)getView().findViewById(R.id.menuItems);
		if (menuView != null) {
			// For example, a WITHDRAWN solution gives NORMAL, while any solution other than
			// DISCOUNTED or WITHDRAWN gives DISABLED; the same state is applied to menu positions
			// 3 and 4.
			MenuItemState decompTabState = (customerComplaint.getSolution() == CustomerComplaintSolution.DISCOUNTED || customerComplaint.getSolution() == CustomerComplaintSolution.WITHDRAWN) 
											? MenuItemState.NORMAL : MenuItemState.DISABLED;
			((SfaMenuView.MenuItem)(menuView.getItemAtPosition(3))).state(decompTabState);
			((SfaMenuView.MenuItem)(menuView.getItemAtPosition(4))).state(decompTabState);
			menuView.refresh();
		}
		// 2) Tabs
		TabHost tabHost = (TabHost)getView().findViewById(R.id.tabHost);
		if (tabHost != null) {
			if (customerComplaint.getSolution() == CustomerComplaintSolution.DISCOUNTED || customerComplaint.getSolution() == CustomerComplaintSolution.WITHDRAWN) {
				// A count of exactly 3 means the pair was removed by an earlier load, so it is
				// added back; with 5 tabs nothing is added, and a repeated load cannot duplicate
				// them.
				if (tabHost.getTabWidget().getTabCount() == 3) {
					tabHost.setup();
                    
					tabHost.addTab(tabHost
							.newTabSpec(tabDefinitions[3].tag)
							.setIndicator(tabDefinitions[3].label.getText(getActivity()))
							.setContent(tabDefinitions[3].viewId));
					tabHost.addTab(tabHost
							.newTabSpec(tabDefinitions[4].tag)
							.setIndicator(tabDefinitions[4].label.getText(getActivity()))
							.setContent(tabDefinitions[4].viewId));
				}
			}
			else {
				if (tabHost.getTabWidget().getTabCount() == 5) {
					tabHost.setup();
					// Position 4 is removed before 3, so that position 3 still points at the
					// discounts tab after the first removal; in the opposite order the second call
					// would look past the end.
					tabHost.getTabWidget().removeView(tabHost.getTabWidget().getChildTabViewAt(4));
					tabHost.getTabWidget().removeView(tabHost.getTabWidget().getChildTabViewAt(3));
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<EntityResult<CustomerComplaint>> loader) {
	}
		
	@Override
	public void onTabChanged(String tabId) {
		
		// Only the title follows here; the TabHost has already switched the visible content.
		for (TabDefinition tab : tabDefinitions) {
			if (tab.tag.equals(tabId)) {
				updateTitle(tab);
			}
		}
	}
	
	@Override
	public void onMenuItemSelected(View view, MenuItem item) {
		
		// Menu item ids are the tab tags (see setupMenuItems), so a selected item matches exactly
		// one definition.
		for (TabDefinition tab : tabDefinitions) {
			if (tab.tag.equals(item.id)) {
				switchTab(tab);
			}
		}
	}
			
	// Privates ---------------------------
	
	private void initializeTabs(View parentView) {
	
	    boolean showComplaintsDecompensations = Setting.getComplaintsDiscountsAndCompensationsEnabled();
        // With the setting off, only the first three definitions are built and the discount and
        // compensation panels are never filled.
        int tabCount = ((showComplaintsDecompensations) ? 5 : 3);
        tabDefinitions = new TabDefinition[tabCount];
       
        tabDefinitions[0] = new TabDefinition(
                "tab_header",
                new StrRes(R.string.complaint_edit_header_label),
                new StrRes(R.string.complaint_edit_header_title),
                R.id.pnlHeader,
                new FragmentCreator() {
                    @Override public Fragment createFragment() {
                        
                        // Each creator reads the fragment arguments when it is called, not when
                        // the definition is built; header, items and photos receive the complaint
                        // and activity ids.
                        final Args args = new Args(getArguments());
                        return new FragmentWithArgs(
                                new CustomerComplaintEditHeaderFragment(), 
                                new CustomerComplaintEditHeaderFragment.Args(args.customerComplaintId(), args.activityId())).asFragment();
                    }
                });
	    
	    tabDefinitions[1] = new TabDefinition(
				"tab_items",
				new StrRes(R.string.complaint_edit_items_label),
				new StrRes(R.string.complaint_edit_items_title),
				R.id.pnlItems,
				new FragmentCreator() {
					@Override public Fragment createFragment() {
						
						final Args args = new Args(getArguments());
						return new FragmentWithArgs(
								new CustomerComplaintEditItemsFragment(), 
								new CustomerComplaintEditItemsFragment.Args(args.customerComplaintId(), args.activityId())).asFragment();
					}
				});
		
		tabDefinitions[2] = new TabDefinition(
				"tab_photos",
				new StrRes(R.string.complaint_edit_photos_label),
				new StrRes(R.string.complaint_edit_photos_title),
				R.id.pnlPhotos,
				new FragmentCreator() {
					@Override public Fragment createFragment() {
						
						final Args args = new Args(getArguments());
						return new FragmentWithArgs(
										new CustomerComplaintEditPhotoFragment(),
										new CustomerComplaintEditPhotoFragment.Args(args.customerComplaintId(), args.activityId())).asFragment();
					}
				});
		
		if (showComplaintsDecompensations) {
			tabDefinitions[3] = new TabDefinition(
					"tab_discounts",
					new StrRes(R.string.complaint_edit_discounts_label),
					new StrRes(R.string.complaint_edit_discounts_title),
					R.id.pnlDiscounts,
					new FragmentCreator() {
					@Override public Fragment createFragment() {
						
						final Args args = new Args(getArguments());
						// The discount and compensation steps receive only the complaint id.
						return new FragmentWithArgs(
							 	new CustomerCompensationDiscountStep(),
							 	new CustomerCompensationDiscountStep.Args(args.customerComplaintId())).asFragment();
					}
					});
		
			tabDefinitions[4] = new TabDefinition(
					"tab_compensations",
					new StrRes(R.string.complaint_edit_compensations_label),
					new StrRes(R.string.complaint_edit_compensations_title),
					R.id.pnlCompensations,
					new FragmentCreator() {
					@Override public Fragment createFragment() {
						
						final Args args = new Args(getArguments());
						return new FragmentWithArgs(
								new PosStoreStep(),
								new PosStoreStep.Args(args.customerComplaintId())).asFragment();
					}
					});
		}
						
		// The tabs and the menu are filled from the same array, so tab positions and menu
		// positions match the definition indices.
		setupTabs(parentView);
		setupMenuItems(parentView);
	}
	
	private void setupTabs(View parentView) {
		
		TabHost tabHost = (TabHost) parentView.findViewById(R.id.tabHost);
		// Layouts without a tab host rely on the menu alone.
		if (tabHost == null) { return; }
		
		tabHost.setup();
		
		for (TabDefinition tab : tabDefinitions) {
			tabHost.addTab(tabHost
							.newTabSpec(tab.tag)
							.setIndicator(tab.label.getText(getActivity()))
							.setContent(tab.viewId));
		}
		
		tabHost.setOnTabChangedListener(this);
	}
	
	private void setupMenuItems(View parentView) {
		
		final SfaMenuView menuView = (SfaMenuView) parentView.findViewById(R.id.menuItems);
		if (menuView == null) { return; }
		
		final List<MenuItem> items = new ArrayList<MenuItem>();
        
		for (TabDefinition tab : tabDefinitions) {
		    // The item id is the tab tag, which onMenuItemSelected matches against.
		    items.add(new MenuItem(tab.tag, -1, tab.label.getText(getActivity())));
        }

		menuView.initMenu(R.layout.tab_list_item);
		menuView.setDivider(null);
		menuView.setItems(items);
		menuView.setOnMenuItemListener(this);
	}	
		
	private void initializeLayout() {
		
		final FragmentManager fm = getChildFragmentManager();
	    final FragmentTransaction ft = fm.beginTransaction();
	    
	    for (TabDefinition tab : tabDefinitions) {
	    	// Every panel gets its fragment in one transaction, so all panels exist at once and
	    	// switching between them only changes visibility.
	    	ft.replace(tab.viewId, tab.fragmentCreator.createFragment());
	    }
    	ft.commit();
	}
	
	private void switchTab(TabDefinition newTab) {

		for (TabDefinition tab : tabDefinitions) {
			// Every panel is hidden first, so exactly one stays visible after the next line,
			// whichever was shown before.
			getView().findViewById(tab.viewId).setVisibility(View.GONE);
		}
		
		getView().findViewById(newTab.viewId).setVisibility(View.VISIBLE);
		updateTitle(newTab);
	}
	
	private void updateTitle(TabDefinition tab) {
		
		final GroupLayout label = (GroupLayout)getView().findViewById(R.id.lblTitle);
		// The heading shows the tab's title text, which is separate from the short label used on
		// the tab and menu item.
		label.setLabel(tab.title.getText(getActivity()));
	}
	
	// Args ---------------------------------------

	public static class Args implements BundleEx {
	    
	    private static final String ACTIVITY_ID = "cz.solmetro.sfa.ui.customercomplaint.CustomerComplaintEditFragment.Args.ActivityId";
	    private static final String CUSTOMER_COMPLAINT_ID = "cz.solmetro.sfa.ui.customercomplaint.CustomerComplaintEditFragment.Args.CustomerComplaintId";
	    
		private final Bundle args;
		
		/**
		 * Wraps the given bundle without copying it, so the accessors read the fragment's own
		 * arguments.
		 */
		public Args(Bundle args) { this.args = args; }
		
		/**
		 * Both UUIDs are stored as serializable values under keys scoped to this class; the
		 * accessors cast them back and give null for a key that was never put.
		 */
		public Args(UUID customerComplaintId, UUID activityId)  {
			this(new Bundle());
			args.putSerializable(CUSTOMER_COMPLAINT_ID, customerComplaintId);
			args.putSerializable(ACTIVITY_ID, activityId);
		}

		public UUID customerComplaintId() { return (UUID)args.getSerializable(CUSTOMER_COMPLAINT_ID); }
		public UUID activityId() { return (UUID)args.getSerializable(ACTIVITY_ID); }
		@Override public Bundle asBundle() { return args; }
	}
}

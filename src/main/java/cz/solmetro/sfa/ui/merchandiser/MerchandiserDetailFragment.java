/*
 * Hosts the merchandiser detail tabs (general header, note and services), each shown by its own
 * child fragment in its own panel. The layout may offer a TabHost, a menu list, or both, and each
 * step that touches either checks it for null. onConfigureView builds the three tab definitions
 * and wires the controls; onActivityCreated adds the child fragments on first creation and
 * restores the selected index. getMerchandiser is forwarded to the parent provider.
 */
package cz.solmetro.sfa.ui.merchandiser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.amber.utils.TabDefinition;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Merchandiser;
import cz.solmetro.sfa.ui.listeners.IMerchandiserProvider;

import java.util.ArrayList;
import java.util.List;

public class MerchandiserDetailFragment
	extends FragmentBase
	implements SfaMenuView.OnMenuItemListener, TabHost.OnTabChangeListener, IMerchandiserProvider {

	public static MerchandiserDetailFragment newInstance() {
		return new MerchandiserDetailFragment();
	}

	/**
	 * Bundle key for the selected tab index, written and read by both the TabHost and the menu
	 * paths.
	 */
	private static final String SAVE_STATE_CURRENT_TAB = "cz.solmetro.sfa.ui.merchandiser.MerchandiserDetailFragment.CurrentTab";

	/**
	 * Built in initializeTabs; the array index is the position used by the tab host, the menu
	 * items and the saved state.
	 */
	private TabDefinition[] _tabDefinitions;

	@IView
	private SfaMenuView menuItems;
	@IView
	private TabHost tabHost;
	@IView
	private GroupLayout lblTitle;

	@Override
	protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onConfigureView(view, inflater, container, savedInstanceState);
		initializeTabs();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// set content
		if (savedInstanceState == null) {
			// Child fragments are restored by the child fragment manager on recreation, so they
			// are only added when there is no saved state.
			initializeLayout();
		}

		// recover tab position
		int selectedTabIndex = 0;
		if (savedInstanceState != null) {
			selectedTabIndex = savedInstanceState.getInt(SAVE_STATE_CURRENT_TAB, selectedTabIndex);
		}

		// show current tab position
		if (tabHost != null) {
			// Index 0, the general tab, is used when there is no saved state.
			tabHost.setCurrentTab(selectedTabIndex);
		}
		if (menuItems != null) {
			menuItems.setItemChecked(selectedTabIndex, true);
			// Only the menu path calls switchTab to set panel visibility here; with a TabHost, the
			// tab host shows the current tab's content itself.
			switchTab(_tabDefinitions[selectedTabIndex]);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save current tab position
		if (tabHost != null) {
			outState.putInt(SAVE_STATE_CURRENT_TAB, tabHost.getCurrentTab());
		}
		if (menuItems != null) {
			// When both controls exist, the menu position is written last and overrides the tab
			// host's value.
			outState.putInt(SAVE_STATE_CURRENT_TAB, menuItems.getCheckedItemPosition());
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.merchandiser_detail_fragment;
	}

	/**
	 * Initialize layout.
	 */
	private void initializeLayout() {
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		// initialize tabs
		for (TabDefinition tabDefinition : _tabDefinitions) {
			// Each panel receives a new fragment from its creator; replace drops anything already
			// in that panel.
			transaction.replace(tabDefinition.viewId, tabDefinition.fragmentCreator.createFragment());
		}

		transaction.commit();
	}

	/**
	 * Initialize tabs.
	 */
	private void initializeTabs() {

		// create tab definitions
		_tabDefinitions = new TabDefinition[3];
		// Each definition carries a tag that matches tab and menu events, a label, a title, the
		// panel view id and a creator for that panel's fragment; the general tab uses one string
		// for both label and title.
		_tabDefinitions[0] = new TabDefinition("tab_header",
			new StrRes(R.string.general),
			new StrRes(R.string.general),
			R.id.pnlHeader,
			new TabDefinition.FragmentCreator() {

				@Override
				public Fragment createFragment() {
					return MerchandiserHeaderFragment.newInstance();
				}
			});
		_tabDefinitions[1] = new TabDefinition("tab_note",
			new StrRes(R.string.merchandiser_detail_note_label),
			new StrRes(R.string.merchandiser_detail_note_title),
			R.id.pnlNote,
			new TabDefinition.FragmentCreator() {

				@Override
				public Fragment createFragment() {
					return MerchandiserNoteFragment.newInstance();
				}
			});
		_tabDefinitions[2] = new TabDefinition("tab_services",
			new StrRes(R.string.merchandiser_detail_services_label),
			new StrRes(R.string.merchandiser_detail_services_title),
			R.id.pnlServices,
			new TabDefinition.FragmentCreator() {

				@Override
				public Fragment createFragment() {
					return MerchandiserServicesFragment.newInstance();
				}
			});

		// setup tab
		setupTabs();
		setupMenuItems();
	}

	/**
	 * Setup tabs.
	 */
	private void setupTabs() {
		if (tabHost == null) {
			return;
		}
		tabHost.setup();
		TabHost.TabSpec spec;
		for (TabDefinition tab : _tabDefinitions) {
			spec = tabHost.newTabSpec(tab.tag).setIndicator(tab.label.getText(getActivity())).setContent(tab.viewId);
			tabHost.addTab(spec);
		}
		tabHost.setOnTabChangedListener(this);
	}

	/**
	 * Setup menu items.
	 */
	private void setupMenuItems() {
		if (menuItems == null) {
			return;
		}

		// prepare menu items
		List<SfaMenuView.MenuItem> items = new ArrayList<SfaMenuView.MenuItem>();
		for (TabDefinition tab : _tabDefinitions) {
			// The tab tag becomes the menu item id, so onMenuItemSelected can match the selection
			// back to its definition.
			items.add(new SfaMenuView.MenuItem(tab.tag, -1, tab.label.getText(getActivity())));
		}

		// configure menu control
		menuItems.initMenu(R.layout.tab_list_item);
		menuItems.setDivider(null);
		menuItems.setItems(items);
		menuItems.setOnMenuItemListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		for (TabDefinition definition : _tabDefinitions) {
			if (definition.tag.equals(tabId)) {
				updateTitle(definition);
			}
		}
	}

	@Override
	public void onMenuItemSelected(View view, SfaMenuView.MenuItem menuItem) {
		// Matches the selection by tag and toggles panels through switchTab; an unknown id does
		// nothing.
		for (TabDefinition definition : _tabDefinitions) {
			if (definition.tag.equals(menuItem.id)) {
				switchTab(definition);
			}
		}
	}

	private void updateTitle(TabDefinition definition) {
		// lblTitle is not null-checked, so the layout must contain it whenever tabs change or
		// switch.
		lblTitle.setLabel(definition.title.getText(getActivity()));
	}

	private void switchTab(TabDefinition definition) {
		for (TabDefinition tabDefinition : _tabDefinitions) {
			// Hides every panel and then shows the chosen one, leaving only that panel visible;
			// this needs the fragment view to exist.
			getView().findViewById(tabDefinition.viewId).setVisibility(View.GONE);
		}
		getView().findViewById(definition.viewId).setVisibility(View.VISIBLE);
		updateTitle(definition);
	}

	/**
	 * Get merchandiser from parent activity.
	 *
	 * @return Merchandiser.
	 */
	private Merchandiser getMerchandiserFromParent() {
		// Forwards to the IMerchandiserProvider returned by getParent, so this fragment passes the
		// request on rather than loading anything itself.
		return getParent(IMerchandiserProvider.class, true).getMerchandiser();
	}

	@Override
	public Merchandiser getMerchandiser() {
		return getMerchandiserFromParent();
	}

}

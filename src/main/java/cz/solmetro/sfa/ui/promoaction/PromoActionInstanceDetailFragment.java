/*
 * Splits one promo action instance into three panels, header, SKU items and photos, each hosted in
 * its own child fragment. The panels are switched through a TabHost or a SfaMenuView list,
 * whichever of these views the inflated layout contains. Tab definitions are built in
 * onConfigureView. onActivityCreated then reads the edit mode from an ancestor, adds the child
 * fragments on first creation, restores the selected tab and colours the entries by validity. The
 * instance is always taken from the ancestor provider. The edit mode is cached and exposed again
 * through the same provider interfaces this fragment implements. Positions 0, 1 and 2 are assumed
 * to be header, items and photos throughout.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.amber.utils.TabDefinition;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.ui.listeners.IPromoActionInstanceProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PromoActionInstanceDetailFragment extends FragmentBase
        implements
        IPromoActionInstanceProvider,
        IPromoActionInstanceEditModeProvider,
        SfaMenuView.OnMenuItemListener,
        TabHost.OnTabChangeListener {

    //region Variables

    private final static String SAVE_STATE_CURRENT_TAB = "cz.solmetro.sfa.ui.promoaction.PromoActionInstanceDetailFragment.CurrentTab";

    @IView private TabHost tabHost;
    @IView private SfaMenuView menuItems;
    @IView private GroupLayout lblTitle;

    /**
     * Null until onActivityCreated, so onSave must not be called before that.
     */
    private PromoActionInstanceEditMode _editMode;
    /**
     * The array order fixes the tab index, the menu position and the panel. updateMenu reads
     * positions 0 to 2 on that basis.
     */
    private TabDefinition[] tabDefinitions;

    //endregion

    public PromoActionInstanceDetailFragment() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.promo_action_instance_detail_fragment;
    }

    public static PromoActionInstanceDetailFragment newInstance() {
        PromoActionInstanceDetailFragment fragment = new PromoActionInstanceDetailFragment();
        return fragment;
    }

    /**
     * Tabs are built here, before onActivityCreated, so tabDefinitions exists when the tab is
     * restored and switchTab indexes it.
     */
    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(view, inflater, container, savedInstanceState);
        this.initializeTabs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this._editMode = this.getEditModeFromParent();

        // The child fragment manager restores the three children on recreation, so they are added
        // only on first creation.
        if (savedInstanceState == null) {
            this.initializeLayout();
        }
        // Example: the screen was rotated while on photos, so 2 was saved; the TabHost is set to
        // tab 2, or menu item 2 is checked and its panel shown.
        int currentTab = 0;
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(PromoActionInstanceDetailFragment.SAVE_STATE_CURRENT_TAB, 0);
        }
        if (this.tabHost != null) {
            this.tabHost.setCurrentTab(currentTab);
        }
        // With the menu layout there is no TabHost to swap content, so switchTab hides and shows
        // the panels by hand.
        if (this.menuItems != null) {
            this.menuItems.setItemChecked(currentTab, true);
            this.switchTab(this.tabDefinitions[currentTab]);
        }
        this.updateMenu();
    }

    /**
     * When both views exist, the menu position is written second and replaces the tab index under
     * the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.tabHost != null) {
            outState.putInt(PromoActionInstanceDetailFragment.SAVE_STATE_CURRENT_TAB, tabHost.getCurrentTab());
        }
        if (this.menuItems != null) {
            outState.putInt(PromoActionInstanceDetailFragment.SAVE_STATE_CURRENT_TAB, menuItems.getCheckedItemPosition());
        }
    }

    /**
     * TabHost already swaps the content itself, so only the title needs updating; the tab is
     * matched by its tag.
     */
    @Override
    public void onTabChanged(String tabId) {
        for (TabDefinition tabDefinition : this.tabDefinitions) {
            if (tabDefinition.tag.equals(tabId)) {
                this.updateTitle(tabDefinition);
            }
        }
    }

    /**
     * Menu item ids are the tab tags set in setupMenuItems, which is how a selection maps back to
     * its definition.
     */
    @Override
    public void onMenuItemSelected(View view, SfaMenuView.MenuItem item) {
        for (TabDefinition tabDefinition : this.tabDefinitions) {
            if (tabDefinition.tag.equals(item.id)) {
                this.switchTab(tabDefinition);
            }
        }
    }

    /**
     * Delegates to the ancestor on each call instead of caching, so the answer always matches the
     * parent's current load.
     */
    @Override
    public PromoActionInstance getPromoActionInstance() {
        return this.getPromoActionInstanceFromParent();
    }

    @Override
    public PromoActionInstanceEditMode getPromoActionInstanceEditMode() {
        return this._editMode;
    }

    /**
     * Read-only mode writes nothing. Saving is the header child's job, so it must already be
     * attached at pnlHeader.
     */
    public void onSave() {
        if (this._editMode.isEditable()) {
            this.getHeaderFragment().onSave();
        }
    }

    /**
     * deactivate returns a unit of work that holds the changes. A SQLException is only printed.
     * The save broadcast is in finally, so it is sent even when the save fails.
     */
    public void onDelete() {
        UnitOfWork unitOfWork = this.getPromoActionInstance().deactivate();
        try {
            unitOfWork.save();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            unitOfWork.sendSaveBroadcast();
        }
    }

    /**
     * Each definition holds a tag, a short label, a panel title, a panel view id and a factory.
     * The factories are used only in initializeLayout, so no fragments are created when the
     * children are restored.
     */
    private void initializeTabs() {
        this.tabDefinitions = new TabDefinition[3];
        this.tabDefinitions[0] = new TabDefinition("tab_header", new StrRes(R.string.promo_action_instance_detail_header_label), new StrRes(R.string.promo_action_instance_detail_header_title), R.id.pnlHeader, new TabDefinition.FragmentCreator() {
            @Override
            public Fragment createFragment() {
                return PromoActionInstanceHeaderFragment.newInstance();
            }
        });
        this.tabDefinitions[1] = new TabDefinition("tab_items", new StrRes(R.string.promo_action_instance_detail_items_label), new StrRes(R.string.promo_action_instance_detail_items_title), R.id.pnlItems, new TabDefinition.FragmentCreator() {
            @Override
            public Fragment createFragment() {
                return PromoActionInstanceSkuListFragment.newInstance();
            }
        });
        this.tabDefinitions[2] = new TabDefinition("tab_photos", new StrRes(R.string.promo_action_instance_detail_photos_label), new StrRes(R.string.promo_action_instance_detail_photos_title), R.id.pnlPhotos, new TabDefinition.FragmentCreator() {
            @Override
            public Fragment createFragment() {
                return PromoActionInstancePhotoListFragment.newInstance();
            }
        });

        this.setupTabs();
        this.setupMenuItems();
    }

    /**
     * Without a TabHost this does nothing. A TabHost found by view id needs setup() before tabs
     * can be added.
     */
    private void setupTabs() {
        if (this.tabHost == null) {
            return;
        }
        this.tabHost.setup();
        for (TabDefinition tabDefinition : tabDefinitions) {
            TabHost.TabSpec tabSpec = this.tabHost.newTabSpec(tabDefinition.tag).setIndicator(tabDefinition.label.getText(this.getActivity())).setContent(tabDefinition.viewId);
            this.tabHost.addTab(tabSpec);
        }
        this.tabHost.setOnTabChangedListener(this);
    }

    /**
     * Without a menu view this does nothing. Each item's id is the tab tag, so onMenuItemSelected
     * can find the matching definition.
     */
    private void setupMenuItems() {
        if (this.menuItems == null) {
            return;
        }
        List<SfaMenuView.MenuItem> menuItems = new ArrayList<>();
        for (TabDefinition tabDefinition : tabDefinitions) {
            menuItems.add(new SfaMenuView.MenuItem(tabDefinition.tag, -1, tabDefinition.label.getText(this.getActivity())));
        }
        this.menuItems.initMenu(R.layout.tab_list_item);
        this.menuItems.setDivider(null);
        this.menuItems.setItems(menuItems);
        this.menuItems.setOnMenuItemListener(this);
    }

    /**
     * One transaction fills every panel with a fresh child fragment from its factory.
     */
    private void initializeLayout() {
        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        for (TabDefinition tabDefinition : this.tabDefinitions) {
            ft.replace(tabDefinition.viewId, tabDefinition.fragmentCreator.createFragment());
        }

        ft.commit();
    }

    /**
     * Every panel is hidden first, so exactly one panel is visible afterwards; the title is then
     * updated to match.
     */
    private void switchTab(TabDefinition newTab) {
        for (TabDefinition tabDefinition : tabDefinitions) {
            this.getView().findViewById(tabDefinition.viewId).setVisibility(View.GONE);
        }
        this.getView().findViewById(newTab.viewId).setVisibility(View.VISIBLE);
        this.updateTitle(newTab);
    }

    /**
     * Shows the tab's longer title string, which is separate from the short label used on the
     * indicator or menu item.
     */
    private void updateTitle(TabDefinition tabDefinition) {
        this.lblTitle.setLabel(tabDefinition.title.getText(this.getActivity()));
    }

    private PromoActionInstance getPromoActionInstanceFromParent() {
        return this.getParent(IPromoActionInstanceProvider.class, true).getPromoActionInstance();
    }

    private PromoActionInstanceEditMode getEditModeFromParent() {
        return this.getParent(IPromoActionInstanceEditModeProvider.class, true).getPromoActionInstanceEditMode();
    }

    private PromoActionInstanceHeaderFragment getHeaderFragment()
    {
        return (PromoActionInstanceHeaderFragment) this.getChildFragmentManager().findFragmentById(R.id.pnlHeader);
    }

    /**
     * Marks sections that fail validation: they are EMPHASIZED in the menu and have red tab
     * titles, while valid ones are NORMAL and black. Called from onActivityCreated and by the
     * activity after a photo result. Positions 0 to 2 match the tabDefinitions order.
     */
    public void updateMenu() {
        PromoActionInstance promoActionInstance = this.getPromoActionInstance();
        if (this.menuItems != null) {
            ((SfaMenuView.MenuItem) this.menuItems.getItemAtPosition(0)).state(promoActionInstance.isCollectHeaderValid() ? SfaMenuView.MenuItemState.NORMAL : SfaMenuView.MenuItemState.EMPHASIZED);
            ((SfaMenuView.MenuItem) this.menuItems.getItemAtPosition(1)).state(promoActionInstance.isCollectSkuValid() ? SfaMenuView.MenuItemState.NORMAL : SfaMenuView.MenuItemState.EMPHASIZED);
            ((SfaMenuView.MenuItem) this.menuItems.getItemAtPosition(2)).state(promoActionInstance.isCollectPhotoValid() ? SfaMenuView.MenuItemState.NORMAL : SfaMenuView.MenuItemState.EMPHASIZED);
            this.menuItems.refresh();
        }

        // The title TextView inside each indicator is found by android.R.id.title, the view that
        // shows the string label given to setIndicator.
        if (this.tabHost != null) {
            ((TextView)this.tabHost.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title)).setTextColor(promoActionInstance.isCollectHeaderValid() ? Color.BLACK : Color.RED);
            ((TextView)this.tabHost.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title)).setTextColor(promoActionInstance.isCollectSkuValid() ? Color.BLACK : Color.RED);
            ((TextView)this.tabHost.getTabWidget().getChildTabViewAt(2).findViewById(android.R.id.title)).setTextColor(promoActionInstance.isCollectPhotoValid() ? Color.BLACK : Color.RED);
        }
    }
}

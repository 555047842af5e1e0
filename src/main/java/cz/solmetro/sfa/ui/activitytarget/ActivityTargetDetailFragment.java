/*
 * Shows the business-target detail as three panels (header, history, questionnaires). They are
 * switched either by a TabHost or by a side SfaMenuView, whichever the inflated layout contains;
 * both are null-checked, so either may be missing. onConfigureView builds the three TabDefinition
 * entries and wires the tab host and menu. onActivityCreated then adds one child fragment per
 * panel on first creation and selects the starting panel. Target and customer data are not held
 * here but fetched from the nearest parent providers on each call.
 */
package cz.solmetro.sfa.ui.activitytarget;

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
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.listeners.IBusinessTargetProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.ArrayList;
import java.util.List;

public class ActivityTargetDetailFragment extends FragmentBase implements
        IBusinessTargetProvider,
        ICustomerProvider,
        SfaMenuView.OnMenuItemListener,
        TabHost.OnTabChangeListener {

    private static final String SAVE_STATE_CURRENT_TAB = "cz.solmetro.sfa.ui.activitytarget.ActivityTargetDetailFragment.CurrentTab";

    /**
     * Built in initializeTabs with exactly three entries. Their array order is the index used by
     * setCurrentTab, setItemChecked and the saved state, and each tag is matched against tab ids
     * and menu item ids.
     */
    private TabDefinition[] tabDefinitions;

    @IView
    private TabHost tabHost;

    @IView
    private SfaMenuView menuItems;

    @IView
    private GroupLayout lblTitle;

    public static ActivityTargetDetailFragment newInstance()
    {
        return new ActivityTargetDetailFragment();
    }

    @Override
    protected void onConfigureView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onConfigureView(contentView, inflater, container, savedInstanceState);

        initializeTabs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Child fragments are created only once; after recreation the child fragment manager
        // restores them, so replacing again would rebuild each panel's fragment.
        if (savedInstanceState == null)
        {
            initializeLayout();
        }

        // The starting panel is index 1 (history) when the host activity allows the floating add
        // button, otherwise 0 (header); a saved index from onSaveInstanceState overrides this. The
        // cast assumes the host is ActivityTargetDetailActivity.
        int selectedTab = ((ActivityTargetDetailActivity) getActivity()).isAddFloatingButtonAllowed() ? 1 : 0;
        if (savedInstanceState != null)
        {
            selectedTab = savedInstanceState.getInt(SAVE_STATE_CURRENT_TAB, selectedTab);
        }
        if (tabHost != null)
        {
            tabHost.setCurrentTab(selectedTab);
        }
        // Only the menu path calls switchTab, which hides the other panels; with a tab host alone,
        // the TabHost itself shows the chosen tab's content.
        if (menuItems != null)
        {
            menuItems.setItemChecked(selectedTab, true);
            switchTab(tabDefinitions[selectedTab]);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Both writes use the same key, so when the layout has both a tab host and a menu, the
        // menu's checked position is the one kept.
        if (tabHost != null)
            outState.putInt(SAVE_STATE_CURRENT_TAB, tabHost.getCurrentTab());
        if (menuItems != null)
            outState.putInt(SAVE_STATE_CURRENT_TAB, menuItems.getCheckedItemPosition());
    }

    @Override
    public void onTabChanged(String tabId)
    {
        // Tab changes only update the title, since the TabHost itself swaps the visible content
        // view.
        for (TabDefinition tabDef : tabDefinitions)
        {
            if (tabDef.tag.equals(tabId))
            {
                updateTitle(tabDef);
            }
        }
    }

    @Override
    public void onMenuItemSelected(View view, SfaMenuView.MenuItem item)
    {
        // The menu item id is the tab tag set in setupMenuItems, so this finds the panel the item
        // stands for; an unknown id matches nothing and changes nothing.
        for (TabDefinition tabDef : tabDefinitions)
        {
            if (tabDef.tag.equals(item.id))
            {
                switchTab(tabDef);
            }
        }
    }

    @Override
    public BusinessTarget getBusinessTarget()
    {
        return getBusinessTargetFromParent();
    }

    @Override
    public Customer getCustomer()
    {
        return getCustomerFromParent();
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_target_detail_fragment;
    }

    private void initializeTabs()
    {
        tabDefinitions = new TabDefinition[3];

        tabDefinitions[0] = new TabDefinition("tab_header", new StrRes(R.string.activity_target_detail_header_label),
                new StrRes(R.string.activity_target_detail_header_title), R.id.pnlHeader, new TabDefinition.FragmentCreator()
        {
            @Override
            public Fragment createFragment()
            {
                return ActivityTargetHeaderFragment.newInstance();
            }
        });

        tabDefinitions[1] = new TabDefinition("tab_history", new StrRes(R.string.activity_target_detail_history_label),
                new StrRes(R.string.activity_target_detail_history_title), R.id.pnlItems, new TabDefinition.FragmentCreator()
        {
            @Override
            public Fragment createFragment()
            {
                return ActivityTargetHistoryFragment.newInstance();
            }
        });

        tabDefinitions[2] = new TabDefinition("tab_questionnaires",
                new StrRes(R.string.activity_target_detail_questionnaires_label),
                new StrRes(R.string.activity_target_detail_questionnaires_title), R.id.pnlQuestionnaires,
                new TabDefinition.FragmentCreator()
        {
            @Override
            public Fragment createFragment()
            {
                return ActivityTargetQuestionnarieFragment.newInstance();
            }
        });

        // Both setups iterate tabDefinitions, so they must run after the definitions exist; each
        // returns early when its view is missing from the layout.
        setupTabs();
        setupMenuItems();

    }

    private void setupTabs()
    {
        if (tabHost == null)
            return;

        tabHost.setup();

        for (TabDefinition tabDef : tabDefinitions)
        {
            TabHost.TabSpec tabSpec =
                    tabHost.newTabSpec(tabDef.tag).setIndicator(tabDef.label.getText(getActivity())).setContent(tabDef.viewId);
            tabHost.addTab(tabSpec);
        }

        tabHost.setOnTabChangedListener(this);

    }

    private void setupMenuItems()
    {
        if (menuItems == null)
            return;

        List<SfaMenuView.MenuItem> menuItems = new ArrayList<>();
        for (TabDefinition tab : tabDefinitions)
        {
            // The tag becomes the menu item id, which onMenuItemSelected matches back to a
            // definition.
            menuItems.add(new SfaMenuView.MenuItem(tab.tag, -1, tab.label.getText(getActivity())));
        }

        this.menuItems.initMenu(R.layout.tab_list_item);
        this.menuItems.setDivider(null);
        this.menuItems.setItems(menuItems);
        this.menuItems.setOnMenuItemListener(this);
    }

    private void initializeLayout()
    {
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        for (TabDefinition tab : tabDefinitions)
        {
            // Each panel's container gets its own fresh fragment from the definition's creator,
            // all in one transaction committed once.
            tr.replace(tab.viewId, tab.fragmentCreator.createFragment());
        }
        tr.commit();
    }

    private void switchTab(TabDefinition tab)
    {
        // Hides every panel, including the target, then shows the chosen one, so exactly one panel
        // is visible afterwards. For example, choosing index 2 leaves pnlHeader and pnlItems GONE
        // and pnlQuestionnaires VISIBLE.
        for (TabDefinition hideTab : tabDefinitions)
        {
            getView().findViewById(hideTab.viewId).setVisibility(View.GONE);
        }
        getView().findViewById(tab.viewId).setVisibility(View.VISIBLE);

        updateTitle(tab);
    }

    private void updateTitle(TabDefinition tab)
    {
        lblTitle.setLabel(tab.title.getText(getActivity()));
    }

    private BusinessTarget getBusinessTargetFromParent()
    {
        return getParent(IBusinessTargetProvider.class, true).getBusinessTarget();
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

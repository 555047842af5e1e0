/*
 * Hosts the POS report screen with two reports, customer POS and POS issues. They appear as a side
 * menu or as phone tabs, depending on which view the inflated layout contains. Selecting an entry
 * builds a new detail fragment, puts it into the container through a child transaction, and points
 * the CustomFilterAssistant at it when it supports custom filters. The options menu, the filter
 * screen and activity results all go through that assistant, so they act on whichever report is
 * shown.
 */
package cz.solmetro.sfa.ui.pos;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.customfilters.CustomFilterAssistant;
import cz.solmetro.sfa.ui.customfilters.ICustomFilterableFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PosReportSelectionFragment extends FragmentBase implements IMasterFragment {
    /**
     * Exposed as text through getMenuId.
     */
    public static final int MENU_ID = 4;

    /**
     * Menu item ids. They are also stored as tab tags and mapped back to fragments in
     * getDetailFragment.
     */
    private static final String ID_CUSTOMER_POS = "1";
    private static final String ID_POS_ISSUE = "2";

    public static PosReportSelectionFragment newInstance(int sectionNumber) {
        return new PosReportSelectionFragment();
    }

    /**
     * Built once when the class loads, so its labels are resolved through SfaApp at that moment.
     * The side menu and the phone tabs share this list.
     */
    private static List<SfaMenuView.MenuItem> ITEMS = new ArrayList<>();
    static {
        ITEMS.add(new SfaMenuView.MenuItem(ID_CUSTOMER_POS, -1, SfaApp.getResString(R.string.pos_report_customer_pos_shortcut)));
        ITEMS.add(new SfaMenuView.MenuItem(ID_POS_ISSUE, -1, SfaApp.getResString(R.string.pos_report_pos_issue_shortcut)));
    }

    private CustomFilterAssistant _filterAssistant;
    private SfaMenuView menuTabs;
    private TabLayout phoneTabs;

    public PosReportSelectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that it exists before initLayout in onCreateView calls switchDetail.
        _filterAssistant = new CustomFilterAssistant(getActivity(), this);
    }

    @Override
    public void onFragmentSelected() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pos_issue_report_selection_fragment, container, false);

        findViews(rootView);
        // Must run after findViews, because it branches on whether the menu view was found.
        initLayout();

        setHasOptionsMenu(true);

        return rootView;
    }

    private void findViews(View v){
        menuTabs = (SfaMenuView)v.findViewById(R.id.menuTabs);
        phoneTabs = (TabLayout)v.findViewById(R.id.tabs);
    }

    private void initLayout(){
        // A layout with the menu view uses the side menu; otherwise the phone TabLayout is
        // expected to be present.
        if(menuTabs != null) {
            menuTabs.initMenu(R.layout.tab_list_item);
            menuTabs.setDivider(null);

            menuTabs.setOnMenuItemListener(new SfaMenuView.OnMenuItemListener() {
                @Override
                public void onMenuItemSelected(View itemView, SfaMenuView.MenuItem item) {
                    switchDetail(item.id);
                }
            });

            menuTabs.setItems(ITEMS);
            // Checks the first entry, which matches the report opened below.
            menuTabs.setItemChecked(0, true);
            // Both layouts open the first report here; later reports are opened by the
            // selection listeners.
            switchDetail(ID_CUSTOMER_POS);
        }
        else {
            for (SfaMenuView.MenuItem item : ITEMS) {
                TabLayout.Tab tab = phoneTabs.newTab();
                tab.setText(item.textContent);
                // The tag carries the menu item id, so onTabSelected can map the tab back to a
                // report.
                tab.setTag(item.id);
                phoneTabs.addTab(tab);
            }

            // Sets the text colors for unselected and selected tabs.
            phoneTabs.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.unselected_tab), ContextCompat.getColor(getActivity(), R.color.white));

            // Set after the tabs are added, so selecting the first added tab does not fire it; the
            // first report is opened explicitly below.
            phoneTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    switchDetail((String)tab.getTag());
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {}

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {}
            });
            switchDetail(ID_CUSTOMER_POS);
        }
    }

    /**
     * Every call builds a new fragment instance, so returning to a report starts it fresh, with a
     * new custom filter for the issue report.
     */
    protected void switchDetail(String id) {
        Fragment fragment = getDetailFragment(id);

        // A fragment that cannot be filtered clears the assistant's provider rather than keeping
        // the previous report's.
        if(fragment instanceof ICustomFilterableFragment) {
            _filterAssistant.setProvider((ICustomFilterableFragment)fragment);
        }
        else{
            _filterAssistant.setProvider(null);
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // replace removes the current report from pnlContainer first. The child fragment manager
        // ties the reports to this fragment's lifecycle.
        transaction.replace(R.id.pnlContainer, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    private Fragment getDetailFragment(String id){
        switch (id){
            case ID_CUSTOMER_POS:
                return PosReportCustomerPosFragment.newInstance();
            case ID_POS_ISSUE:
            // Any unknown id falls through to the issue report.
            default:
                return PosReportIssueFragment.newInstance();
        }
    }

    @Override
    public String getMenuId() {
        return Integer.toString(PosReportSelectionFragment.MENU_ID);
    }

    @Override
    public String getTitle() {
        return SfaApp.getContext().getString(R.string.pos);
    }

    @Override
    public void refreshItem(UUID id) {}


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The filter menu is inflated only when the assistant can filter the current report.
        if(_filterAssistant.canFilter())
            inflater.inflate(R.menu.pos_report_selection_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Uses the same guard as onCreateOptionsMenu, because the item exists only when that menu
        // was inflated. The clear-filter item is visible only when the filter is not empty.
        if(_filterAssistant.canFilter())
            menu.findItem(R.id.menu_item_clear_filter).setVisible(!_filterAssistant.isFilterEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_filter) {
            _filterAssistant.showFilter();
            return true;
        }
        if (item.getItemId() == R.id.menu_item_clear_filter) {
            _filterAssistant.resetFilter();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the assistant together with its request code.
        _filterAssistant.updateFilter(requestCode, resultCode, data);
    }

    @Override
    public void onTenantChanged() {

    }

    @Override
    public void filter(Object filter) {

    }

    @Override
    public void resetFilter() {

    }

    @Override
    public Object getFilter() {
        return null;
    }

    @Override
    public boolean isFilterActive() {
        return false;
    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        return null;
    }
}

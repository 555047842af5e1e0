/*
 * Shows one customer's detail pages in a child container and switches between them through
 * whichever tab widget the layout has: a TabLayout (id tabs) or an SfaMenuView list (id
 * detail_tabs). The tab list and the page fragments both come from a
 * CustomerDetailFragmentProvider, which is given the customer from a parent ICustomerProvider. Tab
 * picks go through switchDetail1 (TabLayout path, also used by ExtraDetailListFragment picks and
 * back handling) or switchDetail2 (menu path). Both record selectedTabId, get a fragment from the
 * provider, put the customer id into its arguments and replace detail_container. selectedTabId is
 * saved in instance state and reapplied in onActivityCreated after the default page is shown.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.ExtraDetailListFragment;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.List;

public class CustomerMainDetailFragment extends FragmentBase implements ICustomerProvider, ExtraDetailListFragment.Listener, IBackHandler {

    /**
     * Bundle key for selectedTabId, written in onSaveInstanceState and read back in
     * onActivityCreated.
     */
    private static final String STATE_CURRENT_TAB = "DetailActivityCurrentTab";
	private TabLayout _detailTabs;
    private SfaMenuView detail_tabs;
	/**
	 * Holds the id last passed to either switch method. onBackPressed compares it with
	 * OTHER_TAB_ID and onSaveInstanceState persists it.
	 */
	private String selectedTabId = null; //only first time
	private final CustomerDetailFragmentProvider detailProvider = new CustomerDetailFragmentProvider();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The provider needs the customer before onCreateView asks it for tabs. getCustomer asks a
		// parent ICustomerProvider, so this fragment must be hosted under one.
		detailProvider.setCustomer(getCustomer());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_main_detail_fragment, container, false);
        detail_tabs = view.findViewById(R.id.detail_tabs);
        if (detail_tabs != null) {
            detail_tabs.initMenu(R.layout.tab_list_item);
            detail_tabs.setDivider(null);
            // Menu rows use the menu path, which also reloads the menu items.
            detail_tabs.setOnMenuItemListener((sender, item) -> switchDetail2(item.id));
            detail_tabs.setItems(detailProvider.getTabs());
        }

        // Picks a default only when nothing was chosen yet and the provider has at least one tab.
        // For example, tabs [A, B] give selectedTabId "A" with row 0 checked.
        if (selectedTabId == null && detailProvider.getTabs() != null && detailProvider.getTabs().size() > 0) {

            selectedTabId = detailProvider.getTabs().get(0).id;
            if(detail_tabs != null) {
                detail_tabs.setItemChecked(0, true);
            }
        }

		_detailTabs = view.findViewById(R.id.tabs);
		if(_detailTabs != null) {
			// On the TabLayout path a selection calls switchDetail1 with the tab's tag, which is
			// either a provider tab id or OTHER_TAB_ID. Unselect and reselect are ignored, so
			// tapping the current tab again does not reload its page.
			initDetailTabs(_detailTabs, detailProvider.getTabs());
			_detailTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {

					switchDetail1((String) tab.getTag());
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {

				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {

				}
			});
		}
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows the page for selectedTabId first with a normal commit; a restored tab below
        // replaces it.
        Fragment detailFragment = detailProvider.getDetailFragment(null, selectedTabId);
		if (detailFragment.getArguments() == null) {
			detailFragment.setArguments(new Bundle());
		}

		Customer customer = getCustomer();
		// Detail fragments such as CustomerMapFragment and CustomerMerchandisersFragment read the
		// customer id under this argument key.
		detailFragment.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", customer.getId());

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.detail_container, detailFragment);
		transaction.commit();

		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CURRENT_TAB)) {

			String key = savedInstanceState.getString(STATE_CURRENT_TAB);

			List<SfaMenuView.MenuItem> tabs = detailProvider.getTabs();

			if(_detailTabs != null) {
				for(int i = 0; i < tabs.size(); i++) {
					if(tabs.get(i).id.equals(key)) {
						// Maps provider index i to TabLayout position min(i, 3). The first three
						// tabs sit at positions 0 to 2 and any later tab falls under the "other"
						// tab at position 3; for example, a saved tab at index 5 selects position
						// 3.
						_detailTabs.getTabAt(Math.min(i, 3)).select();
					}
				}
				switchDetail1(key);
			}else if (!key.equals(DetailFragmentProvider.OTHER_TAB_ID)) {
				for (int i = 0; i < tabs.size(); i++) {
					if (tabs.get(i).id.equals(key)) {

						// Checks and scrolls to the saved row before its page is shown.
						detail_tabs.setItemChecked(i, true);
						detail_tabs.setSelection(i);
					}
				}

				switchDetail2(key);
			}
		}
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists the current tab id so onActivityCreated can reselect it after recreation.
		outState.putString(STATE_CURRENT_TAB, selectedTabId);
	}

    @Override
    public void onItemSelected(ExtraDetailListFragment fragmnet, String id) {

		// A pick in an ExtraDetailListFragment is shown through the TabLayout path, so
		// selectedTabId becomes the picked id.
		switchDetail1(id);
    }

	@Override
	public Customer getCustomer() {
		// The customer is not cached; each call asks the ICustomerProvider that getParent returns.
		return getParent(ICustomerProvider.class, true).getCustomer();
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed only on the TabLayout path, when position 3 is selected and a page
		// other than the OTHER_TAB_ID page is shown: that page is replaced by the OTHER_TAB_ID
		// page. Otherwise false lets the host handle back.
		if(_detailTabs != null){
			if(DetailFragmentProvider.OTHER_TAB_ID.equals(selectedTabId)) return false;
			if(_detailTabs.getSelectedTabPosition() == 3){
				switchDetail1(DetailFragmentProvider.OTHER_TAB_ID);
				return true;
			}
		}
		return false;
	}

	private void initDetailTabs(TabLayout tabsView, List<SfaMenuView.MenuItem> tabs){
		// Clears first so a rebuild does not duplicate tabs.
		tabsView.removeAllTabs();

		int i = 0;

		for(SfaMenuView.MenuItem mi : tabs){
			TabLayout.Tab tab = tabsView.newTab();
			tab.setText(mi.textContent);
			tab.setTag(mi.id);
			tabsView.addTab(tab);

			// after the third tab the remaining ones go under an "other" tab
			if(++ i == 3 && tabs.size() > 3){
				// With five provider tabs, three are added, then this fourth "other" tab, and the
				// loop stops. With exactly three, size() > 3 is false and no "other" tab appears.
				TabLayout.Tab tab2 = tabsView.newTab();
				tab2.setText(R.string.other_tab);
				tab2.setTag(DetailFragmentProvider.OTHER_TAB_ID);
				tabsView.addTab(tab2);
				break;
			}
		}


		// Sets the unselected and selected text colours; this needs the fragment to be attached to
		// a context.
		tabsView.setTabTextColors(ContextCompat.getColor(getContext(), R.color.unselected_tab), ContextCompat.getColor(getContext(), R.color.white));
	}

	private void switchDetail1(String value){
		selectedTabId = value;
		// An argument Bundle is created when missing so the puts below have somewhere to go.
		// Unlike switchDetail2, this path also passes the provider class under the detail_provider
		// key.
		Fragment detailFragment = detailProvider.getDetailFragment(null, value);
		if (detailFragment.getArguments() == null) {
			detailFragment.setArguments(new Bundle());
		}
		detailFragment.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", getCustomer().getId());
		detailFragment.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.detail_provider", CustomerDetailFragmentProvider.class);

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.detail_container, detailFragment);

		// Switches can come from listeners or back presses after state is saved;
		// commitAllowingStateLoss avoids the IllegalStateException that commit would throw then,
		// at the cost of the switch possibly being lost on restore.
		transaction.commitAllowingStateLoss();
	}


	private void switchDetail2(String value){
		selectedTabId = value;

		// Reloads the menu rows from the provider before replacing the page.
		detail_tabs.setItems(detailProvider.getTabs());

		Fragment detailFragment = detailProvider.getDetailFragment(null, value);
		if(detailFragment.getArguments() == null) detailFragment.setArguments(new Bundle());
		detailFragment.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", getCustomer().getId());
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.detail_container, detailFragment);
		// Plain commit, unlike switchDetail1, so this path throws if it runs after state has been
		// saved.
		transaction.commit();

	}

}

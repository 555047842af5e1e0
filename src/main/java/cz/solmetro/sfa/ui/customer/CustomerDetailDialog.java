/*
 * Shows one customer's detail as a dialog with a strip of tabs above a container for child
 * fragments. The customer comes from getCustomer: it is loaded by id through the DAO when one was
 * given, otherwise it is asked of the target fragment or activity. That customer is handed to
 * CustomerDetailFragmentProvider, whose tab list fills the strip. Choosing a tab calls
 * switchDetail, which puts the provider's fragment for that tab into the container and passes it
 * the selected item id.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

public class CustomerDetailDialog extends DialogFragmentBase implements ICustomerProvider {
    /**
     * When this is null, getCustomer asks the target fragment or the activity instead of loading
     * from the DAO.
     */
    private UUID customerId = null;
    /**
     * Each detail fragment receives this as its item_id argument; when it is null, switchDetail
     * shows the provider's overview instead of a tab.
     */
    private UUID selectedId = null;
    /**
     * Starts null, so the first findViews picks the first tab in the list.
     */
    private String selectedTabId = null;
    private View detail_controls;
    private SfaMenuView detail_tabs;

    /**
     * Its tab list is built once for no customer and then rebuilt in findViews, once the customer
     * is known.
     */
    private CustomerDetailFragmentProvider detailProvider = new CustomerDetailFragmentProvider();

    public static CustomerDetailDialog newInstance(Fragment targetFragment, UUID itemID) {
        return newInstance(targetFragment, null, itemID);
    }

    public static CustomerDetailDialog newInstance(Fragment targetFragment, Customer customer, UUID itemID) {
        // A target is required, so getTarget only falls back to the activity when the target is
        // later cleared.
        if (targetFragment == null) {
            throw new IllegalArgumentException();
        }

        CustomerDetailDialog f = new CustomerDetailDialog();
        f.setTargetFragment(targetFragment, 0);
        f.selectedId = itemID;
        // without a customer, getCustomer() falls back to the target
        f.customerId = customer != null ? customer.getId() : null;
        // The ids go into the arguments as well as the fields because only the arguments survive
        // when the system recreates the fragment, and onCreate reads them back.
        Bundle args = new Bundle();
        args.putSerializable("selected_id", f.selectedId);
        args.putSerializable("customer_id", f.customerId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent only when the dialog is built without newInstance; the fields then
        // stay null.
        Bundle args = getArguments();
        if (args != null) {
            selectedId = (UUID) args.getSerializable("selected_id");
            customerId = (UUID) args.getSerializable("customer_id");
        }

        this.setStyle(STYLE_NO_TITLE, R.style.Theme_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = createView(inflater);
        findViews(v);

        return v;
    }


    private View createView(LayoutInflater inflater) {
        // Inflating with a null parent means the root's layout params are not resolved against any
        // container.
        return inflater.inflate(R.layout.strange_filter_dialog, null);
    }

    private void findViews(View v) {
        v.findViewById(R.id.detail_container);
        detail_controls = v.findViewById(R.id.detail_controls);
        detail_tabs = v.findViewById(R.id.detail_tabs);

        // Tab rows use tab_list_item, and every selection is routed to switchDetail with the tab's
        // string id.
        detail_tabs.initMenu(R.layout.tab_list_item);
        detail_tabs.setDivider(null);
        detail_tabs.setOnMenuItemListener(new SfaMenuView.OnMenuItemListener() {
            @Override
            public void onMenuItemSelected(View view, SfaMenuView.MenuItem item) {
                switchDetail(item.id);
            }
        });

        // open detail
        detail_controls.setVisibility(View.VISIBLE);
        // setCustomer rebuilds the provider's tabs using this customer's area ids for the
        // permission checks, so it must run before getTabs is read.
        detailProvider.setCustomer(getCustomer());
        detail_tabs.setItems(detailProvider.getTabs());

        // show detail
        if (selectedTabId == null && detailProvider.getTabs() != null && detailProvider.getTabs().size() > 0) {
            selectedTabId = detailProvider.getTabs().get(0).id;
            detail_tabs.setItemChecked(0, true);
        }

        // open detail fragment
        Fragment detailFragment = detailProvider.getDetailFragment(this, selectedTabId);

        // set main parameter
        if (detailFragment.getArguments() == null) {
            detailFragment.setArguments(new Bundle());
        }
        // Detail fragments read the item id under this key; unlike switchDetail, this path sets it
        // even when selectedId is null.
        detailFragment.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", selectedId);
        FragmentManager detailFM = getChildFragmentManager();
        FragmentTransaction ft = detailFM.beginTransaction();
        // replace removes whatever fragment the container held, so the fragments never stack up
        // there.
        ft.replace(cz.solmetro.sfa.R.id.detail_container, detailFragment);
        ft.commit();
    }


    protected void switchDetail(String tabID) {
        Fragment f;
        if (selectedId != null) {
            selectedTabId = tabID;

            // open detail
            detail_controls.setVisibility(View.VISIBLE);
            // The strip is refilled from the provider's current list; that list is not rebuilt
            // here.
            detail_tabs.setItems(detailProvider.getTabs());

            // open detail fragment
            f = detailProvider.getDetailFragment(this, selectedTabId);

            // set main parameter
            if (f.getArguments() == null) {
                f.setArguments(new Bundle());
            }
            f.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", selectedId);
        } else {
            // With no selected item, the tab strip is hidden and the container gets the overview
            // fragment.
            detail_controls.setVisibility(View.GONE);
            f = detailProvider.getOverview().getFragment();
        }

        FragmentManager detailFM = getChildFragmentManager();
        FragmentTransaction ft = detailFM.beginTransaction();
        ft.replace(cz.solmetro.sfa.R.id.detail_container, f);
        ft.commit();
    }

    @Override
    public Customer getCustomer() {
        // A given customerId takes precedence over the target.
        if (customerId != null) {
            return getDao(Customer.class).load(customerId);
        }

        Object target = getTarget();
        if(target instanceof ICustomerProvider){
            return ((ICustomerProvider)target).getCustomer();
        }

        // Null when there is no id and neither the target nor the activity provides a customer.
        return null;
    }

    private Object getTarget(){
        // The hosting activity is used only when there is no target fragment.
        if (getTargetFragment() == null) {
            return getActivity();
        } else {
            return getTargetFragment();
        }
    }
}

/*
 * Shows the customer's name as a title and hosts a secondary placement list for that customer as a
 * child fragment. onCreate resolves the customer id, first from a hosting activity that provides a
 * customer and otherwise from the arguments. The layout comes from getLayoutResId, and
 * onViewCreated fills the title. onActivityCreated adds the child list only on first creation.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.secondaryplacement.SecondaryPlacementListFragment;

import java.util.UUID;

public class CustomerSecondaryPlacementFragment extends FragmentBase {

    @IView
    private TextView lblTitle;

    private UUID _customerId;

    public static CustomerSecondaryPlacementFragment newInstance() {
        return new CustomerSecondaryPlacementFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();

        if (activity instanceof ICustomerProvider) {
            _customerId = ((ICustomerProvider)activity).getCustomer().getId();
        } else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            _customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On recreation the child fragment manager restores the existing child, so replacing it
        // again would discard that restored instance.
        if(savedInstanceState == null) {
            // The list receives the Customer entity loaded now, not just its id.
            SecondaryPlacementListFragment secondaryPlacementListFragment = SecondaryPlacementListFragment.newInstance(getCustomer());
            getChildFragmentManager().beginTransaction()
                    .replace(
                            R.id.pnlContainer,
                            secondaryPlacementListFragment)
                    .commit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateControls();
    }

    /**
     * This resource id is handed to FragmentBase as this fragment's layout.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.customer_secondary_placement_list_fragment;
    }

    private void updateControls() {
        // lblTitle carries @IView and is not assigned anywhere in this class.
        lblTitle.setText(getCustomer().getName());
    }

    private Customer getCustomer()
    {
        return getDao(Customer.class).load(_customerId);
    }
}

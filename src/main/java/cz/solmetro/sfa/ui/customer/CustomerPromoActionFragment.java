/*
 * Shows the customer's name above a PromoActionListFragment built for that customer, using the
 * layout returned by getLayoutResId. The customer id comes from an ICustomerProvider activity or,
 * failing that, from the arguments.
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
import cz.solmetro.sfa.ui.promoaction.PromoActionListFragment;

import java.util.UUID;

public class CustomerPromoActionFragment extends FragmentBase {

    private UUID _customerId;

    @IView
    private TextView lblTitle;

    public static CustomerPromoActionFragment newInstance() {
        CustomerPromoActionFragment fragment = new CustomerPromoActionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // There is no null check on the arguments here, so when the activity is no provider,
        // arguments must be supplied.
        FragmentActivity activity = getActivity();
        if (activity instanceof ICustomerProvider) {
            _customerId = ((ICustomerProvider) activity).getCustomer().getId();
        } else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            _customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The child is added only on first creation; after recreation the child fragment manager
        // restores the existing list, so a second copy is not stacked.
        if (savedInstanceState == null) {
            PromoActionListFragment listFragment = PromoActionListFragment.newInstance(getCustomer());

            getChildFragmentManager().beginTransaction().replace(R.id.pnlContainer, listFragment).commit();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_secondary_placement_list_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is set once the view exists and reloads the customer through getCustomer.
        updateControls();
    }

    private void updateControls() {
        lblTitle.setText(getCustomer().getName());
    }


    private Customer getCustomer() {
        // Each call is a fresh DAO load by the id resolved in onCreate.
        return getDao(Customer.class).load(_customerId);
    }
}

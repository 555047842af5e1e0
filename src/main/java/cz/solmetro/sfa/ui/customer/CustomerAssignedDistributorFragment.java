/*
 * Hosts the assigned-distributor screen for one customer. It resolves the customer id in onCreate,
 * puts the list fragment into the container on first creation, shows the customer's name as the
 * title, and opens a distributor selection dialog from the floating button. The id comes from the
 * hosting activity when that activity provides a customer; otherwise it comes from the detail item
 * id in the arguments. Each later step uses that id, either passing it on or loading the Customer
 * through the DAO.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

public class CustomerAssignedDistributorFragment extends FragmentBase {

	public static CustomerAssignedDistributorFragment newInstance() {
		CustomerAssignedDistributorFragment result = new CustomerAssignedDistributorFragment();

		return result;
	}

	private UUID _customerId;
	@IView
	private FloatingActionButton fab;
	@IView
	private TextView lblTitle;

	public CustomerAssignedDistributorFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentActivity activity = getActivity();
		if (activity instanceof ICustomerProvider) {
			_customerId = ((ICustomerProvider) activity).getCustomer().getId();
		}
		else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
			_customerId = (UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This runs only on first creation. After a restore, the child fragment manager already
		// holds the restored list fragment, so replacing it again would create a second fresh
		// instance.
		if(savedInstanceState == null) {
			CustomerAssignedDistributorListFragment fragment = CustomerAssignedDistributorListFragment.newInstance(_customerId);

			getChildFragmentManager().beginTransaction()
					.replace(R.id.pnlContainer, fragment).commit();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CustomerDistributorSelectFragment createDistributorFragment = new CustomerDistributorSelectFragment();
				// The dialog gets only the customer id, packed through its Args bundle, not the
				// loaded Customer object.
				createDistributorFragment.setArguments(new CustomerDistributorSelectFragment.Args(getCustomer().getId()).asBundle());
				createDistributorFragment.show(getFragmentManager(), "CustomerDistributorSelectFragment");
			}
		});
		updateControls();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.customer_assigned_distributor_list_fragment;
	}

	private void updateControls(){
		lblTitle.setText(getCustomer().getName());
	}

	/**
	 * Loads the customer from the DAO on every call, so the title shows the stored name at the
	 * moment updateControls runs.
	 */
	private Customer getCustomer() {
		return getDao(Customer.class).load(_customerId);
	}
}

/*
 * Shows the assigned distributors of one customer as a list filled by a loader. The customer id
 * travels in the arguments built by newInstance and is read in onCreate. onActivityCreated then
 * starts loader 0, which queries by that id. Each finished load replaces the list adapter with a
 * new one over the returned entities.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.entities.CustomerAssignedDistributor;

import java.util.List;
import java.util.UUID;

public class CustomerAssignedDistributorListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<List<CustomerAssignedDistributor>>> {

	public static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.customer.CustomerAssignedDistributorListFragment.CustomerId";

	private UUID _customerId;
	private CustomerAssignedDistributorListAdapter _adapter;

	public CustomerAssignedDistributorListFragment() {
	}

	/**
	 * Create the fragment through this factory, because onCreate reads the customer id from the
	 * arguments and they must be set before the fragment is created.
	 */
	public static CustomerAssignedDistributorListFragment newInstance(UUID customerId) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(CustomerAssignedDistributorListFragment.EXTRA_CUSTOMER_ID, customerId);
		CustomerAssignedDistributorListFragment fragment = new CustomerAssignedDistributorListFragment();
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_customerId = (UUID)getArguments().getSerializable(EXTRA_CUSTOMER_ID);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initLoader reuses an existing loader with id 0 instead of creating another one. The null
		// args are fine because the loader takes the id from the _customerId field.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position) {
		super.onListItemClick(listView, view, position);
	}

	@Override
	public Loader<EntityResult<List<CustomerAssignedDistributor>>> onCreateLoader(int id, Bundle args) {
		return new CustomerAssignedDistributorListLoader(getActivity(), _customerId);
	}

	@Override
	public void onLoadFinished(Loader<EntityResult<List<CustomerAssignedDistributor>>> loader, EntityResult<List<CustomerAssignedDistributor>> data) {
		List<CustomerAssignedDistributor> items = data.getEntity();
		// A new adapter is built for each result, so the stored popup position starts again at -1
		// after every reload.
		_adapter = new CustomerAssignedDistributorListAdapter(getContext(), items);
		setListAdapter(_adapter);
	}

	@Override
	public void onLoaderReset(Loader<EntityResult<List<CustomerAssignedDistributor>>> loader) {
	}
}

/*
 * Loads, on the loader's background path, the assigned-distributor entities whose customer id
 * matches the given one, using a filter passed to the DAO. The constructor also registers
 * Customer, CustomerAssignedDistributor and CustomerDistributor with the base loader as observed
 * classes.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;

import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerAssignedDistributor;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.filters.CustomerAssignedDistributorFilter;

import java.util.List;
import java.util.UUID;

public class CustomerAssignedDistributorListLoader extends ResultLoaderBase<List<CustomerAssignedDistributor>> {

	private UUID _customerId;

	public CustomerAssignedDistributorListLoader(Context context, UUID customerId) {
		super(context);
		_customerId = customerId;
		setObservedClasses(Customer.class, CustomerAssignedDistributor.class, CustomerDistributor.class);
	}

	@Override
	protected List<CustomerAssignedDistributor> loadInBackgroundSafe() {
		CustomerAssignedDistributorFilter filter = new CustomerAssignedDistributorFilter();
		filter.customerId = _customerId;
		return getDao(CustomerAssignedDistributor.class).getByFilter(filter);
	}
}

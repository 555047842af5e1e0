package cz.solmetro.sfa.ui.customer;

import android.content.Context;

import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerContact;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

/**
 * Background loader for the contact list of one customer; it reloads when CustomerContact data
 * changes.
 */
public final class CustomerContactLoader extends ResultLoaderBase<List<CustomerContact>> {
	private final UUID customer;
	
	public CustomerContactLoader(Context context, UUID customerId) {
		super(context);
		customer = customerId;
		setObservedClasses(CustomerContact.class);
	}
	
	@Override
	protected List<CustomerContact> loadInBackgroundSafe() throws SQLException {
		// the request is in the main thread, here we are asynchronously,
		// so retrieve brand new entity from database.
		return getDao(Customer.class).load(customer).getContacts();
	}
}

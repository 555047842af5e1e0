/*
 * Orders customer-merchandiser links by the chosen sorting mode, comparing display fields looked
 * up by link id in a map loaded once when the comparator is created. Customer mode compares name,
 * then city, then street; merchandiser mode compares last name, then first name; service mode
 * compares the service name.
 */
package cz.solmetro.sfa.ui.merchandiser;

import cz.solmetro.sfa.entities.CustomerMerchandiser;
import cz.solmetro.sfa.filters.MerchandisingSortingMode;

import java.util.Comparator;
import java.util.Map;
import java.util.UUID;

public class CustomerMerchandiserComparator
        implements Comparator<CustomerMerchandiser> {
	
	MerchandisingSortingMode _mode;
	/**
	 * Filled by a database query at construction. A link with no entry, or a null field, makes the
	 * getters or compareTo throw NullPointerException.
	 */
	Map<UUID, CustomerMerchandiserData> _map = CustomerMerchandiserData.getCustomerMerchandiserData();
	
	public CustomerMerchandiserComparator(MerchandisingSortingMode mode) {
		_mode = mode;
	}
	
	String getCustomerName(CustomerMerchandiser o) {
		return _map.get(o.getId()).customerName;
	}

	String getCustomerCity(CustomerMerchandiser o) {
		return _map.get(o.getId()).customerCity;
	}

	String getCustomerStreet(CustomerMerchandiser o) {
		return _map.get(o.getId()).customerStreet;
	}

	String getMerchandiserFirstName(CustomerMerchandiser o) {
		return _map.get(o.getId()).merchandiserFirstName;
	}

	String getMerchandiserLastame(CustomerMerchandiser o) {
		return _map.get(o.getId()).merchandiserLastName;
	}

	String getService(CustomerMerchandiser o) {
		return _map.get(o.getId()).service;
	}

	@Override
	public int compare(CustomerMerchandiser lhs, CustomerMerchandiser rhs) {

		if (MerchandisingSortingMode.CUSTOMER.equals(_mode)) {
			int result = getCustomerName(lhs).compareTo(getCustomerName(rhs));
			if (result == 0) {
				result = getCustomerCity(lhs).compareTo(getCustomerCity(rhs));
				if (result == 0) {
					result = getCustomerStreet(lhs).compareTo(getCustomerStreet(rhs));
				}
			}
			return result;
		}
		else if (MerchandisingSortingMode.MERCHANDISER.equals(_mode)) {
			int result = getMerchandiserLastame(lhs).compareTo(getMerchandiserLastame(rhs));
			if (result == 0) {
				result = getMerchandiserFirstName(lhs).compareTo(getMerchandiserFirstName(rhs));
			}
			return result;
		}
		else if (MerchandisingSortingMode.SERVICE.equals(_mode)) {
			return getService(lhs).compareTo(getService(rhs));
		}
		// An unknown or null mode treats every pair as equal, so a stable sort keeps the input
		// order.
		return 0;
	}

}

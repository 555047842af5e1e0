/*
 * Callback pair for applying a CustomerFilter to a list or clearing it.
 */
package cz.solmetro.sfa.ui.customer;

import cz.solmetro.sfa.filters.CustomerFilter;

public interface ICustomerFilterListener
{
	void filterList(CustomerFilter filter);
	void removeFilteringFromList();
}

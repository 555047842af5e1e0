/*
 * Supplies the Customer that a component reads through getCustomer.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.entities.Customer;

public interface ICustomerProvider
{
  Customer getCustomer();
}

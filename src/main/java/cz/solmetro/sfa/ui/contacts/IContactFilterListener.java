/*
 * Receives a changed contact filter; the flag asks for an open filter fragment to be updated.
 */
package cz.solmetro.sfa.ui.contacts;

import cz.solmetro.sfa.filters.CustomerContactFilter;

public interface IContactFilterListener {
  void onCustomerContactFilterChanged(CustomerContactFilter filter, boolean updateFilterFragment);
}

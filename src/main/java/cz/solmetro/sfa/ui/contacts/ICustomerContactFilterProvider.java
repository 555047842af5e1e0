/*
 * Supplies the current contact filter to fragments hosted by the section.
 */
package cz.solmetro.sfa.ui.contacts;

import cz.solmetro.sfa.filters.CustomerContactFilter;

public interface ICustomerContactFilterProvider {
  CustomerContactFilter getCustomerContactFilter();
}

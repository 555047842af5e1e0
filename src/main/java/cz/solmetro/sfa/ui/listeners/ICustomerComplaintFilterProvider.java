/*
 * Supplies the CustomerComplaintFilter that a component reads for complaint lists.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.filters.CustomerComplaintFilter;

public interface ICustomerComplaintFilterProvider
{
  CustomerComplaintFilter getCustomerComplaintFilter();
}

/*
 * Supplies the OrderCustomFilter that a component reads for order lists.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.ui.order.OrderCustomFilter;

public interface IOrderCustomFilterProvider
{
  OrderCustomFilter getOrderCustomFilter();
}

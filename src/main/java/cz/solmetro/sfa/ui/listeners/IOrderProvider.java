/*
 * Supplies an Order and registers or removes ObjectChangeListener callbacks for changes to that
 * order.
 */
package cz.solmetro.sfa.ui.listeners;

import cz.solmetro.sfa.entities.Order;

public interface IOrderProvider
{
  Order getOrder();

  void addOrderChangedListener(ObjectChangeListener<Order> objectChangeListener);
  void removeOrderChangedListener(ObjectChangeListener<Order> objectChangeListener);
}

/*
 * Computes an order's price-decisive date on demand. Each value() call loads the order by the
 * stored id through the application's DAO. It returns the delivery date when the order's customer
 * is set to DELIVERY_DATE, and otherwise wraps the placement date in a new SfaDate.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerPricesDecisiveDate;
import cz.solmetro.sfa.entities.Order;

import java.util.UUID;

public class OrderPriceDecisiveDate implements Value<SfaDate> {

	private final UUID orderId;

	public OrderPriceDecisiveDate(UUID orderId) {
		this.orderId = orderId;
	}
	
	@Override
	public SfaDate value() throws Exception {
		SfaApp application = (SfaApp) SfaApp.getInstance();
		Order order = application.getDao(Order.class).load(this.orderId);
		if (order.getCustomer().getPricesDecisiveDate() == CustomerPricesDecisiveDate.DELIVERY_DATE) {
			return order.getDeliveryDate();
		} else {
			return new SfaDate(order.getPlacementDate());
		}
	}

}

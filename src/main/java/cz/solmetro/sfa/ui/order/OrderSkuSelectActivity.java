/*
 * Opens the shared SKU selection screen for one order: the order is loaded by the id in the
 * launching intent, and selection behaviour comes from an order-specific config.
 */
package cz.solmetro.sfa.ui.order;

import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.entities.SkuSelectOrderConfig;
import cz.solmetro.sfa.ui.skuselect.SkuSelectActivity;

import java.util.UUID;

public class OrderSkuSelectActivity extends SkuSelectActivity<Order, OrderItem> {

    public static final String EXTRA_ORDER_ID = "cz.solmetro.sfa.ui.order.OrderSkuSelectActivity.OrderId";

    @Override
    protected Order resolveEntityFromIntent() {
        // Callers must put a UUID under EXTRA_ORDER_ID; any other Serializable type makes this
        // cast throw.
        UUID orderId = (UUID) getIntent().getSerializableExtra(EXTRA_ORDER_ID);
        return SfaApp.getInstance().getDao(Order.class).load(orderId);
    }

    @Override
    protected SkuSelectConfig createConfig() {
        return new SkuSelectOrderConfig();
    }
}

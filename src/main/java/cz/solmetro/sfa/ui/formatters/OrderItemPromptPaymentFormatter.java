/*
 * Returns an empty string for every order item, so the result never depends on the item or the
 * context.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.sfa.entities.OrderItem;

public class OrderItemPromptPaymentFormatter implements IFormatter<OrderItem> {
    @Override
    public String format(Context context, OrderItem value)
    {
        return "";

    }
}

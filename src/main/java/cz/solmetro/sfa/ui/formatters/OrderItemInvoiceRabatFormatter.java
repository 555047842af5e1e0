/*
 * Gives every order item the fixed invoice rabat text "0", reading neither the context nor the
 * item.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.sfa.entities.OrderItem;

public class OrderItemInvoiceRabatFormatter implements IFormatter<OrderItem>
{
    @Override
    public String format(Context context, OrderItem value)
    {
        return "0";
    }
}

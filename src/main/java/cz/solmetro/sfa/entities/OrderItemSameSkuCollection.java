/*
 * Keeps items that should share one SKU. Every add path compares the incoming item with the
 * current first element and logs an error on a mismatch, but still adds the item. addAll compares
 * batch items only with the existing first element, so an empty list accepts a mixed batch without
 * logging.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.LogMessage;

import java.util.ArrayList;
import java.util.Collection;

public class OrderItemSameSkuCollection extends ArrayList<OrderItem>
{
    private static final long serialVersionUID = -8905599518487995761L;

    @Override
    public boolean add(OrderItem object)
    {
        LogIfWrongItem(object);

        return super.add(object);
    }

    @Override
    public void add(int index, OrderItem object)
    {
        LogIfWrongItem(object);

        super.add(index, object);
    }

    @Override
    public boolean addAll(Collection<? extends OrderItem> collection)
    {
        for (OrderItem item : collection)
        {
            LogIfWrongItem(item);
        }

        return super.addAll(collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends OrderItem> collection)
    {
        for (OrderItem item : collection)
        {
            LogIfWrongItem(item);
        }

        return super.addAll(index, collection);
    }

    private boolean checkAddedItem(OrderItem item)
    {
        // An empty list accepts any SKU, so the first added item sets the reference.
        if (size() == 0)
        {
            return true;
        }
        else
        {
            return get(0).getSkuId().equals(item.getSkuId());
        }
    }

    private void LogIfWrongItem(OrderItem item)
    {
        if (!checkAddedItem(item))
        {
            // The message names the added item's id and the SKU id of the first element.
            LogMessage.logError("General", "Invalid SKU has been added to an OrderItemSameSkuCollection. OrderItem.Id = " + item.getId() + "; Sku.Id = " + get(0).getSku().getId());
        }
    }
}

/*
 * Keeps an order's items in a backing list and a derived list holding only the Active ones.
 * Lookups, indexing, iteration, size, summaries and sorting all read the active list. Mutating
 * methods change items or their state and then call updateActiveItems to rebuild that list. Prices
 * come from OrderItemCalculator using customer price data, are stored on the item as base price,
 * discount percent and discounted price, and changeAmount then applies the quantity.
 * removeInvalidItems also recomputes the order totals and saves the order through the app DAO.
 * Sorting reorders only the active list, and the next rebuild restores backing-list order.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.base.OrderBase;
import cz.solmetro.sfa.filters.SkuSortingMode;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Iterating this collection visits active items only, so deactivated items are skipped by any
 * for-each loop over it.
 */
public class OrderItemCollection implements Serializable, Iterable<OrderItem>
{
    private static final long serialVersionUID = 3480923630238299649L;
    /**
     * All items, including inactive ones. This is the list instance passed to the constructor, and
     * addItem appends to it, so the caller sees new items too.
     */
    private List<OrderItem> _items;
    /**
     * Subset of _items whose state is Active. It is rebuilt in place, so the instance returned by
     * getActiveItems stays the one this class uses.
     */
    private List<OrderItem> _activeItems;

    public OrderItemCollection(List<OrderItem> items)
    {
        // A null backing list is rejected here rather than failing later in updateActiveItems.
        if (items == null)
            throw new IllegalArgumentException();

        _items = items;
        // The active list must exist before any lookup, since every public accessor reads it.
        updateActiveItems();
    }

    public OrderItem get(int index)
    {
        // The index is a position in the active list, which may differ from the item's position in
        // _items.
        return _activeItems.get(index);
    }

    /**
     * Linear search comparing ids; returns null when no item in the chosen list has the id.
     */
    private OrderItem getById(UUID id, boolean activeOnly)
    {
        List<OrderItem> items = activeOnly ? _activeItems : _items;

        for (OrderItem i : items)
        {
            if (i.getId().equals(id))
                return i;
        }

        return null;
    }

    /**
     * Gathers every active item of the SKU, whatever its promo action, so one SKU can yield
     * several items. Returns an empty collection when none match.
     */
    public OrderItemSameSkuCollection get(Sku sku)
    {
        OrderItemSameSkuCollection result = new OrderItemSameSkuCollection();

        for (OrderItem i : _activeItems)
        {
            if (i.getSkuId().equals(sku.getId()))
                result.add(i);
        }

        return result;
    }

    public OrderItem get(Sku sku, PromoAction action)
    {
        return get(sku, action == null ? null : action.getId());
    }

    public OrderItem get(Sku sku, UUID promoActionId)
    {
        for (OrderItem i : _activeItems)
        {
            // Promo matching: a null promoActionId matches only items without a promo action,
            // otherwise the ids must be equal. For example, an item under promo X is not returned
            // for a null query.
            if (i.getSkuId().equals(sku.getId()) &&
                    ((i.getPromoActionId() == null && promoActionId == null) || (promoActionId!= null && promoActionId.equals(i.getPromoActionId()))))
                return i;
        }

        return null;
    }

    /**
     * Same matching as get(Sku, UUID), but takes a raw SKU id and a PromoAction whose id is
     * compared.
     */
    public OrderItem getBySku(UUID skuId, PromoAction action)
    {
        for (OrderItem i : _activeItems)
        {
            if (i.getSkuId().equals(skuId) &&
                    ((i.getPromoActionId() == null && action == null) || (action != null && action.getId().equals(i.getPromoActionId()))))
                return i;
        }

        return null;
    }

    public OrderItemSameSkuCollection getBySku(UUID skuId)
    {
        OrderItemSameSkuCollection result = new OrderItemSameSkuCollection();

        for (OrderItem i : _activeItems)
        {
            if (i.getSkuId().equals(skuId))
                result.add(i);
        }

        return result;
    }

    public int getSize()
    {
        return _activeItems.size();
    }

    /**
     * Sums every active item's amounts and prices, with null actual prices counted as zero. The
     * order count is fixed at 1, and distinct SKUs are counted through a set.
     */
    public OrderSummary getSummary()
    {
        SfaDecimal amountOfBasicUnits = SfaDecimal.ZERO;
        SfaDecimal amountOfMinUnits = SfaDecimal.ZERO;
        SfaDecimal totalAmount = SfaDecimal.ZERO;
        SfaDecimal basePrice = SfaDecimal.ZERO;
        SfaDecimal totalPriceWithVat = SfaDecimal.ZERO;
        SfaDecimal totalPriceWithoutVat = SfaDecimal.ZERO;
        SfaDecimal actualPriceWithoutVat = SfaDecimal.ZERO;
        SfaDecimal actualTotalPriceWithVat = SfaDecimal.ZERO;
        Set<UUID> skuIds = new HashSet<>();

        for (OrderItem i : _activeItems)
        {
            amountOfBasicUnits = amountOfBasicUnits.add(i.getAmountOfBasicUnits());
            amountOfMinUnits = amountOfMinUnits.add(i.getAmountOfMinUnits());
            totalAmount = totalAmount.add(i.getAmount());
            basePrice = basePrice.add(i.getBasePrice());
            totalPriceWithoutVat = totalPriceWithoutVat.add(i.getTotalPriceWithoutVat());
            totalPriceWithVat = totalPriceWithVat.add(i.getTotalPriceWithVat());
            actualPriceWithoutVat = actualPriceWithoutVat.add(i.getActualPriceWithoutVat() == null ? SfaDecimal.ZERO : i.getActualPriceWithoutVat());
            actualTotalPriceWithVat = actualTotalPriceWithVat
                    .add(i.getActualTotalPriceWithVat() == null ? SfaDecimal.ZERO : i.getActualTotalPriceWithVat());
            skuIds.add(i.getSkuId());
        }

        // Example: items (sku1, no promo), (sku1, promo P) and (sku2) give 2 unique SKUs. This
        // local actualPriceWithoutVat fills the actualTotalPriceWithoutVat parameter.
        return new OrderSummary(1, amountOfBasicUnits, amountOfMinUnits, totalAmount, basePrice, totalPriceWithoutVat, totalPriceWithVat, actualPriceWithoutVat, actualTotalPriceWithVat, skuIds.size());
    }

    public OrderItem addItem(Sku sku, SfaDecimal amountInBasicUnits, SkuPackage selectedPackage,
            CustomerPriceFinderData priceData, OrderBase order)
    {
        // Adds or updates the item that has no promo action.
        return addItem(sku, amountInBasicUnits, selectedPackage, priceData, order, null);
    }

    public OrderItem addItem(Sku sku, SfaDecimal amountInBasicUnits, SkuPackage selectedPackage,
            CustomerPriceFinderData priceData, OrderBase order, PromoAction promoAction)
    {
        // najdi existujici
        OrderItem item = get(sku, promoAction);

        // An existing SKU and promo match is only re-amounted below; otherwise a new item is
        // built.
        if (item == null)
        {
            // zadna nova polozka se zapornym mnozstvim
            if (amountInBasicUnits.lessThan(SfaDecimal.ZERO))
            {
                // A negative amount never creates an item, so callers must handle a null result.
                return null;
            }
            else
            {
                // udaje o cenach
                OrderItemCalculator.OrderItemCalculatorData prices = OrderItemCalculator.calculatePrice(sku, priceData, promoAction, order.getCustomer()
                        .getInvoiceRabat(), order.getTypeId().equals(OrderType.TransferTypeUid));

                // jeste neexistuje, vytvor novou
                item = new OrderItem((Order) order);
                item.setComment("");
                item.setSkuId(sku.getId());
                item.setState(EntityState.Active);
                item.setVatRate(sku.getVatRate());
                item.setCustomerNumber(priceData.getCustomerNumber());
                item.setDistributorNumber(priceData.getDistributorNumber());
                // Discount rates arrive as fractions and are stored as percent, for example 0.15
                // becomes 15. Standard and current discount start equal.
                item.setBasePricePerBasicUnit(prices.PricePerBasicUnitWithoutDiscount);
                item.setStandardDiscountRate(prices.DiscountRateDivided.multiply(100)); // konverze do procent
                item.setDiscountRate(prices.DiscountRateDivided.multiply(100));
                item.setPricePerBasicUnit(prices.PricePerBasicUnitWithDiscount);
                item.setPromoAction(promoAction); // muze zustat null

                // Without a selected package, the item is kept in the SKU's basic unit.
                if (selectedPackage == null)
                {
                    item.setUnitId(sku.getBasicUnitUid());
                }
                else
                {
                    item.setUnitId(selectedPackage.getUnitUid());
                }

                item.setActualDeliveryStatus(OrderItem.DeliveryStatus.NOT_SET); // default

                // pridej do kolekce, pokud je nova
                _items.add(item);
            }
        }

        // Runs for both new and existing items, always forcing the change.
        item.changeAmount(amountInBasicUnits, selectedPackage, true);
        // Rebuilt so a newly appended item shows up in lookups, size and iteration.
        updateActiveItems();
        return item;
    }

    /**
     * Looks in the active list first, then among all items, so deactivated items can still be
     * changed. An unknown id throws. Prices are recomputed from fresh price data, and the discount
     * is reset to the computed standard rate.
     */
    public OrderItem changeItem(UUID itemId, SfaDecimal amountInBasicUnits, SkuPackage selectedPackage, boolean forceChange)
    {
        OrderItem item = getById(itemId, true); // zkus hledat jen v aktivnich, nicmene mame i POZOR! na vymazane
        if (item == null)
            item = getById(itemId, false); // mozna je to polozka mazana
        if (item == null) // fakt spatna
            throw new IllegalArgumentException("Order item " + itemId + " not found in collection");

        // Price data depends on the selected package, so a package change can change the price.
        CustomerPriceFinderData priceData = item.getOrder().getPriceData(item.getSku(), selectedPackage);

        item.setCustomerNumber(priceData.getCustomerNumber());
        item.setDistributorNumber(priceData.getDistributorNumber());

        // udaje o cenach
        OrderItemCalculator.OrderItemCalculatorData prices = OrderItemCalculator.calculatePrice(item.getSku(), priceData, item.getPromoAction(),
                item.getCustomerInvoiceRabat(), item.getOrder().getTypeId().equals(OrderType.TransferTypeUid));
        item.setBasePricePerBasicUnit(prices.PricePerBasicUnitWithoutDiscount);
        item.setStandardDiscountRate(prices.DiscountRateDivided.multiply(100));
        // reset to newly computed
        item.setDiscountRate(prices.DiscountRateDivided.multiply(100));
        item.setPricePerBasicUnit(prices.PricePerBasicUnitWithDiscount);
        // forceChange is passed through to changeAmount here, unlike addItem and updateAll, which
        // always pass true.
        item.changeAmount(amountInBasicUnits, selectedPackage, forceChange);

        updateActiveItems();

        return item;
    }

    /**
     * Recalculates prices of all active items and saves them.
     */
    public void updateAll()
    {
        // Walks the active list without rebuilding it, and saves each item after reapplying its
        // current amount and package so the totals follow the new prices.
        for (OrderItem item : _activeItems)
        {
            CustomerPriceFinderData priceData = item.getOrder().getPriceData(item.getSku(), item.getPackage());
            item.setCustomerNumber(priceData.getCustomerNumber());
            item.setDistributorNumber(priceData.getDistributorNumber());

            // udaje o cenach
            OrderItemCalculator.OrderItemCalculatorData prices = OrderItemCalculator.calculatePrice(item.getSku(), priceData, item.getPromoAction(),
                    item.getCustomerInvoiceRabat(), item.getOrder().getTypeId().equals(OrderType.TransferTypeUid));
            item.setBasePricePerBasicUnit(prices.PricePerBasicUnitWithoutDiscount);
            item.setStandardDiscountRate(prices.DiscountRateDivided.multiply(100));
            // reset to newly computed
            item.setDiscountRate(prices.DiscountRateDivided.multiply(100));
            item.setPricePerBasicUnit(prices.PricePerBasicUnitWithDiscount);

            item.changeAmount(item.getAmount(), item.getPackage(), true);

            item.save();
        }
    }

    /**
     * Updates _activeItems by _items.
     */
    public void updateActiveItems()
    {
        // Created lazily, on the first call that comes from the constructor.
        if (_activeItems == null)
            _activeItems = new ArrayList<OrderItem>();

        // Cleared and refilled rather than replaced, so the list keeps _items order and any
        // earlier sort is lost.
        _activeItems.clear();

        for (OrderItem i : _items)
        {
            if (i.getState().equals(EntityState.Active))
            {
                _activeItems.add(i);
            }
        }
    }

    /**
     * Sums active items into the order, moves a CONFIRMED or PROPOSAL order back to NEW,
     * recalculates discounts and saves the order.
     */
    private void updateOrder(Order order)
    {
        SfaDecimal amountOfBasicUnits = SfaDecimal.ZERO;
        SfaDecimal amountOfMinUnits = SfaDecimal.ZERO;
        SfaDecimal basePrice = SfaDecimal.ZERO;
        SfaDecimal totalPriceWithVat = SfaDecimal.ZERO;
        SfaDecimal totalPriceWithoutVat = SfaDecimal.ZERO;

        if (order.getState().equals(OrderState.CONFIRMED) || order.getState().equals(OrderState.PROPOSAL))
        {
            order.setState(OrderState.NEW);
        }

        int count = 0;

        for (OrderItem i : _activeItems)
        {
            amountOfBasicUnits = amountOfBasicUnits.add(i.getAmountOfBasicUnits());
            amountOfMinUnits = amountOfMinUnits.add(i.getAmountOfMinUnits());
            basePrice = basePrice.add(i.getBasePrice());
            totalPriceWithoutVat = totalPriceWithoutVat.add(i.getTotalPriceWithoutVat());
            totalPriceWithVat = totalPriceWithVat.add(i.getTotalPriceWithVat());
            count++;
        }

        order.setAmountOfBasicUnits(amountOfBasicUnits);
        order.setAmountOfMinUnits(amountOfMinUnits);
        order.setBasePrice(basePrice);
        order.setTotalPriceWithoutVat(totalPriceWithoutVat);
        order.setTotalPriceWithVat(totalPriceWithVat);
        // Stores the number of active items, not distinct SKUs as getSummary does. Two items of
        // one SKU count as 2 here.
        order.setTotalUniqueSku(count);
        order.recalcDiscounts();

        SfaApp.getInstance().getDao(Order.class).save(order);
    }

    /**
     * Marks all active items inactive, requests their deletion and saves them. Updates the active item list.
     */
    public void removeAll()
    {
        // Only items that are Active are touched, and each one is saved on its own. The order
        // totals are not updated here.
        for (OrderItem i : _items)
        {
            if (i.getState().equals(EntityState.Active))
            {
                i.setState(EntityState.Inactive);
                i.setDeleteRequested(true);
                SfaApp.getInstance().getDao(OrderItem.class).save(i);
            }
        }

        updateActiveItems();
    }

    /**
     * Read-only: returns items invalid for the order, plus valid ones whose amount and basic-unit
     * amount are both zero. An item with amount 0 but 5 basic units is kept.
     */
    public List<OrderItem> getInvalidItems(Order order)
    {
        List<OrderItem> itemsToRemove = new ArrayList<OrderItem>();

        for (OrderItem i : _activeItems)
        {
            if (order.isOrderItemValidForCurrentOrder(i))
            {
                if (i.getAmount().equals(SfaDecimal.ZERO) && i.getAmountOfBasicUnits().equals(SfaDecimal.ZERO))
                {
                    itemsToRemove.add(i);
                }
            }
            else
            {
                itemsToRemove.add(i);
            }
        }

        return itemsToRemove;
    }

    /**
     * Deactivates items that are invalid for the order or have zero amount, saves them and updates order totals.
     * @param order Order to work with
     */
    public void removeInvalidItems(Order order)
    {
        // Computed before any state change, because it reads the active list.
        List<OrderItem> items = getInvalidItems(order);

        for (OrderItem i : items)
        {
            // set inactive
            i.setState(EntityState.Inactive);
        }

        // Saved in one DAO call. Unlike removeAll, deleteRequested is not set.
        SfaApp.getInstance().getDao(OrderItem.class).save(items);

        // Must come before updateOrder so the order totals exclude the just-deactivated items.
        updateActiveItems();
        updateOrder(order);
    }

    public void sortActiveItemsByProductName()
    {
        // Compares SKU names with the default-locale Collator, fetched on each comparison.
        Collections.sort(_activeItems, new Comparator<OrderItem>()
        {
            @Override
            public int compare(OrderItem item1, OrderItem item2)
            {
                int comparisonResult = Collator.getInstance().compare(item1.getSku().getName(), item2.getSku().getName());

                return comparisonResult;
            }
        });
    }

    public void sortActiveItemsByPosition()
    {
        Collections.sort(_activeItems, new Comparator<OrderItem>()
        {
            @Override
            public int compare(OrderItem item1, OrderItem item2)
            {
                // Ascending by position, boxing to Integer to use compareTo.
                return ((Integer) item1.getPosition()).compareTo(item2.getPosition());
            }
        });
    }

    @Override
    public Iterator<OrderItem> iterator()
    {
        // Calling addItem or changeItem while iterating clears and refills the list this iterator
        // walks.
        return _activeItems.iterator();
    }

    public List<OrderItem> getItems()
    {
        // The live backing list, including inactive items.
        return _items;
    }

    public List<OrderItem> getActiveItems()
    {
        // The live active list, whose contents are replaced on every rebuild.
        return _activeItems;
    }

    /**
     * The sorting mode is prepared before the sort and finished after it, and both calls receive
     * the order.
     */
    public void sortActiveItemsBySortingMode(Order order, final SkuSortingMode sortingMode)
    {
        // let the sorting mode prepare for comparisons
        sortingMode.prepareForCompareOrderItems(order);

        Collections.sort(_activeItems, new Comparator<OrderItem>()
        {
            @Override
            public int compare(OrderItem item1, OrderItem item2)
            {
                int comparisonResult = sortingMode.compareOrderItems(item1, item2);

                return comparisonResult;
            }
        });

        sortingMode.finishAfterCompareOrderItems(order);
    }
}

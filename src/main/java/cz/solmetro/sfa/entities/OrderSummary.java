/*
 * Holds aggregated quantities and prices for one or more orders; OrderItemCollection.getSummary
 * builds one with an order count of 1. There are no setters, so each value is fixed at
 * construction. The constructor takes its arguments in a different order than the fields are
 * declared: basic and minimum units come first, then total amount and base price, and each
 * without-VAT value comes before its with-VAT value. Since most arguments share the SfaDecimal
 * type, a swapped argument compiles without error.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDecimal;

public class OrderSummary
{
    /**
     * Number of orders summarised; getSummary always passes 1.
     */
    private int _orderCount;
    private SfaDecimal _totalAmount;
    private SfaDecimal _amountOfBasicUnits;
    private SfaDecimal _basePrice;
    private SfaDecimal _totalPriceWithVat;
    private SfaDecimal _totalPriceWithoutVat;
    private SfaDecimal _actualTotalPriceWithVat;
    private SfaDecimal _actualTotalPriceWithoutVat;
    /**
     * Count of distinct SKU ids, not of items.
     */
    private int _uniqueSku;
    private SfaDecimal _amountOfMinUnits;

    /**
     * Positional order matters: actualTotalPriceWithoutVat comes before actualTotalPriceWithVat.
     */
    public OrderSummary(int orderCount, SfaDecimal amountOfBasicUnits, SfaDecimal amountOfMinUnits,
            SfaDecimal totalAmount, SfaDecimal basePrice, SfaDecimal totalPriceWithoutVat,
            SfaDecimal totalPriceWithVat, SfaDecimal actualTotalPriceWithoutVat,
            SfaDecimal actualTotalPriceWithVat, int uniqueSku)
    {
        _orderCount = orderCount;
        _totalAmount = totalAmount;
        _amountOfBasicUnits = amountOfBasicUnits;
        _basePrice = basePrice;
        _totalPriceWithVat = totalPriceWithVat;
        _totalPriceWithoutVat = totalPriceWithoutVat;
        _actualTotalPriceWithVat = actualTotalPriceWithVat;
        _actualTotalPriceWithoutVat = actualTotalPriceWithoutVat;
        _uniqueSku = uniqueSku;
        _amountOfMinUnits = amountOfMinUnits;
    }

    public int getOrderCount()
    {
        return _orderCount;
    }

    public SfaDecimal getAmountOfBasicUnits()
    {
        return _amountOfBasicUnits;
    }

    public SfaDecimal getTotalAmount()
    {
        return _totalAmount;
    }

    public SfaDecimal getBasePrice()
    {
        return _basePrice;
    }

    public SfaDecimal getTotalPriceWithoutVat()
    {
        return _totalPriceWithoutVat;
    }

    public SfaDecimal getTotalPriceWithVat()
    {
        return _totalPriceWithVat;
    }

    public SfaDecimal getActualTotalPriceWithoutVat()
    {
        return _actualTotalPriceWithoutVat;
    }

    public SfaDecimal getActualTotalPriceWithVat()
    {
        return _actualTotalPriceWithVat;
    }

    public int getUniqueSku()
    {
        return _uniqueSku;
    }

    public SfaDecimal getAmountOfMinUnits()
    {
        return _amountOfMinUnits;
    }
}

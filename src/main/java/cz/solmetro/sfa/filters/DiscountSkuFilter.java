/*
 * Extends SkuFilter with extra public criteria for discount-related SKU lists: activity,
 * catalogue, category, order and SKU ids, several Boolean flags, and a from/to date range.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.entities.SfaDate;

import java.util.UUID;

public class DiscountSkuFilter extends SkuFilter
{
    private static final long serialVersionUID = -7901393109746557134L;

    public UUID activityId;
    public UUID catalogueUid;

    public Boolean included;
    public Boolean isInAction;
    public Boolean isInStock;
    public Boolean isOnSale;
    public Boolean showNonZeroSales;

    public UUID selectedCategoryUid;
    public UUID selectedSubCategoryUid;

    public UUID orderUid;

    public UUID skuUid;

    public SfaDate from;
    public SfaDate to;
}

/*
 * Extends SkuFilter with selection state for category, action, stock, date range, catalogue,
 * distributor and SKU, and declares no methods of its own.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.entities.SfaDate;

import java.util.UUID;

public class SkuSelectCustomFilter extends SkuFilter {
	private static final long serialVersionUID = -7901393109746557134L;

	public UUID selectedCategoryUid;
	public UUID selectedSubCategoryUid;
	/**
	 * Primitive flag that is false by default, unlike the nullable Boolean fields.
	 */
	public boolean categoryMode;
    public Boolean isInAction;
	public Boolean included;
	public UUID activityId;
	public SfaDate from;
	public SfaDate to;
	public UUID catalogueUid;
	public Boolean isInStock;
	public UUID distributorId;
	public UUID skuUid;
}

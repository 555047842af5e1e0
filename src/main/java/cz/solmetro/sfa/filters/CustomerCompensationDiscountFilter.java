/*
 * Builds clauses for compensation discounts: the base clauses as one entry, one EqualFilter for
 * each of the twelve fields, and then the sort. It adds no range, LIKE or full-text clause, so
 * each field can only be compared with a single value.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class CustomerCompensationDiscountFilter extends DaoFilterBase {
	
	public UUID createdInActivityId;
	public Double discountPerUnit;
	public UUID ownerId;
	/**
	 * ownerType is a String kept beside ownerId, and each goes to its own equality clause, on
	 * owner_type and owner_id.
	 */
	public String ownerType;
	public Integer pcsInDiscount;
	public Double retailPrice;
	public Double discountPercent;
	public Double totalDiscount;
	public UUID customerCompensationDiscountReasonId;
	public EntityState state;
	public UUID customerId;
	public UUID skuId;
	/**
	 * Null by default because getDefaultSorting returns null; assign a SortingClause to order the
	 * results.
	 */
	public SortingClause sorting = getDefaultSorting();

	/*
	 * (non-Javadoc)
	 * @see cz.solmetro.amber.dao.IDaoFilter#getFilter()
	 */
	@Override
	public IClause[] getFilter() {
		// The reason id clause comes last, after sku_id, even though its field is declared before
		// state.
		return new IClause[] { 
				new ClauseCollection(super.getFilter()), 
				new EqualFilter("created_in_activity_id", createdInActivityId),
				new EqualFilter("discount_per_unit", discountPerUnit),
				new EqualFilter("owner_id", ownerId),
				new EqualFilter("owner_type", ownerType),
				new EqualFilter("pcs_in_discount", pcsInDiscount),
				new EqualFilter("retail_price", retailPrice),
				new EqualFilter("discount_percent", discountPercent),
				new EqualFilter("total_discount", totalDiscount),
				new EqualFilter("state", state),
				new EqualFilter("customer_id", customerId),
				new EqualFilter("sku_id", skuId),
				new EqualFilter("customer_compensation_discount_reason_id", customerCompensationDiscountReasonId),
				sorting, 
			};
	}

	public static SortingClause getDefaultSorting() {
		return null;
	}
}

/*
 * Builds clauses that select compensation account items by account, SKU movement, discount, area
 * and state. They follow the base filter's clauses, which are wrapped into one entry.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class CustomerCompensationAccountItemFilter extends DaoFilterBase {
	
	public UUID customerCompensationAccountId;
	public UUID skuMovementId;
	public UUID customerCompensationDiscountId;
	public UUID areaId;
	public EntityState state;
	/**
	 * Starts as null because getDefaultSorting returns null, so the getFilter array ends in a null
	 * entry unless a SortingClause is assigned.
	 */
	public SortingClause sorting = getDefaultSorting();

	/*
	 * (non-Javadoc)
	 * @see cz.solmetro.amber.dao.IDaoFilter#getFilter()
	 */
	@Override
	public IClause[] getFilter() {
		// The array is built anew on each call, so fields set after construction are picked up.
		return new IClause[] { 
				new ClauseCollection(super.getFilter()), 
				new EqualFilter("customer_compensation_account_id", customerCompensationAccountId),
				new EqualFilter("sku_movement_id", skuMovementId),
				new EqualFilter("customer_compensation_discount_id", customerCompensationDiscountId),
				new EqualFilter("area_id", areaId),
				new EqualFilter("state", state),
				sorting, 
			};
	}

	public static SortingClause getDefaultSorting() {
		return null;
	}
}

package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

/**
 * Filter for discount reasons. uid is matched against the id column.
 */
public class CustomerCompensationDiscountReasonFilter extends DaoFilterBase {
	
	public UUID uid;
	public String code;
	public String name;
	public EntityState state;
	/**
	 * true or false keeps only the reasons that are or are not allowed in manual discounts; null,
	 * the default, adds no clause and keeps both.
	 */
	public Boolean isAllowedInManualDiscount;
	public SortingClause sorting = getDefaultSorting();

	/*
	 * (non-Javadoc)
	 * @see cz.solmetro.amber.dao.IDaoFilter#getFilter()
	 */
	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new ClauseCollection(super.getFilter()), 
				new EqualFilter("id", uid),
				new EqualFilter("code", code),
				new EqualFilter("name", name),
				new EqualFilter("state", state),
				new EqualFilter("is_allowed_in_manual_discount", isAllowedInManualDiscount),
				sorting, 
			};
	}

	public static SortingClause getDefaultSorting() {
		return null;
	}
}

/*
 * Builds clauses that select customer compensation accounts by customer, year and state after the
 * base clauses, with no sort unless one is assigned.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class CustomerCompensationAccountFilter extends DaoFilterBase {
	
	public UUID customerId;
	public EntityState state;
	public Integer year;
	/**
	 * getDefaultSorting returns null, so this starts as null and the last array entry stays null
	 * until a caller assigns a clause.
	 */
	public SortingClause sorting = getDefaultSorting();

	/*
	 * (non-Javadoc)
	 * @see cz.solmetro.amber.dao.IDaoFilter#getFilter()
	 */
	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new ClauseCollection(super.getFilter()), 
				new EqualFilter("customer_id", customerId),
				new EqualFilter("year", year),
				new EqualFilter("state", state),
				sorting, 
			};
	}

	public static SortingClause getDefaultSorting() {
		return null;
	}
}

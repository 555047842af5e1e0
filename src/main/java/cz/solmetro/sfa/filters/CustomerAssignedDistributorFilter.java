/*
 * Builds the clauses for a customer's assigned distributors. The base filter's clauses come first,
 * wrapped as one entry, followed by equality on state, customer and distributor ids. A sort comes
 * last and defaults to position ascending.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class CustomerAssignedDistributorFilter extends DaoFilterBase {

	public UUID customerId;
	public EntityState state;
	public UUID customerDistributorId;
	/**
	 * Set at construction through the instance method getDefaultSorting; replace it or set it to
	 * null to change the order.
	 */
	public SortingClause sorting = getDefaultSorting();

	/*
	 * (non-Javadoc)
	 * @see cz.solmetro.amber.dao.IDaoFilter#getFilter()
	 */
	@Override
	public IClause[] getFilter() {
		// super.getFilter() is wrapped first, so the base clauses sit ahead of this entity's own
		// ones in the array.
		return new IClause[] { 
				new ClauseCollection(super.getFilter()), 
				new EqualFilter("state", state), 
				new EqualFilter("customer_id", customerId), 
				new EqualFilter("customer_distributor_id", customerDistributorId),
				sorting, 
			};
	}

	public SortingClause getDefaultSorting() {
		return new SortingClause(new SortingDefinition("position", SortingDirection.ASC));
	}
}

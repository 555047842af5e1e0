/*
 * Builds clauses for the customer hierarchy: the base clauses, state equality and a two-key sort.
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

public class CustomerHierarchyFilter extends DaoFilterBase {

	public EntityState state;
	/**
	 * Filled at construction by the instance method getDefaultSorting, so each filter gets its own
	 * clause object.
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
				new EqualFilter("state", state), 
				sorting, 
			};
	}

	/**
	 * Orders by position ascending, with name ascending as the second key. The name definition
	 * also carries an extra true argument.
	 */
	public SortingClause getDefaultSorting() {
		return new SortingClause(new SortingDefinition("position", SortingDirection.ASC), new SortingDefinition("name", SortingDirection.ASC, true));
	}
}

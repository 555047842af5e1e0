/*
 * Filters countries by state after the base class clauses. sorting has no default, so callers
 * choose one such as getSortByPositionAndName or leave the last clause null.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

public class CountryFilter extends DaoFilterBase {

	public EntityState state;
	
	public SortingClause sorting;
	
	public IClause[] getFilter() {
		return new IClause[]{
				new ClauseCollection(super.getFilter()),
				new EqualFilter("state", state),
				sorting
		};
	}
	
	/**
	 * Orders by position and then by name, both ascending, with each column's boolean argument
	 * passed as given.
	 */
	public static SortingClause getSortByPositionAndName() {
	    return new SortingClause("position", SortingDirection.ASC, false, "name", SortingDirection.ASC, true);
	}
}

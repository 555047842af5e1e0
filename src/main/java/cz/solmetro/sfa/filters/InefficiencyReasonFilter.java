/*
 * Filters inefficiency reasons by entity state and orders them by localized name, ascending. It
 * implements IDaoFilter directly, so unlike the DaoFilterBase subclasses it has no inherited
 * clauses to prepend.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

public class InefficiencyReasonFilter implements IDaoFilter {

	public EntityState state;
	public SortingClause sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new EqualFilter("state", state),
				sorting,
		};
	}

	/**
	 * Static, so the field initialiser and callers can get the default order without an instance;
	 * each call returns a new clause.
	 */
	public static SortingClause getDefaultSorting() {
		return getSortingByName();
	}

	public static SortingClause getSortingByName() {
		return new LocalizedColumnSorting("name", SortingDirection.ASC);
	}
}

/*
 * Builds exact-match clauses for merchandising services on code, name and state, after the base
 * filter's clauses and before the sorting field; no sorting is supplied by default because
 * getDefaultSorting returns null.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

public class MerchandisingServiceFilter extends DaoFilterBase {

	public String code;
	public String name;
	public EntityState state;
	public SortingClause sorting = getDefaultSorting();

	public static SortingClause getDefaultSorting() {
		return null;
	}

	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new ClauseCollection(super.getFilter()),
				new EqualFilter("code", code), 
				new EqualFilter("name", name),
				new EqualFilter("state", state),
				sorting,
		};
	}
}

/*
 * Filters banks by state with an optional sorting clause; having no base class, it contributes
 * only these two clauses.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

public class BankFilter implements IDaoFilter {

	public EntityState state;
	/**
	 * Stays null unless a caller assigns one, for example getSortByName(); no default is set.
	 */
	public SortingClause sorting;

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new EqualFilter("state", this.state),
				this.sorting
		};
	}

	public static SortingClause getSortByName() {
		return new LocalizedColumnSorting("name", SortingDirection.ASC);
	}

}

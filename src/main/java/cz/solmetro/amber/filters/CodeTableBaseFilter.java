/*
 * Shared base for code table filters. It adds code and state equality clauses and a sorting clause
 * after the base class clauses, and sorts by name by default.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

public abstract class CodeTableBaseFilter extends DaoFilterBase {
	
	public EntityState state;
	public String code;
	
	/**
	 * getDefaultSorting is overridable and runs while the object is built, before any subclass
	 * field initializers have run.
	 */
	public SortingClause sorting = getDefaultSorting();
	
	public IClause[] getFilter() {
		return new IClause[]{
				new ClauseCollection(super.getFilter()),
				new EqualFilter("code", this.code),
				new EqualFilter("state", state),
				sorting
		};
	}
	
	public SortingClause getDefaultSorting() {
		return this.getSortingByName();
	}
	
	public SortingClause getSortingByName() {
		return new SortingClause("name", true);
	}
}

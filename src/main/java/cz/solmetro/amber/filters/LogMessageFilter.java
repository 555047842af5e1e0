package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;

/**
 * Adds only a sorting clause to the base class clauses for log message queries. It orders by date
 * ascending unless sorting is replaced, for example by getSortingByDateDesc.
 */
public class LogMessageFilter extends DaoFilterBase {

	public SortingClause sorting = getDefaultSorting();	
	
	public IClause[] getFilter() {
		return new IClause[]{
				new ClauseCollection(super.getFilter()),
				sorting
		};
	}
	
	/**
	 * Delegates to getSortingByDate, so the default and the named ascending sort stay identical.
	 */
	public static SortingClause getDefaultSorting() {
		return getSortingByDate();
	}
	
	public static SortingClause getSortingByDate() {
		return new SortingClause("date", SortingDirection.ASC);
	}
	
	public static SortingClause getSortingByDateDesc() {
		return new SortingClause("date", SortingDirection.DESC);
	}
}

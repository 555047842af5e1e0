/*
 * Filters numeric range types by range key on top of the code-table base clauses;
 * NumericRangeFilter uses it as the criteria for its type subquery. The default sorting is null,
 * so no sorting clause is supplied unless a caller sets one.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.filters.CodeTableBaseFilter;

public class NumericRangeTypeFilter extends CodeTableBaseFilter {

	public String rangeKey;
	public SortingClause sorting = getDefaultSorting();
	
	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new ClauseCollection(super.getFilter()),
				new EqualFilter("range_key", rangeKey), 
				sorting 
		};
	}

	@Override
	public SortingClause getDefaultSorting() {
		return null;
	}	
}

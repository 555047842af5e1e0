/*
 * Filters numeric ranges using the code-table base clauses plus a subquery on type_id that limits
 * results to types matching typeFilter. The default order is position, then name, then code.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.filters.CodeTableBaseFilter;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.NumericRangeType;

public class NumericRangeFilter extends CodeTableBaseFilter {

	public NumericRangeTypeFilter typeFilter;
	/**
	 * Initialised from the overriding getDefaultSorting while the object is being constructed.
	 */
	public SortingClause sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new ClauseCollection(super.getFilter()),
				subQuery("type_id",
						SfaApp.getInstance().getDao(NumericRangeType.class).getDbDao(),
						"id", typeFilter),
				sorting };
	}

	@Override
	public SortingClause getDefaultSorting() {
		return new SortingClause(
				new SortingDefinition("position"), 
				new SortingDefinition("name", true), 
				new SortingDefinition("code", true));
	}
}

/*
 * Adds no clauses of its own to the code-table base clauses for business case types; it only sets
 * the default sorting to position, then name, then id.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.filters.CodeTableBaseFilter;

public class BusinessCaseTypeFilter extends CodeTableBaseFilter {

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter())
		};
	}

	@Override
	public SortingClause getDefaultSorting() {
		return getSortingByPosition();
	}

	/**
	 * Same three-key ordering as the phase filter, with id as the last key to break ties between
	 * equal positions and names.
	 */
	public SortingClause getSortingByPosition() {
		return new SortingClause(
				new SortingDefinition("position", SortingDirection.ASC),
				new SortingDefinition("name", SortingDirection.ASC, true),
				new SortingDefinition("id", SortingDirection.ASC)
				);
	}

}

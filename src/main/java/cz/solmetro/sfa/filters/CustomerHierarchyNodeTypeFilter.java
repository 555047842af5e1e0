/*
 * Builds the query clauses for customer hierarchy node types by combining the base filter clauses,
 * equality on state and hierarchy id, and a sorting clause.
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

import java.util.UUID;

public class CustomerHierarchyNodeTypeFilter extends DaoFilterBase {

	public UUID customerHierarchyId;
	public EntityState state;

	/**
	 * This is assigned per instance at construction, and callers may replace it before calling
	 * getFilter.
	 */
	public SortingClause sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()), new EqualFilter("state", state),
				new EqualFilter("customer_hierarchy_id", customerHierarchyId), sorting };
	}

	/**
	 * Orders first by position ascending and then by name ascending, so types with the same
	 * position come out alphabetically.
	 */
	public SortingClause getDefaultSorting() {
		return new SortingClause(
				new SortingDefinition("position", SortingDirection.ASC),
				new SortingDefinition("name", SortingDirection.ASC, true));
	}
}

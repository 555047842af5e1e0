/*
 * Builds the query clauses used to select customer hierarchy nodes. The base filter's clauses come
 * first, then one equality clause per id field and for state, then the sorting clause. A caller
 * sets the public fields and then calls getFilter; sorting starts as localized name ascending and
 * can be replaced before that call.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class CustomerHierarchyNodeFilter extends DaoFilterBase {

	public UUID customerHierarchyId;
	public UUID nodeTypeId;
	public UUID customerId;
	public UUID parentId;
	public EntityState state;

	/**
	 * This runs when each instance is constructed, so every filter gets its own clause object.
	 */
	public SortingClause sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()), new EqualFilter("customer_hierarchy_id", customerHierarchyId),
				new EqualFilter("node_type_id", nodeTypeId), new EqualFilter("customer_id", customerId),
				new EqualFilter("parent_id", parentId), new EqualFilter("state", state), sorting };
	}

	public SortingClause getDefaultSorting() {
		return new LocalizedColumnSorting("name", SortingDirection.ASC);
	}
}

/*
 * Builds clauses for customer chains: the base clauses, state equality, a parent_id null check
 * driven by isRoot, parent_id equality and then a name sort.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NullableFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class CustomerChainFilter extends DaoFilterBase {

	public EntityState state;
	/**
	 * Passed to NullableFilter on parent_id. parentId targets the same column with its own
	 * EqualFilter, so setting both puts both clauses in the array.
	 */
	public Boolean isRoot;
	public UUID parentId;
	public SortingClause sorting = getDefaultSorting();

	/*
	 * (non-Javadoc)
	 * @see cz.solmetro.amber.dao.IDaoFilter#getFilter()
	 */
	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new ClauseCollection(super.getFilter()), 
				new EqualFilter("state", state), 
				new NullableFilter("parent_id", isRoot), 
				new EqualFilter("parent_id", parentId),
				sorting, };
	}

	/**
	 * Static, so callers can get the default name sort without an instance; it only returns
	 * getSortByName.
	 */
	public static SortingClause getDefaultSorting() {
		return getSortByName();
	}

	public static SortingClause getSortByName() {
		return new LocalizedColumnSorting("name", SortingDirection.ASC);
	}
}

/*
 * Builds clauses for customer relations: base filter clauses, equality on name and state, then
 * sorting. Sorting defaults to localized name ascending, because getDefaultSorting delegates to
 * getSortByName.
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

public class CustomerRelationFilter extends DaoFilterBase {

	public String name;
	public EntityState state;

	/**
	 * Set per instance at construction; the static getDefaultSorting can also be used to reset it.
	 */
	public SortingClause sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()), new EqualFilter("name", name),
				new EqualFilter("state", state),sorting };
	}

	public static SortingClause getDefaultSorting() {
		return getSortByName();
	}
	
	public static SortingClause getSortByName() {
		return new LocalizedColumnSorting("name", SortingDirection.ASC);
	}
	
}

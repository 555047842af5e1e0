package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

public class CustomerComplaintTypeFilter extends DaoFilterBase {
	
	public String name;
	public String code;
	public String description;
	public EntityState state;
	public SortingClause sorting = getDefaultSorting();

	/*
	 * (non-Javadoc)
	 * @see cz.solmetro.amber.dao.IDaoFilter#getFilter()
	 */
	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new ClauseCollection(super.getFilter()), 
				new EqualFilter("name", name),
				new EqualFilter("code", code),
				new EqualFilter("description", description),
				new EqualFilter("state", state),
				sorting, 
			};
	}

	public static SortingClause getDefaultSorting() {
		return new LocalizedColumnSorting("name", SortingDirection.ASC);
	}
}

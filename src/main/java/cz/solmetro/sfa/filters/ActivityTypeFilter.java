/*
 * Filters activity types by state, category and whether a started work day is required, and can
 * exclude the acquisition-visit type. Results sort by localized name unless the caller replaces
 * sorting, and the DaoFilterBase clauses come first.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.ActivityTypeCategory;
import cz.solmetro.sfa.entities.CatalogContainer;

public class ActivityTypeFilter extends DaoFilterBase {

	public EntityState state;
	public ActivityTypeCategory category;
	public SortingClause sorting;
	public Boolean workDayMustBeStarted;
	/**
	 * Primitive, so it defaults to false and the exclusion applies only when it is set to true.
	 */
	public boolean skipAcquisition;

	public ActivityTypeFilter() {
		this.sorting = getDefaultSorting();
	}

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()),
				new EqualFilter("state", state),
				new EqualFilter("category", category),
				skipAcquisition ? new NotEqualFilter("id", CatalogContainer.ActivityTypes.ACQUISITION_VISIT) : null,
				new EqualFilter("workday_must_be_started", workDayMustBeStarted),
				sorting
		};
	}

	public static SortingClause getDefaultSorting() {
		return getSortByName();
	}

	public static SortingClause getSortByName() {
		// Ascending by name through LocalizedColumnSorting rather than a plain SortingClause.
		return new LocalizedColumnSorting("name", SortingDirection.ASC);
	}

}

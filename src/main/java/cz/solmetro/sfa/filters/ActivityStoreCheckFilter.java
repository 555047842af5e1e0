/*
 * Builds clauses for store checks of activities. The base filter's clauses come first, wrapped in
 * a ClauseCollection. Then come equality tests on activity, store check, checker, area, customer,
 * date, state and checked flag, an exclusion of one activity id, and an optional subquery against
 * activities. Sorting defaults to newest checked_date first and is set in the constructor.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;

import java.util.UUID;

public class ActivityStoreCheckFilter extends DaoFilterBase {

	public UUID activityId;
	public UUID storeCheckId;
	public UUID checkedById;
	public UUID areaId;
	public UUID customerId;
	public EntityState state;
	public SortingClause sorting;
	public SfaDate checkedDate;
	public Boolean isChecked;
	public UUID activityIdNot;
	/**
	 * Any non-null value, false included, adds the subquery that pairs activity_id with ids of
	 * activities in REALIZED state.
	 */
	public Boolean onlyRealizedActivity;

	public ActivityStoreCheckFilter() {
		// Set before any caller code runs, so a new filter lists the newest checks first; assign
		// sorting afterwards to change or drop it.
		this.sorting = getDefaultSorting();
	}

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()),
				new EqualFilter("activity_id", activityId),
				new EqualFilter("store_check_id", storeCheckId),
				new EqualFilter("checked_by_id", checkedById),
				new EqualFilter("area_id", areaId),
				new EqualFilter("customer_id", customerId),
				new EqualFilter("checked_date", checkedDate),
				new EqualFilter("state", state),
				new NotEqualFilter("activity_id", activityIdNot),
				new EqualFilter("is_checked", this.isChecked),
				this.onlyRealizedActivity == null ? null : new SubQueryFilter<>("activity_id", SfaApp.getInstance().getDao(ActivitySfa.class).getDbDao(), "id",
						new FilterClause[]  {
							new EqualFilter("state", ActivityState.REALIZED)
						}),
				sorting
		};
	}

	/**
	 * Static, so callers can restore the default ordering without an instance.
	 */
	public static SortingClause getDefaultSorting() {
		return getSortingByCheckedDateDesc();
	}

	public static SortingClause getSortingByCheckedDateDesc() {
		return new SortingClause("checked_date", SortingDirection.DESC);
	}


}

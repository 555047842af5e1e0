/*
 * Holds optional criteria for activity queries and turns them into one array of query clauses in
 * getFilter: one clause per criterion, plus a row limit and a sorting clause. Callers either set
 * the public fields directly or start from getForDay, then pass the filter to a DAO that reads
 * getFilter. Most criteria map to a single column. forUserId and forAreasIds combine into one OR
 * clause. The last-realized flags add hand-written SQL from getLastRealizedVisitSubquery, which
 * also needs customerId.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.common.collection.IterableAsList;
import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LimitRows;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.sfa.entities.ActivityState;

import java.util.List;
import java.util.UUID;

public class ActivitySfaFilter implements IDaoFilter {
	public ActivityState state;
	public List<ActivityState> states;
	public SfaDate realizationDate;
	public SfaDate realizationDateFrom;
	public UUID customerId;
	public Long limitRows;
	public SortingClause sorting;
	public UUID activityTypeUid;
	public ActivityState notState;
	public UUID forUserId;
	/**
	 * Matched through area_id inside the same OR clause as forUserId, so an activity qualifies by
	 * its planner, its performer or its area.
	 */
	public List<UUID> forAreasIds;
	/**
	 * Read only when customerId is set, and it takes precedence over
	 * lastRealizedWithMonitoringOnly.
	 */
	public Boolean lastRealizedVisitOnly;
	public Boolean lastRealizedWithMonitoringOnly;
	public UUID PlannedByRecurrencyId;
	public UUID userDayInfoId;
	public UUID notId;
	public UUID performedById;

	@Override
	public IClause[] getFilter() {
		// Clauses are handed over in this order; sorting is passed as is and stays null unless a
		// caller or getForDay sets it.
		return new IClause[] {
				new EqualFilter("state", this.state),
				new InFilter("state", this.states),
				new EqualFilter("realization_date", this.realizationDate),
				new GreaterThanOrEqualFilter("realization_date", this.realizationDateFrom),
				new EqualFilter("customer_id", this.customerId),
				new LimitRows(this.limitRows),
				this.sorting,
				new EqualFilter("type_id", this.activityTypeUid),
				new NotEqualFilter("state", this.notState),
				new OrFilter(new EqualFilter("planned_by_id", this.forUserId), new EqualFilter("performed_by_id", this.forUserId), new InFilter("area_id", this.forAreasIds)),
				new RawFilter(getLastRealizedVisitSubquery()),
				new EqualFilter("planned_by_recurrency_id", this.PlannedByRecurrencyId),
				new EqualFilter("user_day_info_id", this.userDayInfoId),
				new NotEqualFilter("id", this.notId),
				new EqualFilter("performed_by_id", this.performedById)
		};
	}

	/**
	 * Builds raw SQL that limits tblActivitySfa.id to the customer's most recent realized
	 * activity, or returns null when no customer is set or neither flag is true. The inner query
	 * takes MAX(realization_end) over that customer's REALIZED rows. The join then keeps every row
	 * ending at that time, so two realized visits with the same end time both pass.
	 */
	private String getLastRealizedVisitSubquery() {
		if (this.customerId == null) return null;
		// The null check comes first because comparing a null Boolean with true would unbox it and
		// throw NullPointerException.
		if (this.lastRealizedVisitOnly != null && this.lastRealizedVisitOnly == true) {
			  return "tblActivitySfa.id IN ( SELECT tblActivitySfa.id FROM tblActivitySfa INNER JOIN ( " +
				        "SELECT MAX(realization_end) as maxtime FROM tblActivitySfa WHERE customer_id = '" + this.customerId.toString() + "' AND " + 
				        "state = '" + ActivityState.REALIZED.getValue() + "') max ON max.[maxtime] = tblActivitySfa.realization_end " +
				        "WHERE customer_id = '" + this.customerId.toString() + "' AND state = '" + ActivityState.REALIZED.getValue() + "')";
		} else if (this.lastRealizedWithMonitoringOnly != null && this.lastRealizedWithMonitoringOnly == true) {
			// Same shape as the branch above, but both the MAX query and the outer query only keep
			// activities whose scenario_definition_id is among ids of scenarios that have a step
			// with the fixed step definition id in state 'A'. Restricting both sides yields the
			// latest such visit; restricting only the MAX would also let in unmatched visits that
			// share its end time.
			return "tblActivitySfa.id IN ( " +
					"SELECT tblActivitySfa.id FROM tblActivitySfa INNER JOIN ( " +
					"SELECT MAX(realization_end) as maxtime FROM tblActivitySfa WHERE customer_id = '" + this.customerId.toString() + "' AND " +
					"state = '" + ActivityState.REALIZED.getValue() + "' AND tblActivitySfa.scenario_definition_id IN (" +
					  "SELECT S.id FROM tblScenario S " +
					  "INNER JOIN tblScenarioStep SS ON S.id = SS.scenario_id " +
					  "INNER JOIN tblScenarioStepDefinition SD ON SS.step_definition_id = SD.id " +
					  "WHERE SD.id = '3a49ccb0-c101-4a8a-949f-2cd0dd6d9719' AND SS.state = 'A')) max " +
					"ON max.[maxtime] = tblActivitySfa.realization_end " +
					"WHERE customer_id = '" + this.customerId.toString() + "' AND " +
					"state = '" + ActivityState.REALIZED.getValue() + "' AND " +
					"tblActivitySfa.scenario_definition_id IN (" +
				      "SELECT S.id FROM tblScenario S " +
				      "INNER JOIN tblScenarioStep SS ON S.id = SS.scenario_id " +
				      "INNER JOIN tblScenarioStepDefinition SD ON SS.step_definition_id = SD.id " +
				      "WHERE SD.id = '3a49ccb0-c101-4a8a-949f-2cd0dd6d9719' AND SS.state = 'A')) ";
		} else {
			return null; // filtering not active, return null
		}
	}

	/**
	 * Preset for one user's day: an exact realization date, ordering by position, and a match on
	 * the user as planner or performer or on any of the org units' ids as area. A null orgUnits
	 * leaves forAreasIds null.
	 */
	public static ActivitySfaFilter getForDay(SfaDate realizationDate, UUID forUserId, Iterable<OrgUnit> orgUnits) {
		ActivitySfaFilter filter = new ActivitySfaFilter();
		filter.realizationDate = realizationDate;
		filter.sorting = getSortByPosition();
		filter.forUserId = forUserId;
		filter.forAreasIds = orgUnits == null ? null : new IterableAsList<>(new Mapped<>(SfaEntity::getId, orgUnits));
		return filter;
	}

	/**
	 * Sorting presets; each call returns a new SortingClause for callers to assign to sorting.
	 */
	public static SortingClause getSortByRealizationDate() {
		return new SortingClause("realization_date", SortingDirection.ASC);
	}

	public static SortingClause getSortByRealizationDateDesc() {
		return new SortingClause("realization_date", SortingDirection.DESC);
	}

	public static SortingClause getSortByRealizationBeginDesc() {
		return new SortingClause("realization_begin", SortingDirection.DESC);
	}

	public static SortingClause getSortByRealizationEndDesc() {
		return new SortingClause("realization_end", SortingDirection.DESC);
	}
	public static SortingClause getSortByPosition() {
		return new SortingClause("position", SortingDirection.ASC);
	}
}

/*
 * Builds clauses for journey log entries by creation time, vehicle, user, activity, org unit,
 * journey type and state, plus a time window where start_date_time is at or after startDatetime
 * and end_date_time at or before endDatetime. Each bound can be set on its own. By default entries
 * are sorted by end time, latest first.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.JourneyType;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class JourneyLogFilter extends DaoFilterBase implements Serializable {

	public Date createDatetime;
	public UUID vehicleId;
	public UUID userId;
	public UUID activityId;
	public UUID orgUnitId;
	public JourneyType journeyType;
	public Date startDatetime;
	public Date endDatetime;
	public EntityState state;
	/**
	 * Set by calling the instance method getDefaultSorting during construction, so a subclass
	 * override would run before that subclass's own fields are initialised.
	 */
	public SortingClause sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()),
				new EqualFilter("create_date_time", createDatetime),
				new EqualFilter("vehicle_id", vehicleId),
				new EqualFilter("user_id", userId),
				new EqualFilter("activity_id", activityId),
				new EqualFilter("org_unit_id", orgUnitId),
				new GreaterThanOrEqualFilter("start_date_time", startDatetime),
				new LessThanOrEqualFilter("end_date_time", endDatetime),
				new EqualFilter("journey_type", journeyType),
				new EqualFilter("state", state),
				sorting,
		};
	}

	public SortingClause getDefaultSorting() {
		return new SortingClause("end_date_time", SortingDirection.DESC);
	}
}

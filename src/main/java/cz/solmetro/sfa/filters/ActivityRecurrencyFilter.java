/*
 * Exact-match clauses for activity recurrences on begin and end date, recurrence type, area, state
 * and source trip template; dates are compared for equality, not as a range.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.entities.RecurrencyType;

import java.util.UUID;

public class ActivityRecurrencyFilter implements IDaoFilter {
	/**
	 * Each public field feeds one EqualFilter; no sorting or limit clause is produced.
	 */
	public SfaDate BeginDate;
	public SfaDate EndDate;
	public RecurrencyType Type;
	public UUID AreaId;
	public EntityState State;
	public UUID BasedOnTripTemplateId;

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new EqualFilter("begin_date", this.BeginDate),
				new EqualFilter("end_date", this.EndDate),
				new EqualFilter("type", this.Type), new EqualFilter("area_id", AreaId),
				new EqualFilter("state", this.State),
				new EqualFilter("based_on_trip_template_id", this.BasedOnTripTemplateId), };
	}

}

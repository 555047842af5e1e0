/*
 * Builds plan item clauses from several criteria: parent id and type, an exact planned_date_time,
 * a from/to window on that column, and a row limit. It also adds a fixed descending sort on
 * planned_date_time.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.LimitRows;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;

import java.util.Date;
import java.util.UUID;

public class SchedulingTriggerPlanItemFilter implements IDaoFilter {

	public UUID parentId;
	public String parentType;
	public Date from;
	public Date to;
	public Date plannedDateTime;
	/**
	 * Boxed Long passed straight to LimitRows, so it may be left null.
	 */
	public Long limitRows;
	
	/**
	 * The sort clause is created on every call and has no field, so callers cannot replace it the
	 * way they can in the filters that have a sorting field.
	 */
	public IClause[] getFilter() {
		return new IClause[]{
				new EqualFilter("parent_id", this.parentId),
				new EqualFilter("parent_type", this.parentType),
				new EqualFilter("planned_date_time", this.plannedDateTime),
				new GreaterThanOrEqualFilter("planned_date_time", this.from),
				new LessThanOrEqualFilter("planned_date_time", this.to),
				new LimitRows(this.limitRows),
				new SortingClause(new SortingDefinition("planned_date_time", SortingDirection.DESC))
		};
	}
}

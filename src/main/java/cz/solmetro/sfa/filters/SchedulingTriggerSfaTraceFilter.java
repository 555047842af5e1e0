/*
 * Builds clauses that select scheduling trigger trace rows by parent, customer, area, related
 * entity and user. It can also match the last run time exactly, or within an inclusive range set
 * by from and to. The returned array always ends with a row limit taken from limitRows and a
 * descending sort on last_run_date_time, so the newest runs come first.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.LimitRows;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SchedulingTriggerSfaTraceFilter implements Serializable, IDaoFilter {

    private static final long serialVersionUID = -262405293075938967L;

    public UUID parentId;
    /**
     * Matched with an IN clause on parent_id; the single-value parentId equality is emitted
     * alongside it on every call.
     */
    public List<UUID> parentIds;

    public String parentType;
    public UUID customerId;

    /**
     * Exact match on last_run_date_time; from and to bound the same column inclusively, using
     * greater-or-equal and less-or-equal.
     */
    public Date lastRunDateTime;
    public Date from;
    public Date to;

    public UUID relatedEntityId;
    public UUID relatedEntityType;

    /**
     * Boxed Long handed directly to LimitRows.
     */
    public Long limitRows;

    /**
     * Compared against the org_unit_id column.
     */
    public UUID areaId;
    public UUID relatedUserId;

    @Override
    public IClause[] getFilter() {
        return new IClause[] {
                new EqualFilter("last_run_date_time", lastRunDateTime),
                new GreaterThanOrEqualFilter("last_run_date_time", from),
                new LessThanOrEqualFilter("last_run_date_time", to),
                new InFilter("parent_id", parentIds),
                new EqualFilter("parent_id", parentId),
                new EqualFilter("parent_type", parentType),
                new EqualFilter("customer_id", customerId),
                new EqualFilter("org_unit_id", areaId),
                new EqualFilter("related_entity_id", relatedEntityId),
                new EqualFilter("related_entity_type", relatedEntityType),
                new EqualFilter("related_user_id", relatedUserId),
                new LimitRows(limitRows),
                new SortingClause(new SortingDefinition("last_run_date_time", SortingDirection.DESC))
        };
    }
}

/*
 * Builds query clauses for business request trace rows. It emits the base filter's clauses,
 * equality tests on the evaluating activity, the request and the recorded request state, and a row
 * limit.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LimitRows;
import cz.solmetro.sfa.entities.BusinessRequestState;

import java.util.UUID;

public class BusinessRequestTraceFilter extends DaoFilterBase {
    public UUID activityId;
    public UUID requestId;
    public BusinessRequestState state;
    /**
     * Passed to LimitRows as the maximum number of rows; boxed, so null is a possible value.
     */
    public Long rows;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("evaluated_in_activity_id", activityId),
                new EqualFilter("request_id", requestId),
                new EqualFilter("request_state", state),
                new LimitRows(rows)
        };

    }
}

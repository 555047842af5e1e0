/*
 * Builds clauses that select promo action instances by activity, promo action, status, entity
 * state, checking user and customer. activityIdNot excludes one activity, ids restricts the result
 * to listed instance ids, and sorting is appended last.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.List;
import java.util.UUID;

public class PromoActionInstanceFilter extends DaoFilterBase {

    public UUID activityId;
    public UUID promoActionId;
    public UUID statusId;
    public EntityState state;
    public UUID checkedById;
    public UUID customerId;
    /**
     * Goes to a NotEqualFilter on activity_id, the same column that activityId matches exactly, so
     * it can leave out the instances of one activity.
     */
    public UUID activityIdNot;
    public List<UUID> ids;

    /**
     * Starts null through getDefaultSorting, so nothing is sorted unless a caller assigns a
     * clause.
     */
    public SortingClause sorting = getDefaultSorting();

    @Override
    public IClause[] getFilter() {
        return new IClause[] {//
                new ClauseCollection(super.getFilter()), //
                new EqualFilter("activity_id", activityId), //
                new EqualFilter("promo_action_id", promoActionId),//
                new EqualFilter("status_id", statusId),//
                new EqualFilter("state", state),//
                new EqualFilter("checked_by_id", checkedById),//
                new EqualFilter("customer_id", customerId),//
                new NotEqualFilter("activity_id", activityIdNot),//
                new InFilter("id", ids), //
                sorting };
    }

    public static SortingClause getDefaultSorting() {
        return null;
    }

}

/*
 * Builds one equality clause per field for secondary placement instance rows, matching on state
 * and on activity, customer and placement ids, with no sorting clause.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class SecondaryPlacementInstanceFilter implements IDaoFilter {
    public EntityState state;
    public UUID activityUid;
    public UUID customerUid;
    public UUID secondaryPlacementUid;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new EqualFilter("state", state),
                new EqualFilter("activity_uid", activityUid),
                new EqualFilter("customer_uid", customerUid),
                new EqualFilter("secondary_placement_uid", secondaryPlacementUid)
        };
    }
}

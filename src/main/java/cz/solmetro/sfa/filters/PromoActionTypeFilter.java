/*
 * Builds clauses that select promo action types by whether customer actions and distributor
 * actions are allowed, each flag matched against its own column.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.OrFilter;

public class PromoActionTypeFilter extends DaoFilterBase {
    // Optional attributes - if set to null, they are ignored
    public Boolean isCustomerActionAllowed;
    public Boolean isDistributorActionAllowed;
    /**
     * The same value is compared with both columns inside an OrFilter, so with true a type passes
     * if either kind of action is allowed.
     */
    public Boolean isCustomerOrDistributorActionAllowed;

    @Override
    public IClause[] getFilter() {
        return new IClause[] { //
                new ClauseCollection(super.getFilter()), //
                new EqualFilter("is_customer_action_allowed", isCustomerActionAllowed), //
                new EqualFilter("is_distributor_action_allowed", isDistributorActionAllowed), //
                new OrFilter(new EqualFilter("is_customer_action_allowed", isCustomerOrDistributorActionAllowed), new EqualFilter(
                        "is_distributor_action_allowed", isCustomerOrDistributorActionAllowed)), //
        };
    }
}

/*
 * Builds clauses that select promo action to customer distributor links by promo action id and
 * customer distributor id. The base filter's clauses come first, wrapped in one ClauseCollection,
 * and no sorting is added.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;

import java.util.UUID;

public class PromoActionCustomerDistributorFilter extends DaoFilterBase {

    public UUID promoActionId;
    public UUID customerDistributorId;

    @Override
    public IClause[] getFilter() {
        return new IClause[] { //
                new ClauseCollection(super.getFilter()), //
                new EqualFilter("promo_action_id", promoActionId), //
                new EqualFilter("customer_distributor_id", customerDistributorId) };
    }

}

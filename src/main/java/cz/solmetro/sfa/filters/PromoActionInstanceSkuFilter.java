/*
 * Builds clauses that select SKU rows of promo action instances by instance, SKU, status and
 * entity state. An internal_state condition built from internalState is always part of the array.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.base.PromoActionInstanceSkuBase;

import java.util.UUID;

public class PromoActionInstanceSkuFilter extends DaoFilterBase {

    public UUID skuId;
    public UUID promoActionInstanceId;
    public UUID statusId;
    /**
     * Defaults to REAL, so queries built from a new filter are limited to rows with that internal
     * state. Assigning another InternalState selects those rows instead.
     */
    public PromoActionInstanceSkuBase.InternalState internalState = PromoActionInstanceSkuBase.InternalState.REAL;
    public EntityState state;

    @Override
    public IClause[] getFilter() {
        return new IClause[] { //
                new ClauseCollection(super.getFilter()),//
                new EqualFilter("internal_state", internalState),//
                new EqualFilter("promo_action_instance_id", promoActionInstanceId), //
                new EqualFilter("sku_id", skuId), //
                new EqualFilter("status_id", statusId), //
                new EqualFilter("state", state) };
    }
}

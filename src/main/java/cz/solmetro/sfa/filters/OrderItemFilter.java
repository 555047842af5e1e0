/*
 * Turns an optional state, order, unit and SKU into four equality clauses for order item queries,
 * with no sorting.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class OrderItemFilter implements IDaoFilter {

    public UUID orderId;
    public EntityState state;
    public UUID skuId;
    public UUID unitId;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new EqualFilter("state", state),
                new EqualFilter("order_id", orderId),
                new EqualFilter("unit_id", unitId),
                new EqualFilter("sku_id", skuId)

        };
    }
}

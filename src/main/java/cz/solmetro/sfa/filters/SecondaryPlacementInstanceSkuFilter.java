/*
 * Builds equality clauses on the instance id, SKU id and state columns to select SKUs attached to
 * a secondary placement instance; no sorting clause is added.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class SecondaryPlacementInstanceSkuFilter implements IDaoFilter {

    public UUID secondaryPlacementInstanceUid;
    public UUID skuUid;
    public EntityState state;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new EqualFilter("secondary_placement_instance_uid", this.secondaryPlacementInstanceUid),
                new EqualFilter("sku_uid", this.skuUid),
                new EqualFilter("state", this.state)
        };
    }
}

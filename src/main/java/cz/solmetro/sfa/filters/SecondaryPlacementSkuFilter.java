/*
 * Extends DaoFilterBase but returns only its own three equality clauses on placement id, SKU id
 * and state; unlike ScenarioStepFilter, it does not include the base class clauses.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class SecondaryPlacementSkuFilter extends DaoFilterBase {
    public UUID secondaryPlacementUid;
    public UUID skuUid;
    public EntityState state;

    @Override
    public IClause[] getFilter() {
        return new IClause[] {
                new EqualFilter("secondary_placement_uid", this.secondaryPlacementUid),
                new EqualFilter("sku_uid", this.skuUid),
                new EqualFilter("state", this.state)
        };
    }
}

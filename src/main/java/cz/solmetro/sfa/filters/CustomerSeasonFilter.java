/*
 * Filters customer seasons by customer id and entity state, turning the two public fields into
 * equality clauses on customer_id and state with no sorting clause.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class CustomerSeasonFilter implements IDaoFilter
{
    public UUID customerId;
    public EntityState state;

    @Override
    public IClause[] getFilter()
    {
        return new IClause[] {
            new EqualFilter("customer_id", this.customerId),
            new EqualFilter("state", this.state), };
    }

}

/*
 * Supplies a single clause, equality of customer_id with the public customerId field, for
 * selecting customer optimization records.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;

import java.util.UUID;

public class CustomerOptimizationFilter implements IDaoFilter {

    public UUID customerId;

    @Override
    public IClause[] getFilter() {
        return new IClause[] {
                new EqualFilter("customer_id", customerId)
        };
    }
}

/*
 * Builds equality query clauses for service-period lookups from three public fields: the customer
 * id, the week day and the entity state, each matched against its own column.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.WeekDay;

import java.util.UUID;

public class ServicePeriodFilter implements IDaoFilter
{
    public UUID customerId;
    public WeekDay weekDay;
    public EntityState state;

    @Override
    public IClause[] getFilter()
    {
        // Each call builds new clause objects from the current field values, so changing a field
        // after a call affects only later calls.
        return new IClause[] {
                new EqualFilter("customer_id", customerId),
                new EqualFilter("week_day", weekDay),
                new EqualFilter("state", state),
        };
    }
}

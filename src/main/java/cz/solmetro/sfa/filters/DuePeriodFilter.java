/*
 * Filters due periods by entity state alone, mapping the capitalised State field to one equality
 * clause on the state column.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;

public class DuePeriodFilter implements IDaoFilter
{
    public EntityState State;


    @Override
    public IClause[] getFilter()
    {
        return new IClause[] { new EqualFilter("state", this.State) };
    }

}

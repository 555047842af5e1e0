/*
 * Org units that are active and occupied by the current user, as a wrapped OrgUnits query; the
 * no-argument constructor passes a null tenant.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.OrgUnitFilter;

public final class OccupiedAreas extends OrgUnitsWrap
{
    /**
     * A new filter is built for each instance, so instances never share mutable filter state.
     */
    private static OrgUnitFilter filter()
    {
        final OrgUnitFilter result = new OrgUnitFilter();
        {
            result.state = EntityState.Active;
            result.isOccupiedByCurrentUser = true;
        }
        
        return result;
    }
    
    public OccupiedAreas() 
    {
        this(null);
    }
    
    public OccupiedAreas(final ITenant tenant)
    {
        super(new OrgUnits(tenant, filter()));
    }
}

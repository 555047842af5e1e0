/*
 * Iterable view of the org units that match a filter, optionally scoped to a tenant. The query
 * runs only when iteration starts.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.filters.OrgUnitFilter;
import cz.solmetro.sfa.SfaApp;

import java.util.Iterator;

public final class OrgUnits implements Iterable<OrgUnit>
{
    private final ITenant tenant;
    private final OrgUnitFilter filter;

    public OrgUnits(OrgUnitFilter filter)
    {
        this(null, filter);
    }

    public OrgUnits(ITenant tenant, OrgUnitFilter filter)
    {
        this.tenant = tenant;
        this.filter = filter;
    }

    /**
     * Each call runs a fresh DAO query with the stored filter and tenant, so repeated iterations
     * reflect current data; the single-argument constructor passes a null tenant through.
     */
    @Override
    public Iterator<OrgUnit> iterator()
    {
        return SfaApp.getInstance().getDao(OrgUnit.class).getByFilter(filter, tenant).iterator();
    }
}

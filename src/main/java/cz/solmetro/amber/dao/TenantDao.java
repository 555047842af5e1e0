/*
 * After tenants are loaded from JSON, deactivates each locally active tenant whose id is missing
 * from the loaded data, except the master tenant.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.Tenant;
import cz.solmetro.amber.filters.TenantFilter;

import java.util.Collection;

public class TenantDao extends SfaDao<Tenant> {
    public TenantDao() {
        super(Tenant.class);
    }

    @Override
    public void loadedFromJson(Collection<Tenant> data) {
        TenantFilter filter = new TenantFilter();
        filter.state = EntityState.Active;
        Collection<Tenant> localTenants = getByFilter(filter);
        for (Tenant localTenant : localTenants) {
            boolean exists = false;
            // Each local tenant is checked against every loaded one. An empty loaded collection
            // therefore deactivates every active tenant other than the master.
            for (Tenant remoteTenant : data) {
                if (remoteTenant.getId().equals(localTenant.getId())) {
                    exists = true;
                    break;
                }
            }

            if (!exists && !localTenant.getId().equals(MasterTenant.getInstance().getId())) {
                localTenant.deactivate();
            }
        }
    }
}

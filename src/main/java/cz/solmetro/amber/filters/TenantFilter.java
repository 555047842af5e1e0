/*
 * Filters tenants by state and can optionally leave out the master tenant.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.MasterTenant;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.entities.EntityState;

public class TenantFilter implements IDaoFilter {

	public EntityState state;
	public Boolean excludeDefault;
	
	public IClause[] getFilter() {
		// Only Boolean.TRUE adds the NotEqualFilter on MasterTenant.MASTER_TENANT_UID. With
		// excludeDefault null or false the result is the one-element state array, and with true it
		// has two elements.
		if (excludeDefault != null && excludeDefault) {
			return new IClause[]{
					new EqualFilter("state", state),
					new NotEqualFilter("id", MasterTenant.MASTER_TENANT_UID)
			};			
		} else {
			return new IClause[]{
					new EqualFilter("state", state)
			};
		}
	}
}

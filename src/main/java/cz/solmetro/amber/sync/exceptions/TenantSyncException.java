/*
 * Checked exception that ties a failure to the tenant it happened for.
 */
package cz.solmetro.amber.sync.exceptions;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.utils.TextUtils;

public class TenantSyncException extends Exception {
	private static final long serialVersionUID = 2566316590731172560L;

	private final ITenant _tenant;


	public TenantSyncException(ITenant tenant, String message, Exception e) {
		// Puts the tenant name and " - " in front unless the name is empty, e.g. "North" with
		// "upload failed" gives "North - upload failed"; the tenant must not be null.
		super((TextUtils.isEmpty(tenant.getName()) ? "" : tenant.getName() + " - ") + message, e);
		_tenant = tenant;
	}


	public ITenant getTenant() {
		return _tenant;
	}
}

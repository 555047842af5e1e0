/*
 * Exposes the active org units substituted by the current user, by wrapping an OrgUnits query
 * built from a fixed filter.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.OrgUnitFilter;

public final class SubstitedAreas extends OrgUnitsWrap {

	/**
	 * Passes a null tenant on to OrgUnits.
	 */
	public SubstitedAreas() {
		this(null);
	}

	public SubstitedAreas(ITenant tenant) {
		super(new OrgUnits(tenant, filter()));
	}

	/**
	 * Builds a new filter on each call; it limits results to active units substituted by the
	 * current user.
	 */
	private static OrgUnitFilter filter() {
		OrgUnitFilter filter = new OrgUnitFilter();
		filter.state = EntityState.Active;
		filter.isSubstitedByCurrentUser = true;
		return filter;
	}
}

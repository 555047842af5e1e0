/*
 * Selects package units by state, code and default sub-unit id, using three equality clauses and
 * no sort.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class SkuPackageUnitFilter implements IDaoFilter {

	public String code;
	public EntityState state;
	public UUID defaultSubUnitUid;

    @Override
	public IClause[] getFilter() {
		// A clause is created for each of the three fields whether or not it is set.
		return new IClause[] {
                new EqualFilter("state", state),
                new EqualFilter("code", code),
                new EqualFilter("default_sub_unit_id", defaultSubUnitUid)
		};
	}
}

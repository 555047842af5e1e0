/*
 * Selects org unit set members by set id, by a single org unit id or by a list of ids, after the
 * base class clauses.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;

import java.util.List;
import java.util.UUID;

public class OrgUnitSetMemberFilter extends DaoFilterBase {

	public UUID entitySetId;
	public UUID orgUnitId;
    public List<UUID> orgUnitIds;
	/**
	 * Primitive boolean, so it is false unless set.
	 */
	public boolean forScenarios; // Used to filter entity sets which are scenarios.
	
	/**
	 * When forScenarios is true, a raw subquery keeps only rows whose entity_set_id appears as
	 * assigned_to_areas_id in tblScenario. When it is false, the last entry is null.
	 */
	public IClause[] getFilter() {
		return new IClause[]{
			new ClauseCollection(super.getFilter()),
			new EqualFilter("entity_set_id", entitySetId),
			new EqualFilter("org_unit_id", orgUnitId),
			new InFilter("org_unit_id", orgUnitIds),
			forScenarios ? new RawFilter("entity_set_id IN (SELECT assigned_to_areas_id FROM tblScenario)") : null
		};
	}
}

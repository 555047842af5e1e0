/*
 * Extends the code-table filter for business case phases with a phase-type test and a raw EXISTS
 * condition on the org unit scope. Phases are ordered by position by default.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterUtils;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.filters.CodeTableBaseFilter;
import cz.solmetro.sfa.entities.BusinessCasePhaseType;

import java.util.List;
import java.util.UUID;

public class BusinessCasePhaseFilter extends CodeTableBaseFilter {

	public List<UUID> orgUnitIds;
	public BusinessCasePhaseType phaseType;

	/**
	 * The raw clause keeps phases whose org_unit_scope_id names an org unit set with a member
	 * among orgUnitIds. The ids are inlined through FilterUtils.getInFilterValues, and the clause
	 * is added whether or not orgUnitIds is set.
	 */
	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()),
				new EqualFilter("phase_type", this.phaseType),
				new RawFilter("(EXISTS (SELECT 1 FROM tblOrgUnitSetMember WHERE (entity_set_id = org_unit_scope_id AND org_unit_id IN ("
						+ FilterUtils.getInFilterValues(this.orgUnitIds) + " ))))"),
				this.sorting
		};
	}

	@Override
	public SortingClause getDefaultSorting() {
		return getSortingByPosition();
	}

	/**
	 * Orders by position, then name, then id, so phases that share position and name still come
	 * out in a fixed order.
	 */
	public SortingClause getSortingByPosition() {
		return new SortingClause(
				new SortingDefinition("position", SortingDirection.ASC),
				new SortingDefinition("name", SortingDirection.ASC, true),
				new SortingDefinition("id", SortingDirection.ASC)
				);
	}


}

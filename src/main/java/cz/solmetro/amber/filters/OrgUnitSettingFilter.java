/*
 * Selects org unit settings by setting type and state, narrowed by an org unit scope clause, after
 * the base class clauses. Results are ordered by priority and then id. The scope clause is always
 * added: a setting passes when its org_unit_scope_id is null or points to a set containing the
 * wanted org unit.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.io.Serializable;
import java.util.UUID;

public class OrgUnitSettingFilter extends DaoFilterBase implements Serializable {
    private static final long serialVersionUID = 1L;
	
	public UUID settingTypeId;
	public EntityState state;
	public UUID orgUnitId;

	/**
	 * getDefaultSorting is an instance method called from this initializer during construction.
	 */
	public SortingClause sorting = getDefaultSorting();
	
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()),
				new EqualFilter("setting_type_id", settingTypeId),
				new EqualFilter("state", state),
				new RawFilter(getOrgUnitScopeClause()),
			sorting
		};
	}
	
	/**
	 * With orgUnitId set, the wanted org unit is that id, embedded as a quoted string. With it
	 * null, any tblOrgUnit member in EntityState.Active and flagged is_for_current_user = 1
	 * qualifies. Both branches assign a string, so RawFilter always receives one from here.
	 */
	private String getOrgUnitScopeClause() {
		String scopeClause = null;
		
		if (orgUnitId != null) {
			scopeClause = "(org_unit_scope_id is null or exists ( SELECT [tblOrgUnitSetMember].[entity_set_id] FROM [tblOrgUnitSetMember] WHERE [tblOrgUnitSetMember].[entity_set_id] = [tblOrgUnitSetting].[org_unit_scope_id] AND [tblOrgUnitSetMember].[org_unit_id] = '" + orgUnitId.toString() + "'))";
		}
		else {
			scopeClause = "(org_unit_scope_id is null or exists ( SELECT [tblOrgUnitSetMember].[entity_set_id] FROM [tblOrgUnitSetMember] INNER JOIN [tblOrgUnit] ON [tblOrgUnitSetMember].[org_unit_id] = [tblOrgUnit].[id] WHERE [tblOrgUnit].[state] = '" + EntityState.Active.getValue() + "' AND [tblOrgUnit].[is_for_current_user] = 1 AND [tblOrgUnitSetMember].[entity_set_id] = [tblOrgUnitSetting].[org_unit_scope_id]))";
		}
		
		return scopeClause;
	}
	
    public SortingClause getDefaultSorting() {
        return getSortingByPriority();
	}
    
    /**
     * Sorts by priority and breaks ties between equal priorities by id.
     */
    public SortingClause getSortingByPriority() {
        return new SortingClause("priority", "id");
    }
}

/*
 * Turns org unit criteria into equality clauses after the base class clauses: parent, state, type
 * and three current-user flags. The flags map to the is_for_current_user,
 * is_occupied_by_for_current_user and is_substituted_by_for_current_user columns. Results are
 * ordered by name ascending unless sorting is swapped, for example for getSortingByCode.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class OrgUnitFilter extends DaoFilterBase {

	public UUID parentId;
	public EntityState state;
	/**
	 * The three Boolean flags are boxed, so each can be true, false or left null.
	 */
	public Boolean isForCurrentUser;
	public Boolean isOccupiedByCurrentUser;
	public Boolean isSubstitedByCurrentUser;
	public UUID orgUnitTypeId;
	
	public SortingClause sorting = getDefaultSorting();
	
	public IClause[] getFilter() {
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("state", state),
			new EqualFilter("parent_org_unit_id", parentId),
			new EqualFilter("is_for_current_user", isForCurrentUser),
			new EqualFilter("is_occupied_by_for_current_user", isOccupiedByCurrentUser),
			new EqualFilter("is_substituted_by_for_current_user", isSubstitedByCurrentUser),
			new EqualFilter("org_unit_type_id", orgUnitTypeId),
			sorting
		};
	}
	
    public static SortingClause getDefaultSorting() {
        return new SortingClause("name", SortingDirection.ASC);
    }
    
    /**
     * Alternative ordering by code ascending that callers can assign to sorting.
     */
    public static SortingClause getSortingByCode() {
        return new SortingClause("code", SortingDirection.ASC);
    }
}

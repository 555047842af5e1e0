/*
 * Builds chair query clauses from state, user and org unit criteria after the base class clauses.
 * Results are sorted by name ascending by default.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.util.List;
import java.util.UUID;

public class ChairFilter extends DaoFilterBase {

	public EntityState state;
	public UUID userId;
	/**
	 * Unlike userId, this matches only the occupied_by_user_ids column.
	 */
	public UUID onlyOccupiedUserId;
	public List<UUID> orgUnitIds;
	
	public SortingClause sorting = getDefaultSorting();
	
	/**
	 * A userId matches chairs whose occupied_by_user_ids or substituted_by_user_ids column is
	 * compared through LikeFilter with the id's string form. Each user id is checked for null
	 * before toString is called, and an unset one leaves a null entry in the array.
	 */
	public IClause[] getFilter() {
		return new IClause[]{
				new ClauseCollection(super.getFilter()),
				new EqualFilter("state", state),
				this.userId != null ? new OrFilter(
						new LikeFilter("occupied_by_user_ids", this.userId.toString()),
						new LikeFilter("substituted_by_user_ids", this.userId.toString())
						) : null,
				this.onlyOccupiedUserId != null ? 
				new LikeFilter("occupied_by_user_ids", this.onlyOccupiedUserId.toString()) 
				: null,
				new InFilter("org_unit_id", orgUnitIds),
				sorting
		};
	}
	
    public static SortingClause getDefaultSorting() {
        return new SortingClause("name", SortingDirection.ASC);
    }
}

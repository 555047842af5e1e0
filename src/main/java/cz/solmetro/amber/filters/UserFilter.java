/*
 * Filters users by login name and state after the base class clauses, ordered by last name and
 * then first name by default.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.entities.EntityState;

public class UserFilter extends DaoFilterBase {

	public EntityState state;
	public String loginName;
	
	public SortingClause sorting = getDefaultSorting();
	
	public IClause[] getFilter() {
		return new IClause[]{
				new ClauseCollection(super.getFilter()),
				new EqualFilter("login_name", this.loginName),
				new EqualFilter("state", state),
				sorting
		};
	}
	
    /**
     * The second SortingDefinition makes first_name the tiebreak among users who share a
     * last_name.
     */
    public static SortingClause getDefaultSorting() {
        return new SortingClause(new SortingDefinition("last_name", true), new SortingDefinition("first_name", true));
    }
}

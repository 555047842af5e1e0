/*
 * Builds clauses that select users by owner id and primary area id after the inherited base
 * clauses, with an optional sort appended last.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;

import java.util.UUID;

public class UserSFAFilter extends DaoFilterBase {

    public UUID userOwnerId;

    public UUID primaryAreaId;

    public SortingClause sorting = getDefaultSorting();

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("user_owner_id", this.userOwnerId),
                new EqualFilter("primary_area_id", this.primaryAreaId),
                sorting
        };
    }

    /**
     * Instance method called by the sorting initialiser, so a subclass override supplies the
     * default; here it returns null, which leaves sorting unset until a caller assigns one.
     */
    public SortingClause getDefaultSorting() {
        return null;
    }
}

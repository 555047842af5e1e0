/*
 * Builds clauses that select vehicles by user id and state after the inherited base clauses, with
 * a sort on name applied by default.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class VehicleFilter extends DaoFilterBase {

    public UUID userId;

    public EntityState state;

    public SortingClause sorting = getDefaultSorting();

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("user_id", this.userId),
                new EqualFilter("state", this.state),
                sorting
        };
    }

    /**
     * Called from the sorting field initialiser at construction, so each instance starts with its
     * own ascending LocalizedColumnSorting on name; because the method is not static, a subclass
     * override changes that default.
     */
    public SortingClause getDefaultSorting() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }
}

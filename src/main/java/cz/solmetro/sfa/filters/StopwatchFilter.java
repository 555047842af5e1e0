/*
 * Filters stopwatch records by state, owner type, owner id, kind and the activity they were
 * created in, plus the inherited DaoFilterBase clauses. No sorting applies unless a caller sets
 * one.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class StopwatchFilter extends DaoFilterBase {

    public SortingClause sorting = getDefaultSorting();

    public EntityState state;
    public String ownerType;
    public UUID ownerId;
    public String kind;
    public UUID createdInActivityId;

    /**
     * Returns null, so sorting starts empty and the last slot of getFilter holds null until a
     * caller assigns a clause.
     */
    public SortingClause getDefaultSorting() {
        return null;
    }

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("state", this.state),
                new EqualFilter("owner_type", this.ownerType),
                new EqualFilter("owner_id", this.ownerId),
                new EqualFilter("kind", this.kind),
                new EqualFilter("created_in_activity_id", this.createdInActivityId),
                this.sorting
        };
    }
}

/*
 * Builds clauses that select trip templates by state and by a list of org unit ids. Two sort
 * clauses follow: a fixed one on name, then the replaceable sorting field.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class TripTemplateFilter implements IDaoFilter, Serializable {

    public EntityState state;

    public List<UUID> OrgUnitIds;

    /**
     * Initialised from getDefaultSorting when the filter is created; callers may replace it, and
     * it comes after the fixed name sort in getFilter.
     */
    public SortingClause sorting = getDefaultSorting();

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new EqualFilter("state", this.state),
                new InFilter("org_unit_id", this.OrgUnitIds),
                new SortingClause("name"),
                sorting
        };
    }


    /**
     * Both factories create a new SortingClause on each call, so every filter instance gets its
     * own default sorting object.
     */
    public static SortingClause getDefaultSorting() {
        return getSortByName();
    }

    public static SortingClause getSortByName() {
        return new SortingClause("name", SortingDirection.ASC, true);
    }
}

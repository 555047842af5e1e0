/*
 * Filters customer segments by state and parent, adding those clauses after the base filter's own
 * clauses and appending the sort order last.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.NullableFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class CustomerSegmentFilter extends DaoFilterBase
{
    public SortingClause sorting = getDefaultSorting();

    public EntityState state;

    public UUID parentId;

    /**
     * Becomes a NullableFilter on parent_id, separate from the equality on parentId, so both
     * conditions are emitted when both fields are set.
     */
    public Boolean isRoot;


    @Override
    public IClause[] getFilter()
    {
        return new IClause[] {
            new ClauseCollection(super.getFilter()),
            new EqualFilter("state", this.state),
            new NullableFilter("parent_id", this.isRoot),
            new EqualFilter("parent_id", this.parentId),            
            this.sorting };
    }

    public static SortingClause getDefaultSorting()
    {
        return CustomerSegmentFilter.getSortByPositionName();
    }

    public static SortingClause getSortByPositionName()
    {
        // Sorts by position ascending, then by name ascending; the trailing boolean after each
        // direction (false for position, true for name) is handed to SortingClause unchanged.
        return new SortingClause("position", SortingDirection.ASC, false, "name", SortingDirection.ASC, true);
    }

}

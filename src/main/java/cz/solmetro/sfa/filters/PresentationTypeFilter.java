/*
 * Filters presentation types by state, mode and parent type through equality clauses and sorts by
 * name by default. The class is Serializable.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.PresentationMode;

import java.io.Serializable;
import java.util.UUID;

public class PresentationTypeFilter implements Serializable, IDaoFilter {

    private static final long serialVersionUID = 6232889627284837811L;

    public EntityState state;
    public UUID parentId;
    public PresentationMode mode;
    public SortingClause sorting;

    /**
     * Every new instance sorts by name, which getDefaultSorting supplies.
     */
    public PresentationTypeFilter() {
        this.sorting = getDefaultSorting();
    }

    public static SortingClause getDefaultSorting() {
        return getSortByName();
    }

    /**
     * Order by presentationtype name ASC
     */
    public static SortingClause getSortByName() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }


    @Override
    public IClause[] getFilter() {

        // Each field maps to one equality clause on its column, and sorting comes last.
        return new IClause[]{
                new EqualFilter("state", state),
                new EqualFilter("mode", mode),
                new EqualFilter("parent_id", parentId),
                sorting,
        };
    }

}

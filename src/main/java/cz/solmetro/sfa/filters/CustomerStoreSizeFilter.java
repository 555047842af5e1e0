/*
 * Filters customer store sizes by entity state and orders them by name, using a locale-aware
 * column sorting by default; callers can replace the public sorting field before calling
 * getFilter.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

public class CustomerStoreSizeFilter implements IDaoFilter
{
    /**
     * Initialised per instance from getDefaultSorting, which builds a new clause on every call, so
     * each filter starts with its own SortingClause.
     */
    public SortingClause sorting = getDefaultSorting();

    public EntityState state;


    @Override
    public IClause[] getFilter()
    {
        return new IClause[] {
                new EqualFilter("state", this.state),
                this.sorting };
    }

    public static SortingClause getDefaultSorting()
    {
        return CustomerStoreSizeFilter.getSortingByName();
    }

    public static SortingClause getSortingByName()
    {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }

}

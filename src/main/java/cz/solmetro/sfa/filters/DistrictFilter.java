/*
 * Filters districts by state and country and sorts them by localized name ascending by default,
 * with the sort clause appended after the conditions.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class DistrictFilter implements IDaoFilter
{
    public SortingClause sorting = getDefaultSorting();

    public EntityState state;

    public UUID countryUid;


    @Override
    public IClause[] getFilter()
    {
        return new IClause[] {
            new EqualFilter("state", this.state),
            new EqualFilter("country_id", this.countryUid),
            this.sorting };
    }

    public static SortingClause getDefaultSorting()
    {
        return DistrictFilter.getSortingByName();
    }

    /**
     * Returns a new LocalizedColumnSorting on each call, so each filter instance gets its own
     * sorting object.
     */
    public static SortingClause getSortingByName()
    {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }

}

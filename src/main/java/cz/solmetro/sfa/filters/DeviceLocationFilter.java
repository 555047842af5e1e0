/*
 * Selects device locations of one type on top of the base filter's clauses, newest timestamp first
 * by default.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.sfa.entities.DeviceLocationType;

public class DeviceLocationFilter extends DaoFilterBase
{
    public SortingClause sorting = getDefaultSorting();

    public DeviceLocationType type;

    /**
     * When true, getFilter adds a local_changes = false condition, so only rows without local
     * changes are returned; when false that array slot is null.
     */
    public boolean forDeleting = false;


    @Override
    public IClause[] getFilter()
    {
        return new IClause[] {
            new ClauseCollection(super.getFilter()),
            new EqualFilter("type", this.type),
            this.forDeleting ? new EqualFilter("local_changes", false) : null,
            this.sorting };
    }

    public SortingClause getDefaultSorting()
    {
        // A descending timestamp puts the latest recorded location first.
        return new SortingClause("timestamp", SortingDirection.DESC);
    }

}

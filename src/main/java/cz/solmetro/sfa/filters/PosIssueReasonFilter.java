/*
 * Filters issue reasons by state and issue type, then appends the caller's sorting, which has no
 * default and stays null until assigned.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.PosIssueType;

public class PosIssueReasonFilter implements IDaoFilter {

    public EntityState state;
    public PosIssueType type;
    public SortingClause sorting;

    /**
     * Name sorting through LocalizedColumnSorting, ready to assign to sorting.
     */
    public static SortingClause getSortByName() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new EqualFilter("state", state),
                new EqualFilter("type", type),
                sorting,
        };
    }
}

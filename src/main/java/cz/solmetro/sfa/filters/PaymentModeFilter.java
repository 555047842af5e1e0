/*
 * Filters payment modes by state and appends whatever sorting clause the caller assigned. No
 * constructor sets Sorting, so it stays null until a caller sets it, for example to
 * getSortByPriorityName.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

public class PaymentModeFilter implements IDaoFilter {

    public EntityState State;
    public SortingClause Sorting;

    @Deprecated
    public static SortingClause getSortByName() {
        return new SortingClause("name", SortingDirection.ASC);
    }

    /**
     * Order by priority asc, name asc
     */
    public static SortingClause getSortByPriorityName() {
        // Sorts by priority ascending, then by name ascending within equal priority.
        return new SortingClause("priority", SortingDirection.ASC, false, "name", SortingDirection.ASC, true);
    }

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new EqualFilter("state", State),
                Sorting};
    }
}

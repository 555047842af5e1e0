/*
 * Builds clauses that select customer discount groups by state after the inherited base clauses. A
 * sort is appended last and defaults to name ascending.
 */
package cz.solmetro.sfa.filters.emco;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

public class CustomerDiscountGroupFilter extends DaoFilterBase {

    public EntityState state;

    /**
     * Each instance gets a fresh sorting object from getDefaultSorting; callers may replace it or
     * set it to null, which leaves a null last element in the clause array.
     */
    public SortingClause sorting = getDefaultSorting();

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("state", this.state),
                sorting
        };
    }

    public static SortingClause getDefaultSorting() {
        return getSortByName();
    }

    /**
     * Uses a LocalizedColumnSorting on name rather than a plain SortingClause, ascending.
     */
    public static SortingClause getSortByName() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }
}

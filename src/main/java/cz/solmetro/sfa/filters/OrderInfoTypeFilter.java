/*
 * Builds clauses for order info type queries from the base filter's clauses plus an optional state
 * and parent order type. Sorting defaults to position then code, and the static helpers offer
 * alternatives to assign to sorting before getFilter runs.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class OrderInfoTypeFilter extends DaoFilterBase {
    public EntityState state;
    public UUID orderTypeId;
    public SortingClause sorting;

    /**
     * Starts every new filter with position-then-code sorting, so callers only assign sorting to
     * override it.
     */
    public OrderInfoTypeFilter() {
        sorting = getDefaultSorting();
    }

    /**
     * Order by position, code asc
     */
    public static SortingClause getDefaultSorting() {
        return getSortByPositionAndCode();
    }

    public static SortingClause getSortByName() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }

    public static SortingClause getSortByPositionAndCode() {
        // Sorts by position ascending and then by code ascending for rows with the same position.
        return new SortingClause("position", SortingDirection.ASC, true, "code",
                SortingDirection.ASC, true);
    }

    public static SortingClause getSortByPosition() {
        return new SortingClause("position", SortingDirection.ASC);
    }

    @Override
    public IClause[] getFilter() {
        // The base filter's clauses are wrapped in a ClauseCollection and put first, so whatever
        // DaoFilterBase contributes travels with the specific clauses.
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("state", state),
                new EqualFilter("order_type_id", orderTypeId),
                sorting,
        };
    }
}

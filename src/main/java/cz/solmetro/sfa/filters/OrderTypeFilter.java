/*
 * Builds clauses for order type queries from a state, a list of type ids to exclude and an
 * optional requirement that the type has an active info type. That requirement becomes an EXISTS
 * subquery on the OrderInfoType DAO. Sorting defaults to position then name.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.EqualToColumnFilter;
import cz.solmetro.amber.dao.queryclauses.ExistsFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NotInFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.OrderInfoType;

import java.util.List;
import java.util.UUID;

public class OrderTypeFilter implements IDaoFilter {

    public EntityState state;
    public List<UUID> excludeTypes;
    /**
     * When true, getFilter adds an EXISTS clause; when false, that array slot holds null.
     */
    public boolean existsAtLeastOneInfoType = false;
    public SortingClause sorting;

    /**
     * Sets position-then-name sorting on every new instance.
     */
    public OrderTypeFilter() {
        this.sorting = getDefaultSorting();
    }

    public static SortingClause getDefaultSorting() {
        return getSortingByPositionAndName();
    }

    public static SortingClause getSortingByName() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }

    public static SortingClause getSortingByPositionAndName() {
        // Position ascending first, then name ascending; the boolean flags differ between the two
        // columns and are passed through as given.
        return new SortingClause("position", SortingDirection.ASC, false, "name", SortingDirection.ASC, true);
    }

    @Override
    public IClause[] getFilter() {
        // The EXISTS subquery correlates the info type's order_type_id with the outer
        // tblOrderType.id and counts only info types in the Active state.
        return new IClause[]{
                new EqualFilter("state", state),
                new NotInFilter("id", excludeTypes),
                existsAtLeastOneInfoType ? new ExistsFilter<>(
                        SfaApp.getInstance().getDao(OrderInfoType.class).getDbDao(),
                        new FilterClause[]{
                                new EqualToColumnFilter("order_type_id", "tblOrderType", "id"),
                                new EqualFilter("state", EntityState.Active)
                        }
                        ) : null,
                sorting};
    }
}

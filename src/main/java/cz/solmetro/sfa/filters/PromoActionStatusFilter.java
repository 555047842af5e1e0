/*
 * Builds clauses that select promo action statuses by entity state and by the header and item
 * validity flags. A sorting follows, by default the localized name in ascending order.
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

public class PromoActionStatusFilter extends DaoFilterBase {

    public Boolean validForHeader;
    public Boolean validForItem;
    public EntityState state;
    /**
     * Set through getDefaultSorting, which delegates to getSortByName, so a new filter sorts by
     * localized name ascending unless the caller replaces the field.
     */
    public SortingClause sorting = getDefaultSorting();

    @Override
    public IClause[] getFilter() {
        return new IClause[] { //
                new ClauseCollection(super.getFilter()), //
                new EqualFilter("state", state), //
                new EqualFilter("valid_for_header", validForHeader), //
                new EqualFilter("valid_for_item", validForItem), // 
                sorting };
    }

    public static SortingClause getDefaultSorting() {
        return getSortByName();
    }

    public static SortingClause getSortByName() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }
}

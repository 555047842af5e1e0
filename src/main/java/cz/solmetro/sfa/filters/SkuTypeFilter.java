/*
 * Filters SKU types by state and adds the inherited DaoFilterBase clauses as one collection.
 * Results are sorted by name, ascending and locale-aware, unless the sorting field is replaced.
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

public class SkuTypeFilter extends DaoFilterBase {

    public SortingClause sorting = getDefaultSorting();

    public EntityState state;


    public SkuTypeFilter() {
    }

    @Override
    public IClause[] getFilter() {
        // The array holds the inherited clauses first, then the state condition, then the sorting
        // clause.
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("state", state),
                this.sorting
        };
    }

    // sorting
    public static SortingClause getDefaultSorting() {
        return SkuTypeFilter.getSortByName();
    }

    public static SortingClause getSortByName() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }


}

/*
 * Filters store item purposes by code and state with equality clauses and appends a sorting clause
 * that starts as ascending locale-aware name order. getFilter reads the fields at call time, so
 * they can change between queries.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

public class SkuStoreItemPurposeFilter implements IDaoFilter {

    /**
     * Each instance gets its own clause, which can be replaced before getFilter is called.
     */
    public SortingClause sorting = getDefaultSorting();

    public String code;
    public EntityState state;

    public SkuStoreItemPurposeFilter() {
    }

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new EqualFilter("code", this.code),
                new EqualFilter("state", this.state),
                this.sorting
        };
    }

    // sorting
    public static SortingClause getDefaultSorting() {
        return SkuStoreItemPurposeFilter.getSortByName();
    }

    public static SortingClause getSortByName() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }


}

/*
 * Filters SKU stores by code, state, type id and owner id, each as an equality clause, and appends
 * the current sorting, which starts as ascending locale-aware name order. getFilter rebuilds the
 * clause array from the public fields on every call, so field changes take effect on the next
 * query.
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

public class SkuStoreFilter implements IDaoFilter {

    /**
     * Each instance gets its own clause, and callers may replace it before getFilter runs.
     */
    public SortingClause sorting = getDefaultSorting();

    public String code;
    public EntityState state;
    public UUID typeId;
    public UUID ownerId;

    public SkuStoreFilter() {
    }

    @Override
    public IClause[] getFilter() {
        return new IClause[]
                {
                        new EqualFilter("code", this.code),
                        new EqualFilter("state", this.state),
                        new EqualFilter("type_id", this.typeId),
                        new EqualFilter("owner_id", this.ownerId),
                        this.sorting
                };
    }

    // sorting
    public static SortingClause getDefaultSorting() {
        return SkuStoreFilter.getSortByName();
    }

    public static SortingClause getSortByName() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }


}

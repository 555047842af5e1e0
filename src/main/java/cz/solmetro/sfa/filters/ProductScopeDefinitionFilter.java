/*
 * Filters product scope definitions by owner type and id, the excluding flag, SKU and category on
 * top of the base filter clauses. It has no default sorting.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;

import java.util.UUID;

public class ProductScopeDefinitionFilter extends DaoFilterBase {
    public String ownerType;
    public UUID ownerId;
    /**
     * Boxed Boolean, so it can stay null separately from true and false when passed to the
     * excluding equality clause.
     */
    public Boolean excluding;
    public UUID skuId;

    public UUID categoryId;
    public SortingClause sorting;

    /**
     * sorting starts as null, which getDefaultSorting returns.
     */
    public ProductScopeDefinitionFilter() {
        this.sorting = getDefaultSorting();
    }

    public static SortingClause getDefaultSorting() {
        return null;
    }

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("excluding", excluding),
                new EqualFilter("owner_id", ownerId),
                new EqualFilter("owner_type", ownerType),
                new EqualFilter("sku_id", skuId),
                new EqualFilter("category_id", categoryId),
                sorting,
        };
    }
}

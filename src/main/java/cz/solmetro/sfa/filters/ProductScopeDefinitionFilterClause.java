package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.AndFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.EqualToColumnFilter;
import cz.solmetro.amber.dao.queryclauses.ExistsFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.HierarchyColumnFilter;
import cz.solmetro.amber.dao.queryclauses.HierarchyWithParentsFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ProductScopeDefinition;
import cz.solmetro.sfa.entities.Sku;

/**
 * Product scope clause generator for SFA. Can generate two different clauses according to data type:
 * <br />
 * <br /> - for entity
 *        <br /> - filter clause with EXISTS is generated on ProductScopeDefinition for ownerType and excluding parameter
 *        (excluding for NOT EXISTS)
 * <br /> - for Sku sample
 *        <br /> - filter clause with SubQueryFilter is generated on ProductScopeDefinition table, matching the SKU, its category
 *        and brand hierarchy and its groups
 */
public class ProductScopeDefinitionFilterClause extends AndFilter {

    /**
     * Builds two clauses joined by AND: one over including definitions and one over excluding
     * ones. With a null sample SKU no clauses are set and the filter adds no condition.
     */
    public ProductScopeDefinitionFilterClause(final String ownerId, final String ownerType, final Sku sampleSku) {
        super();
        if (sampleSku != null) {
            // Order of the pair does not change the result, but both are needed: the including
            // sub-query keeps owners with a matching definition, and the excluding one (negated)
            // drops owners that have a matching excluding definition.
            this.setClauses(new FilterClause[] { generateSubQuery(ownerId, ownerType, sampleSku, false),
                    generateSubQuery(ownerId, ownerType, sampleSku, true) });
        }
    }

    /**
     * Counterpart for filtering SKU rows: definitions are correlated to the outer tblSku row
     * through column references instead of fixed sample values.
     */
    public <ENTITY extends SfaEntity> ProductScopeDefinitionFilterClause(final String ownerType, final FilterClause filterClause) {
        super();
        // When the given owner filter has no condition, no clauses are set, so the owner
        // restriction is never applied without it.
        if (FilterClause.isFilterDefined(filterClause)) {
            this.setClauses(new FilterClause[] { generateExists(ownerType, filterClause, false),
                    generateExists(ownerType, filterClause, true) });
        }
    }

    /**
     * Builds the sub-query matching scope definitions for a sample SKU.
     * 
     * @param ownerId
     *        Column of the filtered table holding the owner id.
     * @param ownerType
     *        Server type of the owner.
     * @param sampleSku
     *        SKU sample.
     * @param excluding
     *        Whether excluding definitions are matched (negated sub-query).
     * @return sub-query filter
     */
    private SubQueryFilter<ProductScopeDefinition> generateSubQuery( //
            final String ownerId, final String ownerType, final Sku sampleSku, final boolean excluding) {

        // Matches ownerId against owner_id of definitions of the given owner type where any one of
        // the alternatives hits the SKU: a global definition, the exact SKU, its category or brand
        // or one of their parents, or a group containing it. The excluding flag both picks the
        // definition rows and negates the sub-query.
        return new SubQueryFilter<ProductScopeDefinition>(ownerId, SfaApp.getInstance().getDao(ProductScopeDefinition.class).getDbDao(),
                "owner_id", //
                new FilterClause[] { //
                        new EqualFilter("owner_type", ownerType), //
                        new EqualFilter("excluding", excluding), //
                        new OrFilter(//
                                new EqualFilter("is_global", true), //
                                new EqualFilter("sku_id", sampleSku.getId()), //
                                new HierarchyWithParentsFilter("category_id", "tblSkuCategory", sampleSku
                                        .getCategoryUid()), //
                                new HierarchyWithParentsFilter("brand_id", "tblSkuBrand", sampleSku.getBrandUid()), //
                                new ScopeDefinitionGroupMemberFilterClause("group_id", sampleSku) //
                        )//
                }, //
                excluding);

    }

    /**
     * Correlated EXISTS against the outer tblSku row: the SKU id, its category and brand
     * hierarchy, and its group membership are compared to columns of tblSku. The caller's
     * filterClause narrows the definitions to the owners of interest.
     */
    private <ENTITY extends SfaEntity> ExistsFilter<ProductScopeDefinition> generateExists( //
            final String ownerType, final FilterClause filterClause, final boolean excluding) {

        // Negated when excluding is true, so a SKU hit by an excluding definition is removed.
        return new ExistsFilter<ProductScopeDefinition>(SfaApp.getInstance().getDao(ProductScopeDefinition.class).getDbDao(), //
                new FilterClause[] { //
                        new EqualFilter("owner_type", ownerType), //
                        new EqualFilter("excluding", excluding), //
                        filterClause, //
                        new OrFilter(//
                                new EqualFilter("is_global", true), //
                                new EqualToColumnFilter("sku_id", "tblSku", "id"), //
                                new HierarchyColumnFilter("category_id", "tblSku", "category_id",
                                        "tblSkuCategory"), //
                                new HierarchyColumnFilter("brand_id", "tblSku", "brand_id", "tblSkuBrand"), //
                                new ScopeDefinitionGroupMemberFilterClause("group_id", "tblSku", "id") //
                        )//
                }, //
                excluding);
    }
}

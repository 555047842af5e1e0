/*
 * Builds clauses that select promo action SKU rows by entity state, promo action and exact SKU. A
 * raw SQL condition is added that also accepts rows defined by SKU category.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.entities.EntityState;

import java.io.Serializable;
import java.util.UUID;

public class PromoActionSkuFilter extends DaoFilterBase implements Serializable {

    private static final long serialVersionUID = -3983307730922184664L;

    public UUID skuId;
    /**
     * Used only by the raw condition, which checks this SKU against each row's sku_id or
     * sku_category_id.
     */
    public UUID skuIdOrInCategory;
    public UUID promoActionId;
    public EntityState state;

    @Override
    public IClause[] getFilter() {
        return new IClause[] { //
                new ClauseCollection(super.getFilter()),//
                new EqualFilter("state", state),//
                new EqualFilter("promo_action_id", promoActionId), //
                new EqualFilter("sku_id", skuId), //
                new RawFilter(getForSkuIdOrCategory()) };
    }

    // Matches the SKU directly or through its category or any parent category
    private String getForSkuIdOrCategory() {
        // With no SKU set, the RawFilter receives null instead of SQL text.
        if (skuIdOrInCategory == null)
            return null;
        // The category branch runs only for rows with sku_category_id set. It looks up the SKU and
        // its category, then accepts an exact category match or a SKU category whose
        // hierarchy_path begins with the row category's path, using LIKE with a trailing '%'. For
        // example, if the row category's path is P, any SKU category path starting with P matches.
        return "(" + //
                "tblPromoActionSku.sku_id = " + "'" + skuIdOrInCategory.toString() + "'" + // 
                " OR (" + // 
                "tblPromoActionSku.sku_category_id IS NOT NULL AND " + // 
                "EXISTS (" + // 
                "SELECT * FROM " + // 
                "tblSku sku " + // 
                "LEFT JOIN tblSkuCategory " + "category " + // 
                "ON category.id = sku.category_id " + // 
                " WHERE sku.id = " + "'" + skuIdOrInCategory.toString() + "'" + // 
                " AND (" + // 
                " sku.category_id = tblPromoActionSku.sku_category_id" + //
                " OR " + // 
                " category.hierarchy_path LIKE (SELECT hierarchy_path ||'%' FROM " + // 
                "tblSkuCategory WHERE id = sku_category_id)))))";
    }

}

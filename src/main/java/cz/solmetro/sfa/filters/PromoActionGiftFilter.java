/*
 * Builds clauses that select promo action gift rows by SKU, promo action, amount and entity state.
 * Each condition comes from one public field and is placed after the base filter's clauses and
 * before an optional sorting.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class PromoActionGiftFilter extends DaoFilterBase {

    public UUID skuId;
    public UUID promoActionId;
    public Integer amount;
    public EntityState state;

    /**
     * Starts as the value of getDefaultSorting, which returns null, so the sorting slot is null
     * unless a caller assigns one.
     */
    public SortingClause sorting = getDefaultSorting();

    @Override
    public IClause[] getFilter() {
        return new IClause[] { //
                new ClauseCollection(super.getFilter()), //
                new EqualFilter("sku_id", skuId), //
                new EqualFilter("promo_action_id", promoActionId), // 
                new EqualFilter("amount", amount), // 
                new EqualFilter("state", state), //
                sorting };
    }

    public static SortingClause getDefaultSorting() {
        return null;
    }

}

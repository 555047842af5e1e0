/*
 * Builds the query clauses that select links between a promo action and a customer chain. It
 * matches on the two ids in the public fields, after the base filter's clauses wrapped in one
 * ClauseCollection, and ends with an optional sorting.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;

import java.util.UUID;

public class PromoActionCustomerChainFilter extends DaoFilterBase {

    public UUID promoActionId;
    public UUID customerChainId;

    /**
     * Starts as the value of getDefaultSorting, which is null, so the last array slot stays null
     * unless a caller assigns a clause.
     */
    public SortingClause sorting = getDefaultSorting();

    @Override
    public IClause[] getFilter() {
        return new IClause[] { //
                new ClauseCollection(super.getFilter()), //
                new EqualFilter("promo_action_uuid", promoActionId), //
                new EqualFilter("customer_chain_uuid", customerChainId), // 
                sorting };
    }

    public static SortingClause getDefaultSorting() {
        return null;
    }

}

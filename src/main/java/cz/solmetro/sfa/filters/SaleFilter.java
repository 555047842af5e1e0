/*
 * Extends the financial document filter for sales. After the parent's clauses, nested as one
 * ClauseCollection, it adds equality clauses on payment_type_id, activity_id and a single state,
 * an InFilter on a list of states, and finally the inherited sorting clause.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.sfa.entities.SaleState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SaleFilter extends FinancialDocumentFilter {
    /**
     * Holds a payment type id and is compared against the payment_type_id column.
     */
    public UUID paymentType;
    public UUID activityId;
    public SaleState state;
    public List<SaleState> states;

    @Override
    public IClause[] getFilter() {
        List<IClause> clauses = new ArrayList<>();
        clauses.add(new ClauseCollection(super.getFilter()));
        clauses.add(new EqualFilter("payment_type_id", paymentType));
        clauses.add(new EqualFilter("activity_id", activityId));
        clauses.add(new EqualFilter("state", state));
        clauses.add(new InFilter("state", states));
        clauses.add(sorting);
        return clauses.toArray(new IClause[0]);
    }
}

/*
 * Extends the financial document item filter for sale items. The parent's clauses come first as
 * one nested ClauseCollection, followed by equality clauses on sale_id and
 * is_received_from_customer. The Boolean field can also be left null.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SaleItemFilter extends FinancialDocumentItemFilter {
    public UUID saleId;
    public Boolean isReceivedFromCustomer;

    @Override
    public IClause[] getFilter() {
        List<IClause> clauses = new ArrayList<>();
        clauses.add(new ClauseCollection(super.getFilter()));
        clauses.add(new EqualFilter("sale_id", saleId));
        clauses.add(new EqualFilter("is_received_from_customer", isReceivedFromCustomer));
        return clauses.toArray(new IClause[0]);
    }
}

/*
 * Extends the financial document item filter for receipt items. The parent's clauses come first as
 * one nested ClauseCollection, followed by equality clauses on receipt_id and sale_item_id built
 * from the two UUID fields.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ReceiptItemFilter extends FinancialDocumentItemFilter {
    public UUID receiptId;
    public UUID saleItemId;

    @Override
    public IClause[] getFilter() {
        List<IClause> clauses = new ArrayList<>();
        clauses.add(new ClauseCollection(super.getFilter()));
        clauses.add(new EqualFilter("receipt_id", receiptId));
        clauses.add(new EqualFilter("sale_item_id", saleItemId));
        return clauses.toArray(new IClause[0]);
    }
}

/*
 * A code-table filter for sale payment types. It adds an equality clause on is_receipt_required
 * after the base filter's nested clauses, then appends the sorting clause, and returns ordering by
 * position as its default sorting.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.filters.CodeTableBaseFilter;

import java.util.ArrayList;
import java.util.List;

public class SalePaymentTypeFilter extends CodeTableBaseFilter {
    public Boolean isReceiptRequired;

    @Override
    public IClause[] getFilter() {
        List<IClause> clauses = new ArrayList<>();
        clauses.add(new ClauseCollection(super.getFilter()));
        clauses.add(new EqualFilter("is_receipt_required", isReceiptRequired));
        clauses.add(sorting);
        return clauses.toArray(new IClause[0]);
    }

    @Override
    public SortingClause getDefaultSorting() {
        return getSortingByPosition();
    }

    /**
     * Builds a new clause on each call with only the column name, so the direction is whatever
     * SortingClause uses when none is given.
     */
    public SortingClause getSortingByPosition() {
        return new SortingClause("position");
    }
}

/*
 * Extends the financial document filter with receipt-specific clauses: fiscal code, processing
 * flag, linked sale, statement and cancelling receipt ids, and type and state conditions. It also
 * adds due and issue date ranges and derived paid and overdue conditions. getFilter nests the
 * parent's clauses as one ClauseCollection, appends its own and ends with the inherited sorting
 * clause. A single optional listener can be registered and fired through notifyListener, and
 * isDefault reports whether a subset of the fields is unset.
 */
package cz.solmetro.sfa.filters;

import android.text.TextUtils;

import cz.solmetro.amber.dao.queryclauses.AndFilter;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.NullableFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.entities.ReceiptState;
import cz.solmetro.sfa.entities.ReceiptType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ReceiptFilter extends FinancialDocumentFilter {
    public SfaDate dueDateFrom;
    public SfaDate dueDateTo;

    public Boolean isOverdue;
    public Boolean isPaid;
    public Boolean isProcessed;

    public UUID saleId;

    public UUID financialStatementId;
    /**
     * Feeds a NullableFilter on financial_statement_id, which is separate from the equality clause
     * driven by financialStatementId.
     */
    public Boolean financialStatementNull;

    public String fiscalCode;
    public String fiscalCodeLike;
    public SfaDate issuDateFrom;
    public SfaDate issuDateTo;
    public ReceiptType type;
    public ReceiptState state;
    public List<ReceiptState> states;
    public ReceiptState notState;

    public UUID cancellingReceiptId;
    public Date createdFrom;

    private OnFilterChangedListener _onFilterChangedListener;

    @Override
    public IClause[] getFilter() {
        List<IClause> clauses = new ArrayList<>();
        // The parent's clauses are wrapped into a single entry placed ahead of the
        // receipt-specific clauses.
        clauses.add(new ClauseCollection(super.getFilter()));
        clauses.add(new EqualFilter("fiscal_code", fiscalCode));
        clauses.add(new LikeFilter("fiscal_code", fiscalCodeLike));
        clauses.add(new EqualFilter("is_processed", isProcessed));
        clauses.add(new EqualFilter("sale_id", saleId));
        clauses.add(new EqualFilter("financial_statement_id", financialStatementId));
        clauses.add(new NullableFilter("financial_statement_id", financialStatementNull));
        clauses.add(new EqualFilter("cancelling_receipt_id", cancellingReceiptId));
        clauses.add(new EqualFilter("type", type));
        clauses.add(new EqualFilter("state", state));
        clauses.add(new NotEqualFilter("state", notState));
        clauses.add(new InFilter("state", states));
        clauses.add(new GreaterThanOrEqualFilter("create_datetime", createdFrom));

        // When isPaid is null, a null entry is added instead of a clause. True matches
        // unpaid_price_with_vat equal to zero; false matches unpaid_price_with_vat greater than
        // zero.
        clauses.add(isPaid == null ? null : isPaid
                ? new EqualFilter("unpaid_price_with_vat", SfaDecimal.ZERO)
                : new GreaterThanFilter("unpaid_price_with_vat", SfaDecimal.ZERO)
        );

        // The false branch is the exact negation of the true one. Overdue means due_date <= today
        // and unpaid > 0, so not overdue means due_date > today or unpaid == 0. A receipt due
        // today with 100 unpaid counts as overdue, while the same receipt fully paid does not.
        // Today is read anew on each getFilter call.
        clauses.add(isOverdue == null ? null : isOverdue
                ? new AndFilter(
                new LessThanOrEqualFilter("due_date", SfaDate.getToday()),
                new GreaterThanFilter("unpaid_price_with_vat", SfaDecimal.ZERO))
                : new OrFilter(
                new GreaterThanFilter("due_date", SfaDate.getToday()),
                new EqualFilter("unpaid_price_with_vat", SfaDecimal.ZERO))
        );

        clauses.add(new GreaterThanOrEqualFilter("due_date", dueDateFrom));
        clauses.add(new LessThanOrEqualFilter("due_date", dueDateTo));
        clauses.add(new GreaterThanOrEqualFilter("issue_date", issuDateFrom));
        clauses.add(new LessThanOrEqualFilter("issue_date", issuDateTo));

        // The sorting clause is appended after all the conditions.
        clauses.add(sorting);

        return clauses.toArray(new IClause[0]);
    }

    /**
     * Returns a new clause that orders by due_date ascending on every call.
     */
    public static SortingClause getSortingByDueDate() {
        return new SortingClause("due_date", SortingDirection.ASC);
    }

    public OnFilterChangedListener getOnFilterChangedListener() {
        return _onFilterChangedListener;
    }

    public void setOnFilterChangedListener(OnFilterChangedListener onFilterChangedListener) {
        _onFilterChangedListener = onFilterChangedListener;
    }

    /**
     * Does nothing when no listener is set; only one listener is held, and setting another
     * replaces it.
     */
    public void notifyListener() {
        if (_onFilterChangedListener != null) {
            _onFilterChangedListener.onFilterChanged();
        }
    }

    /**
     * Only these eight fields are considered. fiscalCodeLike counts as unset when it is null or
     * empty, while the other seven must be null.
     */
    public boolean isDefault() {
        return TextUtils.isEmpty(fiscalCodeLike)
                && isPaid == null
                && isOverdue == null
                && dueDateFrom == null
                && dueDateTo == null
                && issuDateFrom == null
                && issuDateTo == null
                && state == null;
    }

    public interface OnFilterChangedListener {
        void onFilterChanged();
    }
}

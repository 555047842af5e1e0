/*
 * Holds the criteria shared by financial document filters: cash register, seller, customer, user
 * day info and document number. Each becomes an equality on top of the base filter's clauses, with
 * newest create_datetime first by default. The class is abstract, so concrete document filters
 * subclass it.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;

import java.util.UUID;

public abstract class FinancialDocumentFilter extends DaoFilterBase
{
    public SortingClause sorting = getDefaultSorting();

    public UUID cashRegisterId;
    public UUID sellerId;
    public UUID customerId;
    public UUID userDayInfoId;
    public String documentNumber;


    @Override
    public IClause[] getFilter()
    {
        return new IClause[] {
           new ClauseCollection(super.getFilter()),
           new EqualFilter("cash_register_id", this.cashRegisterId),
           new EqualFilter("seller_id", this.sellerId),
           new EqualFilter("customer_id", this.customerId),
           new EqualFilter("user_day_info_id", this.userDayInfoId),
           new EqualFilter("document_number", this.documentNumber),
           this.sorting };
    }

    /**
     * Instance methods, so a subclass can override the default order; this is called from the
     * sorting field initialiser, before any subclass field has been set.
     */
    public SortingClause getDefaultSorting()
    {
        return getSortingByCreatedDateDesc();
    }

    public SortingClause getSortingByCreatedDateDesc()
    {
        return new SortingClause("create_datetime", SortingDirection.DESC);
    }

}

/*
 * Builds clauses for point-of-sale issue queries: equality on customer, activity and state, a
 * performed_date range, a list of reason ids, and two subqueries. The subqueries match customers
 * by name part and SKUs by name and code part, linked through customer_uid and sku_uid. Sorting
 * starts as null and the static helper supplies a newest-first order.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Sku;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PosIssueFilter implements IDaoFilter {

    public UUID customerId;
    public UUID activityId;
    public EntityState state;
    /**
     * Inclusive lower bound of performed_date.
     */
    public Date from;
    /**
     * Exclusive upper bound of performed_date, because getFilter uses LessThanFilter.
     */
    public Date to;
    public List<UUID> reasons;

    public String skuNamePart;
    public String skuCodePart;
    public String customerNamePart;
    public SortingClause sorting;

    /**
     * Leaves every field null, including sorting.
     */
    public PosIssueFilter() {
    }

    public static SortingClause getSortingByPerformedDateDesc() {
        return new SortingClause("performed_date", SortingDirection.DESC);
    }

    @Override
    public IClause[] getFilter() {
        // Matches customer_uid against the id of customers selected by a like on name; it is built
        // on every call, even when customerNamePart is null.
        SubQueryFilter<Customer> customerSubQueryFilter = new SubQueryFilter<>("customer_uid", SfaApp.getInstance().getDao(Customer.class).getDbDao(), "id",
                new FilterClause[]{
                        new LikeFilter("name", customerNamePart)
                });
        // Matches sku_uid against the id of SKUs selected by likes on name and code, with both
        // parts in one clause array.
        SubQueryFilter<Sku> productSubQueryFilter = new SubQueryFilter<Sku>("sku_uid", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id",
                new FilterClause[]{
                        new LikeFilter("name", skuNamePart),
                        new LikeFilter("code", skuCodePart)
                });
        return new IClause[]{
                new EqualFilter("customer_uid", customerId),
                new EqualFilter("activity_id", activityId),
                new EqualFilter("state", state),
                new GreaterThanOrEqualFilter("performed_date", from),
                new LessThanFilter("performed_date", to),
                customerSubQueryFilter,
                productSubQueryFilter,
                new InFilter("reason_uid", reasons),
                sorting,
        };
    }
}

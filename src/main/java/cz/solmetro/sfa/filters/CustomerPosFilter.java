/*
 * Builds clauses for customer point-of-sale items: equality on sku, item kind, serial number,
 * state and customer, subqueries that resolve customer and sku name or code fragments through
 * their DAOs, and a stock condition derived from isOnStore. sorting has no default and stays null
 * unless a caller sets it.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Sku;

import java.util.UUID;

public class CustomerPosFilter implements IDaoFilter {

    public UUID customerId;
    public UUID skuId;
    public String skuNamePart;
    public String skuCodePart;
    public String customerNamePart;
    public String serialNumber;
    public Boolean isParticularItem;
    public Boolean isOnStore;
    public EntityState state;

    public SortingClause sorting;

    public CustomerPosFilter() {
    }

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new EqualFilter("sku_uid", skuId),
                new EqualFilter("is_particular_item", isParticularItem),
                new EqualFilter("serial_number", serialNumber),
                new EqualFilter("state", state),
                new SubQueryFilter<>("customer_uid", SfaApp.getInstance().getDao(Customer.class).getDbDao(), "id",
                        new FilterClause[]{new LikeFilter("name", customerNamePart)}),
                new SubQueryFilter<>("sku_uid", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id",
                        new FilterClause[]{new LikeFilter("name", skuNamePart), new LikeFilter("code", skuCodePart)}),
                sorting,
                new EqualFilter("customer_uid", customerId),
                new NotEqualFilter("amount", isOnStore != null && isOnStore ? 0 : null),
                new EqualFilter("amount", isOnStore == null || isOnStore ? null : 0),
        };
    }

    /**
     * Sorts by newest issue date first. It is not applied by default; callers assign it to
     * sorting.
     */
    public static SortingClause getSortingByIssuedDateDesc() {
        return new SortingClause("issue_date", SortingDirection.DESC);
    }
}

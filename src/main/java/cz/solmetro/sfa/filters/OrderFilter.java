/*
 * Collects optional order search criteria in public fields, and getFilter turns them into one
 * array of query clauses each time it is called, so the caller sets the fields first and changes
 * take effect on the next call. Plain fields become equality, range, list or like clauses on order
 * columns. Customer attributes go through a subquery on the customer DAO matched by customer_id,
 * while SKU and tag criteria become raw EXISTS subqueries against tblOrderItem. The static helpers
 * build sorting clauses for the sorting field, which is the last entry of the array.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterUtils;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.HierarchyWithChildrenFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.LimitRows;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.OrderState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OrderFilter implements IDaoFilter {

    /**
     * Lower bound of placement_date, compared inclusively after conversion with toDate.
     */
    public SfaDate from;
    public Long limitRows;
    /**
     * Upper bound of placement_date; getFilter adds one day to it and compares with strict
     * less-than, so the value compared is the day after this date.
     */
    public SfaDate to;
    public OrderState state;
    public UUID distributorId;
    public SfaDate deliveryDateFrom;
    public SfaDate deliveryDateTo;
    public UUID activityId;
    /**
     * Gives an InFilter on state that is added alongside the single state equality, so when both
     * are set a row must satisfy both clauses.
     */
    public List<OrderState> states;
    /**
     * When set, getOrdersForSkuSubquery adds an EXISTS condition requiring an order item with this
     * SKU.
     */
    public UUID skuId;
    /**
     * Goes into a second EqualFilter on type_id, independent of orderTypeId, which targets the
     * same column.
     */
    public UUID typeId;

    /**
     * This and the customer fields below, except customerId, feed the customer subquery, so they
     * match orders through the customer's own columns.
     */
    public String customerName;
    public String customerCode;
    public String customerStreetLike;
    public String customerCityLike;
    public UUID customerSegmentId;
    public UUID customerChainId;
    public UUID customerNetworkId;
    public UUID customerId;
    public UUID orderTypeId;
    public UUID orderInfoTypeId;

    public SortingClause sorting;

    /**
     * Restricts the order id column through an InFilter.
     */
    public List<UUID> Ids;
    public String orderNumber;

    /**
     * When not null, adds an EXISTS requiring an order item in the active state whose SKU has a
     * tblSkuEntityTag row with one of these tag ids.
     */
    public ArrayList<UUID> entityTagIds;

    /**
     * Order by placement date ascending
     */
    public static SortingClause getSortByPlacementDate() {
        return new LocalizedColumnSorting("placement_date", SortingDirection.ASC);
    }

    /**
     * Order by placement date descending
     */
    public static SortingClause getSortByPlacementDateDesc() {
        return new LocalizedColumnSorting("placement_date", SortingDirection.DESC);
    }

    @Override
    public IClause[] getFilter() {

        // Order number goes through a LikeFilter, so the match form is whatever LikeFilter builds
        // from the text.
        IClause orderNumberClause = new LikeFilter("order_number", orderNumber);
        IClause distributorIdClause = new EqualFilter("distributor_id", distributorId);
        IClause typeClause = new EqualFilter("type_id", orderTypeId);
        IClause infoTypeClause = new EqualFilter("info_type_id", orderInfoTypeId);

        // Every field yields one entry whether or not it is set; the tag clause and the SKU
        // RawFilter hold null when their inputs are absent, and sorting always comes last.
        return new IClause[]{
                new GreaterThanOrEqualFilter("placement_date", from == null ? null : from.toDate()),
                new LessThanFilter("placement_date", to == null ? null : to.addDays(1).toDate()),
                new GreaterThanOrEqualFilter("delivery_date", deliveryDateFrom == null ? null : deliveryDateFrom),
                new LessThanOrEqualFilter("delivery_date", deliveryDateTo == null ? null : deliveryDateTo),
                new EqualFilter("state", state),
                distributorIdClause,
                typeClause,
                infoTypeClause,
                new InFilter("state", states),
                new EqualFilter("type_id", typeId),
                new EqualFilter("activity_id", activityId),
                new InFilter("id", Ids),
                new RawFilter(getOrdersForSkuSubquery()),
                new LimitRows(limitRows),
                orderNumberClause,
                new EqualFilter("customer_id", customerId),
                entityTagIds != null ? new RawFilter(String.format("EXISTS (" +
                                "SELECT  tOi.sku_id FROM tblOrderItem tOi  JOIN tblSkuEntityTag tSet ON tSet.sku_id = tOi.sku_id " +
                                "WHERE  tOi.state = '%s' AND tOi.order_id = tblOrder.id AND tSet.tag_id IN (%s))",
                        EntityState.Active.getValue(), FilterUtils.getInFilterValues(entityTagIds)
                )) : null,
                new SubQueryFilter<>("customer_id", SfaApp.getInstance().getDao(Customer.class).getDbDao(), "id",
                        new IClause[]{
                                new LikeFilter("name", customerName),
                                new LikeFilter("code", customerCode),
                                new LikeFilter("street", customerStreetLike),
                                new LikeFilter("city", customerCityLike),
                                new HierarchyWithChildrenFilter("segment_id", "tblCustomerSegment", customerSegmentId),
                                new HierarchyWithChildrenFilter("chain_id", "tblCustomerChain", customerChainId),
                                new HierarchyWithChildrenFilter("network_id", "tblCustomerNetwork", customerNetworkId)
                        }),
                sorting,
        };
    }

    /**
     * Returns null when no SKU is set; otherwise it builds text such as "EXISTS ( SELECT * FROM
     * `tblOrderItem` WHERE order_id = tblOrder.id AND sku_id = '<skuId>')", which ties the
     * subquery to the outer tblOrder row.
     */
    private String getOrdersForSkuSubquery() {
        if (skuId == null) {
            return null;
        }
        return String.format("EXISTS ( SELECT * FROM `%s` WHERE %s = %s.%s AND %s = '%s')",
                "tblOrderItem",
                "order_id",
                "tblOrder",
                "id",
                "sku_id",
                skuId);
    }
}

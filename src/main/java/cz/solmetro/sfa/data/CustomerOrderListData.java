/*
 * Builds one SQL query over orders joined to their activity, customer, order type and distributor,
 * runs it, and turns each result row into an immutable list entry holding display values. Both
 * getByFilter overloads and getBySku go through the three-argument getByFilter, which asks select
 * for the query text and then reads every cursor row by column alias into the constructor. When a
 * SKU id is passed, select adds per-item columns and joins, and row2Right then shows the item's
 * price and amount instead of the order totals. The row methods format the stored fields into the
 * text lines of one list entry.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;
import android.database.SQLException;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.RawSelectClause;
import cz.solmetro.amber.dao.SelectCommand;
import cz.solmetro.amber.dao.WhereClause;
import cz.solmetro.amber.dao.queryclauses.FilterUtils;
import cz.solmetro.amber.dao.sql.FullTextFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderState;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.ui.order.OrderCustomFilter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class CustomerOrderListData {

    /**
     * Pattern used by convertDate to parse the Date column read back as text; a value that does
     * not fit it makes convertDate throw.
     */
    public static final String SQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSS";
    /**
     * Taken from the joined activity row, so it is null when the order has no activity or the
     * activity has no performer.
     */
    public final UUID performedById;
    public final UUID createdById;

    public final UUID orderId;
    public final UUID activityId;
    public final SfaDate date;
    public final UUID typeId;
    public final String typeName;
    public final double totalPriceWithoutVAT;
    public final double totalPriceWithVAT;
    public final int totalUniqueSku;
    public final String distributorName;
    public final SfaDate deliveryDate;
    public final String customerName;
    public final String customerAddressCity;
    public final String customerAddressStreet;
    public final String customerAddressHouseNumber;
    public final String customerAddressLandRegistryNumber;
    public final OrderState state;
    public final int totalPcs;
    /**
     * Null when the column is NULL in the database, unlike totalPcs, which is read with getInt.
     */
    public final Integer actualTotalPcs;
    public final String orderNumber;
    /**
     * These three item fields are non-null only when the query was built with a SKU id; otherwise
     * getByFilter finds no such columns and passes null.
     */
    public final Double orderItemPriceWithoutVAT;
    public final Double orderItemPriceWithVAT;
    public final String orderItemAmount;

    /**
     * The parameter order differs from the field order: orderItemAmount comes before the two item
     * prices, so callers must follow this list and not the field declarations.
     */
    public CustomerOrderListData(UUID orderId,
                                 UUID activityId,
                                 SfaDate date,
                                 UUID typeId,
                                 String typeName,
                                 double totalPriceWithoutVAT,
                                 double totalPriceWithVAT,
                                 int totalUniqueSku,
                                 String distributorName,
                                 SfaDate deliveryDate,
                                 String customerName,
                                 String customerAddressCity,
                                 String customerAddressStreet,
                                 String customerAddressHouseNumber,
                                 String customerAddressLandRegistryNumber,
                                 OrderState state,
                                 UUID performedById,
                                 UUID createdById,
                                 int totalPcs,
                                 Integer actualTotalPcs,
                                 String orderNumber,
                                 String orderItemAmount,
                                 Double orderItemPriceWithoutVAT,
                                 Double orderItemPriceWithVAT) {
        this.orderId = orderId;
        this.activityId = activityId;
        this.date = date;
        this.typeId = typeId;
        this.typeName = typeName;
        this.totalPriceWithoutVAT = totalPriceWithoutVAT;
        this.totalPriceWithVAT = totalPriceWithVAT;
        this.totalUniqueSku = totalUniqueSku;
        this.distributorName = distributorName;
        this.deliveryDate = deliveryDate;
        this.customerName = customerName;
        this.customerAddressCity = customerAddressCity;
        this.customerAddressStreet = customerAddressStreet;
        this.customerAddressHouseNumber = customerAddressHouseNumber;
        this.customerAddressLandRegistryNumber = customerAddressLandRegistryNumber;
        this.state = state;
        this.performedById = performedById;
        this.createdById = createdById;
        this.totalPcs = totalPcs;
        this.actualTotalPcs = actualTotalPcs;
        this.orderNumber = orderNumber;
        this.orderItemAmount = orderItemAmount;
        this.orderItemPriceWithoutVAT = orderItemPriceWithoutVAT;
        this.orderItemPriceWithVAT = orderItemPriceWithVAT;
    }

    public String getCustomerAddressStreetWithNumbers() {
        // The land-registry number is passed before the house number; the helper's argument order
        // decides how the two appear.
        return Customer.getAddressStreetWithNumbers(customerAddressStreet, customerAddressLandRegistryNumber, customerAddressHouseNumber);
    }

    /**
     * A null performer id or a null user both count as a match, so only two non-null ids that
     * differ give false; isOrderCreatedBy applies the same rule to the creator id.
     */
    public boolean isOrderPerformedBy(User user) {
        return performedById == null || user == null || performedById.equals(user.getId());
    }

    public boolean isOrderCreatedBy(User user) {
        return createdById == null || user == null || createdById.equals(user.getId());
    }

    /**
     * Returns customer name, city and address in one format
     * @return result string
     */
    public String row1() {
        return customerName + ", " + customerAddressCity + ", " + getCustomerAddressStreetWithNumbers();
    }

    public String row2Left() {
        StringBuilder sb = new StringBuilder();
        // SimpleDateFormat.getDateInstance() formats in the default locale's medium date style;
        // the order number is appended after " - " only when it is not empty.
        sb.append(SimpleDateFormat.getDateInstance().format(date.toDate()));
        if (!orderNumber.isEmpty()) {
            sb.append(" - ");
            sb.append(orderNumber);
        }
        return sb.toString();
    }

    public String row2Right() {
        StringBuilder sb = new StringBuilder();
        // Item values win when present, as in a SKU query, where the amount is text built in SQL
        // from the item amount and the package unit name. Without them, an order with total 1200.5
        // and 7 unique SKUs shows the formatted price, then " / 7".
        sb.append(TextUtils.formatPrice(orderItemPriceWithoutVAT == null ? totalPriceWithoutVAT : orderItemPriceWithoutVAT))
                .append(" / ").append(orderItemAmount == null ? totalUniqueSku : orderItemAmount);
        return sb.toString();
    }

    public String row3Left1() {
        StringBuilder sb = new StringBuilder();
        // Transfer orders, whose type id equals OrderType.TransferTypeUid, show a localized
        // shortcut followed by the distributor name when one is known; all other types show only
        // their type name.
        sb.append(typeId.equals(OrderType.TransferTypeUid) ? SfaApp.getInstance().getString(R.string.transfer_order_shortcut) : typeName);
        if (typeId.equals(OrderType.TransferTypeUid) && distributorName != null) {
            sb.append(" - ");
            sb.append(distributorName);
        }
        return sb.toString();
    }

    public String row3Left2() {
        // Prefixes the localized delivery label to the formatted delivery date.
        return SfaApp.getInstance().getString(R.string.delivery) + " " + deliveryDate.toStringFormatted();
    }

    public Order getOrder() {
        // Loads the full Order entity through the application's DAO, which costs one more database
        // read per call.
        return SfaApp.getInstance().getDao(Order.class).load(orderId);
    }

    public static List<CustomerOrderListData> getByFilter(UUID customerId, OrderCustomFilter aOrderCustomFilter) {
        // Customer variant with no SKU restriction, so no item columns are selected.
        return getByFilter(customerId, null, aOrderCustomFilter);
    }

    public static List<CustomerOrderListData> getBySku(UUID skuId, OrderCustomFilter aOrderCustomFilter) {
        // SKU variant across all customers; the rows carry the item's price and amount.
        return getByFilter(null, skuId, aOrderCustomFilter);
    }

    /**
     * Runs the query from select with no bind arguments and builds one entry per row. An empty
     * result leaves isAfterLast true straight after moveToFirst, so the list comes back empty. The
     * finally block closes the cursor even when parsing a row throws.
     */
    public static List<CustomerOrderListData> getByFilter(UUID customerId, UUID skuId, OrderCustomFilter aOrderCustomFilter) {
        List<CustomerOrderListData> result = new ArrayList<CustomerOrderListData>();

        Cursor cursor = DbAdapter.getInstance().getDb().getReadableDatabase()
                .rawQuery(select(customerId, skuId, aOrderCustomFilter), new String[]{});

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
				// Every column is looked up by the alias assigned in select, so renaming an alias
				// there breaks the lookup here.
				UUID orderId = UUID.fromString(cursor.getString(cursor.getColumnIndex("Id")));
				// Left joins leave ActivityId, PerformedById and CreatedById NULL for orders
				// without that link, so isNull is checked before UUID.fromString.
				UUID activityId = cursor.isNull(cursor.getColumnIndex("ActivityId")) ? null : UUID.fromString(cursor.getString(cursor.getColumnIndex("ActivityId")));
				// The placement date comes back as text and is parsed through convertDate, while
				// the delivery date is read as a long.
				SfaDate date = new SfaDate(convertDate(cursor.getString(cursor.getColumnIndex("Date"))));
				UUID typeId = UUID.fromString(cursor.getString(cursor.getColumnIndex("TypeId")));
				String typeName = cursor.getString(cursor.getColumnIndex("TypeName"));
				double totalPriceWithoutVAT = cursor.getDouble(cursor.getColumnIndex("TotalPriceWithoutVAT"));
				double totalPriceWithVAT = cursor.getDouble(cursor.getColumnIndex("TotalPriceWithVAT"));
				int totalUniqueSku = cursor.getInt(cursor.getColumnIndex("TotalUniqueSku"));
				String distributorName = cursor.getString(cursor.getColumnIndex("DistributorName"));
				SfaDate deliveryDate = new SfaDate(cursor.getLong(cursor.getColumnIndex("DeliveryDate")));
				String customerName = cursor.getString(cursor.getColumnIndex("CustomerName"));
				String customerAddressCity = cursor.getString(cursor.getColumnIndex("CustomerCity"));
				String customerAddressStreet = cursor.getString(cursor.getColumnIndex("CustomerStreet"));
				String customerAddressHouseNumber = cursor.getString(cursor.getColumnIndex("CustomerHouseNumber"));
				String customerAddressLandRegistryNumber = cursor.getString(cursor.getColumnIndex("CustomerLandRegistryNumber"));
				// The stored state text is mapped to its OrderState constant by EnumUtils.
				OrderState state = EnumUtils.valueToEnum(OrderState.class, cursor.getString(cursor.getColumnIndex("State")));
				UUID performedById = cursor.isNull(cursor.getColumnIndex("PerformedById")) ? null : UUID.fromString(cursor.getString(cursor.getColumnIndex("PerformedById")));
				UUID createdById = cursor.isNull(cursor.getColumnIndex("CreatedById")) ? null : UUID.fromString(cursor.getString(cursor.getColumnIndex("CreatedById")));
				int totalPcs = cursor.getInt(cursor.getColumnIndex("TotalPcs"));
				Integer actualTotalPcs = cursor.isNull(cursor.getColumnIndex("ActualTotalPcs")) ? null : cursor.getInt(cursor.getColumnIndex("ActualTotalPcs"));
                String orderNumber = cursor.getString(cursor.getColumnIndex("OrderNumber"));
                // getColumnIndex returns -1 for a column the query did not select, which happens
                // when no SKU id was given; the item fields then stay null.
                String amount = (cursor.getColumnIndex("OrderItemAmount") == -1) ? null : cursor.getString(cursor.getColumnIndex("OrderItemAmount"));
                Double orderItemPriceWithoutVAT = (cursor.getColumnIndex("OrderItemPriceWithoutVat") == -1) ? null : cursor.getDouble(cursor.getColumnIndex("OrderItemPriceWithoutVat"));
                Double orderItemPriceWithVAT = (cursor.getColumnIndex("OrderItemPriceWithVat") == -1) ? null : cursor.getDouble(cursor.getColumnIndex("OrderItemPriceWithVat"));

                final CustomerOrderListData data = new CustomerOrderListData(orderId, activityId, date, typeId, typeName, totalPriceWithoutVAT, totalPriceWithVAT, totalUniqueSku, distributorName, deliveryDate, customerName, customerAddressCity, customerAddressStreet, customerAddressHouseNumber, customerAddressLandRegistryNumber, state, performedById, createdById, totalPcs, actualTotalPcs, orderNumber, amount, orderItemPriceWithoutVAT, orderItemPriceWithVAT);
				result.add(data);

                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Only builds the SQL text. Any failure is logged and rethrown unchecked, so callers never see
     * a checked exception.
     */
    public static String select(UUID customerId, UUID skuId, OrderCustomFilter aOrderCustomFilter) {
        try {
            final SelectCommand select = new SelectCommand();
            select.addColumn("tblOrder", "id", "Id");
            select.addColumn("tblActivitySfa", "id", "ActivityId");
            select.addColumn("tblOrder", "placement_date", "Date");
            select.addColumn("tblOrder", "type_id", "TypeId");
            select.addColumn("tblOrderType", "name", "TypeName");
            select.addColumn("tblOrder", "total_price_without_vat", "TotalPriceWithoutVAT");
            select.addColumn("tblOrder", "total_price_with_vat", "TotalPriceWithVAT");
            select.addColumn("tblOrder", "total_unique_sku", "TotalUniqueSku");
            select.addColumn("tblCustomerDistributor", "name", "DistributorName");
            select.addColumn("tblOrder", "delivery_date", "DeliveryDate");
            select.addColumn("tblCustomer", "name", "CustomerName");
            select.addColumn("tblCustomer", "city", "CustomerCity");
            select.addColumn("tblCustomer", "street", "CustomerStreet");
            select.addColumn("tblCustomer", "address_house_number", "CustomerHouseNumber");
            select.addColumn("tblCustomer", "address_land_registry_number", "CustomerLandRegistryNumber");
            select.addColumn("tblOrder", "state", "State");
            select.addColumn("tblActivitySfa", "performed_by_id", "PerformedById");
            select.addColumn("tblOrder", "created_by_id", "CreatedById");
            select.addColumn("tblOrder", "amount_of_basic_units", "TotalPcs");
            select.addColumn("tblOrder", "actual_amount_of_basic_units", "ActualTotalPcs");
            select.addColumn("tblOrder", "order_number", "OrderNumber");

            // These aliases must match the names getByFilter probes for, including the "Vat"
            // spelling.
            if (skuId != null) {
                select.addColumn(new RawSelectClause("tblOrderItem.amount || ' ' || tblSkuPackageUnit.name", "OrderItemAmount"));
                select.addColumn("tblOrderItem", "total_price_without_vat", "OrderItemPriceWithoutVat");
                select.addColumn("tblOrderItem", "total_price_with_vat", "OrderItemPriceWithVat");
            }

            // tblOrder is the base table, and the left joins keep orders whose activity, customer,
            // type or distributor row is missing, leaving those columns NULL.
            select.addJoin("tblOrder");
            select.addLeftJoin("tblActivitySfa", "id", "tblOrder", "activity_id");
            select.addLeftJoin("tblCustomer", "id", "tblOrder", "customer_id");
            select.addLeftJoin("tblOrderType", "id", "tblOrder", "type_id");
            select.addLeftJoin("tblCustomerDistributor", "id", "tblOrder", "distributor_id");

            if (skuId != null) {
                // The item join is limited to active ('A') items of the given SKU, so an order
                // with several such items yields one row per item.
                select.addJoin("LEFT JOIN tblOrderItem ON tblOrderItem.order_id = tblOrder.id AND tblOrderItem.sku_id = '" + skuId + "' AND tblOrderItem.STATE = 'A'");
                select.addJoin("LEFT JOIN tblSkuPackageUnit ON tblSkuPackageUnit.id = tblOrderItem.unit_id");
            }

            if (customerId != null) {
                select.addWhere("tblOrder", "customer_id", WhereClause.Operator.EQUAL, customerId);
            }

            // Filter states
            if (aOrderCustomFilter.orderState == null) {
                // With no state chosen, only orders in these five states are listed and every
                // other state is left out.
                select.addWhere("tblOrder", "state", WhereClause.Operator.IN,
                        new String[]{String.valueOf(OrderState.NEW.getValue()),
                        String.valueOf(OrderState.REALIZED.getValue()),
                        String.valueOf(OrderState.DELIVERED.getValue()),
                        String.valueOf(OrderState.CONFIRMED.getValue()),
                        String.valueOf(OrderState.PROPOSAL.getValue())});
            } else {
                select.addWhere("tblOrder", "state", WhereClause.Operator.EQUAL, String.valueOf(aOrderCustomFilter.orderState.getValue()));
            }


            // Filter customer name
            if (!TextUtils.isEmpty(aOrderCustomFilter.customerName)) {
                // FullTextFilter builds its own condition text from the column and the search
                // value, which is added as raw WHERE text.
                final FullTextFilter filter = new FullTextFilter("tblCustomer.name", aOrderCustomFilter.customerName);
                select.addWhere(filter.asString());
            }

            // Filter customer code
            if (!TextUtils.isEmpty(aOrderCustomFilter.customerCode)) {
                select.addWhere("tblCustomer", "code", WhereClause.Operator.LIKE, aOrderCustomFilter.customerCode);
            }

            // Filter customer street
            if (!TextUtils.isEmpty(aOrderCustomFilter.customerStreetLike)) {
                final FullTextFilter filter = new FullTextFilter("tblCustomer.street", aOrderCustomFilter.customerStreetLike);
                select.addWhere(filter.asString());
            }

            // Filter customer city
            if (!TextUtils.isEmpty(aOrderCustomFilter.customerCityLike)) {
                final FullTextFilter filter = new FullTextFilter("tblCustomer.city", aOrderCustomFilter.customerCityLike);
                select.addWhere(filter.asString());
            }

            if (!TextUtils.isEmpty(aOrderCustomFilter.orderNumber)) {
                select.addWhere("tblOrder", "order_number", WhereClause.Operator.LIKE, aOrderCustomFilter.orderNumber);
            }

            if (aOrderCustomFilter.from != null) {
                // The lower placement bound is inclusive.
                select.addWhere("tblOrder", "placement_date", WhereClause.Operator.GREATER_THAN_OR_EQUAL, aOrderCustomFilter.from.toDate());
            }

            if (aOrderCustomFilter.to != null) {
                // Comparing strictly below the day after makes the whole end day inclusive: with
                // to set to day 10, anything before the start of day 11 passes.
                select.addWhere("tblOrder", "placement_date", WhereClause.Operator.LESS_THAN, aOrderCustomFilter.to.addDays(1).toDate());
            }

            if (aOrderCustomFilter.deliveryDateFrom != null) {
                // Delivery dates are compared as given, inclusive at both ends, without the extra
                // day added to the placement bound.
                select.addWhere("tblOrder", "delivery_date", WhereClause.Operator.GREATER_THAN_OR_EQUAL, aOrderCustomFilter.deliveryDateFrom);
            }

            if (aOrderCustomFilter.deliveryDateTo != null) {
                select.addWhere("tblOrder", "delivery_date", WhereClause.Operator.LESS_THAN_OR_EQUAL, aOrderCustomFilter.deliveryDateTo);
            }

            if (aOrderCustomFilter.distributorId != null) {
                select.addWhere("tblOrder", "distributor_id", WhereClause.Operator.EQUAL, aOrderCustomFilter.distributorId);
            }

            if (aOrderCustomFilter.customerSegmentId != null) {
                // addHierarchyWhere matches the chosen node and every node below it, and chains
                // and networks use the same rule.
                addHierarchyWhere(select, "tblCustomer", "segment_id", "tblCustomerSegment", aOrderCustomFilter.customerSegmentId);
            }

            if (aOrderCustomFilter.customerChainId != null) {
                addHierarchyWhere(select, "tblCustomer", "chain_id", "tblCustomerChain", aOrderCustomFilter.customerChainId);
            }

            if (aOrderCustomFilter.customerNetworkId != null) {
                addHierarchyWhere(select, "tblCustomer", "network_id", "tblCustomerNetwork", aOrderCustomFilter.customerNetworkId);
            }

            // An explicit skuId argument takes precedence over the filter's skuId, so only one SKU
            // subquery is ever added.
            if (skuId != null) { //If filtered by SkuId
                select.addWhere(getOrdersForSkuSubquery(skuId));
            } else if (aOrderCustomFilter.skuId != null) {
                select.addWhere(getOrdersForSkuSubquery(aOrderCustomFilter.skuId));
            }

            if (aOrderCustomFilter.entityTagIds != null){
                String tagsString = FilterUtils.getInFilterValues(aOrderCustomFilter.entityTagIds);
                // Keeps orders that have at least one active item whose SKU carries any of the
                // selected tags.
                select.addWhere("EXISTS (SELECT  tOi.sku_id FROM tblOrderItem tOi  JOIN tblSkuEntityTag tSet ON tSet.sku_id = tOi.sku_id WHERE  tOi.state = '"
                        + EntityState.Active.getValue() + "' AND tOi.order_id = tblOrder.id AND tSet.tag_id IN ("
                        + tagsString + "))");
            }

            if (aOrderCustomFilter.orderTypeId != null) {
                select.addWhere("tblOrder", "type_id", WhereClause.Operator.EQUAL, aOrderCustomFilter.orderTypeId);
            }

            if (aOrderCustomFilter.orderInfoTypeId != null) {
                select.addWhere("tblOrder", "info_type_id", WhereClause.Operator.EQUAL, aOrderCustomFilter.orderInfoTypeId);
            }

            // Newest orders come first.
            select.addOrder("tblOrder", "placement_date", "DESC");

            return select.createQuery();
        } catch (Exception e) {
            LogMessage.logException(e);
			throw new RuntimeException(e);
        }
    }

    private static void addHierarchyWhere(SelectCommand aSelect, String aTableName, String aColumnName, String aHierarchyTableName, UUID aRootId) {
        // Reads the root's hierarchy_path and keeps rows whose path starts with it, so the root
        // itself matches too. If the root id is not found, the inner select yields NULL, LIKE NULL
        // is never true, and no rows pass.
        aSelect.addWhere("(" + aTableName + "." + aColumnName + " IN (SELECT id FROM " + aHierarchyTableName + " WHERE hierarchy_path LIKE (SELECT H.hierarchy_path ||'%' FROM " + aHierarchyTableName + " H WHERE H.id = '" + aRootId.toString() + "')))");
    }

    public static Date convertDate(String date) {
        // A new formatter is created on each call, so callers share no formatter state.
        final SimpleDateFormat df = new SimpleDateFormat(SQL_DATE_FORMAT, Locale.getDefault());
        try {
            return df.parse(date);
        } catch (ParseException e) {
            LogMessage.logException(e);
            // The unchecked android SQLException aborts getByFilter's loop, and its finally block
            // still closes the cursor.
            throw new SQLException("Error: cannot parse string to date '" + date + "'");
        }
    }

    private static String getOrdersForSkuSubquery(UUID aSkuId) {
        // A null id gives null here, but both callers in select pass only non-null ids.
        if (aSkuId == null) return null;
        // Keeps orders with at least one active item of the SKU, so a SKU query lists only orders
        // that contain it.
        return String.format("EXISTS ( SELECT * FROM `%s` WHERE %s = %s.%s AND %s = '%s' AND %s = '%s')",
                "tblOrderItem", "order_id", "tblOrder", "id", "sku_id", aSkuId, "state", EntityState.Active.getValue());
    }
}

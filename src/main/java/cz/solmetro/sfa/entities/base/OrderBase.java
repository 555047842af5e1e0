/*
 * A persisted order header whose setters pass each old and new value to requestUpload before
 * changing it, while its totals are derived data. addItem, changeItem and
 * addUncoveredItemsFromLastOrder change the cached item collection and save the item, then
 * updateByItems sums the collection, sets the totals, recomputes the discounts and saves the
 * order. Related entities are held only as ids and loaded through the DAO on every getter call.
 * Server data enter through updateFromJson and updateProperties, which set fields directly without
 * upload requests and drop the cached items; createCopy builds a new order through the activity
 * and refills it item by item at current prices.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomDeliveryDate;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerPriceFinderData;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.InitialDeliveryDate;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderInfoType;
import cz.solmetro.sfa.entities.OrderInfoTypeIdForOrderCopy;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.OrderItemCollection;
import cz.solmetro.sfa.entities.OrderState;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.PaymentMode;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuPackageUnit;
import cz.solmetro.sfa.filters.OrderFilter;
import cz.solmetro.sfa.filters.OrderItemFilter;
import cz.solmetro.sfa.filters.OrderTypeFilter;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order of SKUs for a customer, taken in an activity (or received from the server). The type
 * tells a direct order from a transfer order, which goes through a distributor. Items live in
 * tblOrderItem and are reached through getItemCollection; the totals on the order are recomputed
 * from the active items by updateByItems.
 *
 * Uploaded by flexjson straight from the getters, like OrderItem, so every getter that returns an
 * entity or a derived value is excluded with @JSON(include = false).
 */
public abstract class OrderBase extends UploadableEntity implements ISkuSelectable<OrderItem> {

    private static final long serialVersionUID = 1L;

    public static class Fields extends UploadableEntity.Fields {
        public static final String TABLE_NAME = "tblOrder";
        public static final String ACTIVITY_ID = "activity_id";
        public static final String CUSTOMER_ID = "customer_id";
        public static final String CREATED_BY_ID = "created_by_id";
        public static final String AREA_ID = "area_id";
        public static final String TYPE_ID = "type_id";
        public static final String INFO_TYPE_ID = "info_type_id";
        public static final String DISTRIBUTOR_ID = "distributor_id";
        public static final String PAYMENT_MODE_ID = "payment_mode_id";
        public static final String STATE = "state";
        public static final String PLACEMENT_DATE = "placement_date";
        public static final String DELIVERY_DATE = "delivery_date";
        public static final String REQUESTED_PROCESSING_DATE = "requested_processing_date";
        public static final String ACTUAL_DELIVERY_DATE = "actual_delivery_date";
        public static final String NOTIFICATION_TO_DISTRIBUTOR_PROCESSED_DATE = "notification_to_distributor_processed_date";
        public static final String COMMENT = "comment";
        public static final String NOTIFY_PROCESSED_TO_EMAIL_ADDRESS = "notify_processed_to_email_address";
        public static final String IS_PRE_ORDER = "is_pre_order";
        public static final String ORDER_NUMBER = "order_number";
        public static final String CODE = "code";
        public static final String SELF_ASSIGNED_ORDER_NUMBER = "self_assigned_order_number";
        public static final String TOTAL_PRICE_WITHOUT_VAT = "total_price_without_vat";
        public static final String TOTAL_PRICE_WITH_VAT = "total_price_with_vat";
        public static final String ACTUAL_TOTAL_PRICE_WITHOUT_VAT = "actual_total_price_without_vat";
        public static final String ACTUAL_TOTAL_PRICE_WITH_VAT = "actual_total_price_with_vat";
        public static final String AMOUNT_OF_BASIC_UNITS = "amount_of_basic_units";
        public static final String ACTUAL_AMOUNT_OF_BASIC_UNITS = "actual_amount_of_basic_units";
        public static final String AMOUNT_OF_MIN_UNITS = "amount_of_min_units";
        public static final String BASE_PRICE = "base_price";
        public static final String TOTAL_UNIQUE_SKU = "total_unique_sku";
        public static final String TOTAL_DISCOUNT_RATE = "total_discount_rate";
        public static final String TOTAL_DISCOUNT_ABSOLUTE = "total_discount_absolute";
    }

    @DatabaseField(columnName = Fields.ACTIVITY_ID, canBeNull = true, index = true)
    private UUID _activityId;

    @DatabaseField(columnName = Fields.CUSTOMER_ID, canBeNull = true, index = true)
    private UUID _customerId;

    @DatabaseField(columnName = Fields.CREATED_BY_ID, canBeNull = true)
    private UUID _createdById;

    @DatabaseField(columnName = Fields.AREA_ID, canBeNull = true)
    private UUID _areaId;

    @DatabaseField(columnName = Fields.TYPE_ID, canBeNull = false)
    private UUID _typeId;

    @DatabaseField(columnName = Fields.INFO_TYPE_ID, canBeNull = true)
    private UUID _infoTypeId;

    @DatabaseField(columnName = Fields.DISTRIBUTOR_ID, canBeNull = true)
    private UUID _distributorId;

    @DatabaseField(columnName = Fields.PAYMENT_MODE_ID, canBeNull = true)
    private UUID _paymentModeId;

    /**
     * Stored through SfaEnumType; it starts as NEW and returns to NEW from CONFIRMED or PROPOSAL
     * when items change.
     */
    @DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private OrderState _state;

    /**
     * A full java.util.Date with time, set to the moment of creation by the user and activity
     * constructor.
     */
    @DatabaseField(columnName = Fields.PLACEMENT_DATE, canBeNull = false)
    private Date _placementDate;

    @DatabaseField(columnName = Fields.DELIVERY_DATE, canBeNull = false, persisterClass = SfaDateType.class)
    private SfaDate _deliveryDate;

    @DatabaseField(columnName = Fields.REQUESTED_PROCESSING_DATE, canBeNull = true, persisterClass = SfaDateType.class)
    private SfaDate _requestedProcessingDate;

    @DatabaseField(columnName = Fields.ACTUAL_DELIVERY_DATE, canBeNull = true, persisterClass = SfaDateType.class)
    private SfaDate _actualDeliveryDate;

    @DatabaseField(columnName = Fields.NOTIFICATION_TO_DISTRIBUTOR_PROCESSED_DATE, canBeNull = true, persisterClass = SfaDateType.class)
    private SfaDate _notificationToDistributorProcessedDate;

    @DatabaseField(columnName = Fields.COMMENT, canBeNull = true)
    private String _comment;

    @DatabaseField(columnName = Fields.NOTIFY_PROCESSED_TO_EMAIL_ADDRESS, canBeNull = true)
    private String _notifyProcessedToEmailAddress;

    @DatabaseField(columnName = Fields.IS_PRE_ORDER, canBeNull = false)
    private boolean _isPreOrder;

    @DatabaseField(columnName = Fields.ORDER_NUMBER, canBeNull = true)
    private String _orderNumber;

    @DatabaseField(columnName = Fields.CODE, canBeNull = true)
    private String _code;

    @DatabaseField(columnName = Fields.SELF_ASSIGNED_ORDER_NUMBER, canBeNull = true)
    private String _selfAssignedOrderNumber;

    /**
     * The totals from here on are not-null columns; the no-argument constructor starts them at
     * zero and updateByItems rewrites them from the items.
     */
    @DatabaseField(columnName = Fields.TOTAL_PRICE_WITHOUT_VAT, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalPriceWithoutVat;

    @DatabaseField(columnName = Fields.TOTAL_PRICE_WITH_VAT, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalPriceWithVat;

    /**
     * The actual values have no setter; in this class only updateProperties sets them.
     */
    @DatabaseField(columnName = Fields.ACTUAL_TOTAL_PRICE_WITHOUT_VAT, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _actualTotalPriceWithoutVat;

    @DatabaseField(columnName = Fields.ACTUAL_TOTAL_PRICE_WITH_VAT, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _actualTotalPriceWithVat;

    @DatabaseField(columnName = Fields.AMOUNT_OF_BASIC_UNITS, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _amountOfBasicUnits;

    @DatabaseField(columnName = Fields.ACTUAL_AMOUNT_OF_BASIC_UNITS, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _actualAmountOfBasicUnits;

    @DatabaseField(columnName = Fields.AMOUNT_OF_MIN_UNITS, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _amountOfMinUnits;

    @DatabaseField(columnName = Fields.BASE_PRICE, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _basePrice;

    @DatabaseField(columnName = Fields.TOTAL_UNIQUE_SKU, canBeNull = false)
    private int _totalUniqueSku;

    @DatabaseField(columnName = Fields.TOTAL_DISCOUNT_RATE, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalDiscountRate;

    @DatabaseField(columnName = Fields.TOTAL_DISCOUNT_ABSOLUTE, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalDiscountAbsolute;

    /**
     * All items of the order, inactive ones included; loaded on first use and dropped by
     * resetItems.
     */
    private OrderItemCollection _itemCollection;

    /**
     * Fills the not-null state, pre-order flag and totals, so an order has values for them before
     * anything else is set.
     */
    protected OrderBase() {
        _state = OrderState.NEW;
        _isPreOrder = false;
        setZeroTotals();
    }

    /**
     * A new order of the activity's customer, placed now by the given user. The delivery date is
     * the customer's own (a DeliveryDate.Source in the chest) or else today plus the set number of
     * working days. Type, info type, distributor and payment mode are left to the caller. The order
     * number is empty text until the server assigns one.
     */
    public OrderBase(User user, ActivitySfa activity) throws Exception {
        // Starts from the NEW state and zero totals of the no-argument constructor.
        this();

        _createdById = getNullableId(user);
        _activityId = activity.getId();
        _customerId = activity.getCustomerId();
        _areaId = activity.getAreaId();
        // Placement is the current moment; the requested processing date is today.
        _placementDate = new Date();
        _requestedProcessingDate = SfaDate.getToday();
        _deliveryDate = new CustomDeliveryDate(
                SfaApp.getInstance(),
                new InitialDeliveryDate(SfaApp.getInstance(), SfaDate.getToday()),
                _customerId).date();
        // Empty text rather than null for the free-text fields and the order number.
        _comment = "";
        _notifyProcessedToEmailAddress = "";
        _orderNumber = "";
    }

    private void setZeroTotals() {
        // Every not-null total gets a value; the actual totals stay null.
        _totalPriceWithoutVat = SfaDecimal.ZERO;
        _totalPriceWithVat = SfaDecimal.ZERO;
        _amountOfBasicUnits = SfaDecimal.ZERO;
        _amountOfMinUnits = SfaDecimal.ZERO;
        _basePrice = SfaDecimal.ZERO;
        _totalUniqueSku = 0;
        _totalDiscountRate = SfaDecimal.ZERO;
        _totalDiscountAbsolute = SfaDecimal.ZERO;
    }

    /**
     * Active order types the customer may order: direct and transfer types drop out when the
     * customer does not allow them, and a type needs at least one active info type.
     */
    public static List<OrderType> getAllowedTypes(Customer customer) {
        // Starts from active types that have at least one info type; the exclusions below only
        // narrow it.
        OrderTypeFilter filter = new OrderTypeFilter();
        filter.state = EntityState.Active;
        filter.existsAtLeastOneInfoType = true;
        filter.excludeTypes = new ArrayList<>();

        // A null customer or a flag that is not TRUE, null included, excludes the type; e.g. a
        // customer allowing only direct orders keeps the direct type and any type that is neither
        // direct nor transfer.
        if (customer == null || !Boolean.TRUE.equals(customer.getIsDirectOrderAllowed())) {
            filter.excludeTypes.add(OrderType.DirectTypeUid);
        }
        if (customer == null || !Boolean.TRUE.equals(customer.getIsTransferOrderAllowed())) {
            filter.excludeTypes.add(OrderType.TransferTypeUid);
        }

        return SfaApp.getInstance().getDao(OrderType.class).getByFilter(filter);
    }

    /**
     * The types allowed for this order's customer; the order's own type stays in the list even
     * when it is no longer allowed, so the order can still show it.
     */
    @JSON(include = false)
    public List<OrderType> getAllowedTypes() {
        // Copied into a new list so the insertion below does not touch the list the DAO returned.
        List<OrderType> result = new ArrayList<>(getAllowedTypes(getCustomer()));

        OrderType type = getType();
        if (type != null && !result.contains(type)) {
            // The order's own type goes first when it is not among the allowed ones; contains
            // relies on OrderType.equals.
            result.add(0, type);
        }

        return result;
    }

    //ACTIVITY_ID
    @JSON(include = true)
    public UUID getActivityId() {
        return _activityId;
    }

    @Override
    @JSON(include = false)
    public UUID getActivityUid() {
        // Same id as getActivityId; this override serves ISkuSelectable and is kept out of the
        // upload, so the id is sent once.
        return _activityId;
    }

    /**
     * Null for orders that were not taken in an activity.
     */
    @Override
    @JSON(include = false)
    public ActivitySfa getActivity() {
        return _activityId == null ? null : getDao(ActivitySfa.class).load(_activityId);
    }
    //--ACTIVITY_ID

    //CUSTOMER_ID
    @JSON(include = true)
    public UUID getCustomerId() {
        return _customerId;
    }

    @Override
    @JSON(include = false)
    public Customer getCustomer() {
        return _customerId == null ? null : getDao(Customer.class).load(_customerId);
    }
    //--CUSTOMER_ID

    //CREATED_BY_ID
    @JSON(include = true)
    public UUID getCreatedById() {
        return _createdById;
    }

    @JSON(include = false)
    public User getCreatedBy() {
        return _createdById == null ? null : getDao(User.class).load(_createdById);
    }
    //--CREATED_BY_ID

    //AREA_ID
    @JSON(include = true)
    public UUID getAreaId() {
        return _areaId;
    }

    public void setAreaId(UUID value) {
        // requestUpload gets the old value before the field changes, so the assignment has to stay
        // after it; every setter here keeps that order.
        requestUpload(_areaId, value);
        _areaId = value;
    }
    //--AREA_ID

    //TYPE_ID
    @JSON(include = true)
    public UUID getTypeId() {
        return _typeId;
    }

    @Override
    @JSON(include = false)
    public UUID getTypeUid() {
        // Same id as getTypeId, for ISkuSelectable, kept out of the upload.
        return _typeId;
    }

    @JSON(include = false)
    public OrderType getType() {
        return _typeId == null ? null : getDao(OrderType.class).load(_typeId);
    }

    public void setType(OrderType value) {
        // Only the id is stored; getType loads the type again on each call.
        UUID typeId = getNullableId(value);
        requestUpload(_typeId, typeId);
        _typeId = typeId;
    }
    //--TYPE_ID

    //INFO_TYPE_ID
    @JSON(include = true)
    public UUID getInfoTypeId() {
        return _infoTypeId;
    }

    @JSON(include = false)
    public UUID getInfoTypeUid() {
        // Same id as getInfoTypeId, kept out of the upload.
        return _infoTypeId;
    }

    @JSON(include = false)
    public OrderInfoType getInfoType() {
        return _infoTypeId == null ? null : getDao(OrderInfoType.class).load(_infoTypeId);
    }

    public void setInfoTypeId(UUID value) {
        requestUpload(_infoTypeId, value);
        _infoTypeId = value;
    }
    //--INFO_TYPE_ID

    //DISTRIBUTOR_ID
    @Override
    @JSON(include = true)
    public UUID getDistributorId() {
        return _distributorId;
    }

    @JSON(include = false)
    public CustomerDistributor getDistributor() {
        // The distributor is a CustomerDistributor row, loaded by its id.
        return _distributorId == null ? null : getDao(CustomerDistributor.class).load(_distributorId);
    }

    public void setDistributorId(UUID value) {
        requestUpload(_distributorId, value);
        _distributorId = value;
    }
    //--DISTRIBUTOR_ID

    //PAYMENT_MODE_ID
    @JSON(include = true)
    public UUID getPaymentModeId() {
        return _paymentModeId;
    }

    @JSON(include = false)
    public PaymentMode getPaymentMode() {
        return _paymentModeId == null ? null : getDao(PaymentMode.class).load(_paymentModeId);
    }

    public void setPaymentModeId(UUID value) {
        requestUpload(_paymentModeId, value);
        _paymentModeId = value;
    }

    public void setPaymentMode(PaymentMode value) {
        setPaymentModeId(getNullableId(value));
    }
    //--PAYMENT_MODE_ID

    //STATE
    @JSON(include = true)
    public OrderState getState() {
        return _state;
    }

    public void setState(OrderState value) {
        requestUpload(_state, value);
        _state = value;
    }
    //--STATE

    //PLACEMENT_DATE
    @JSON(include = true)
    public Date getPlacementDate() {
        return _placementDate;
    }

    public void setPlacementDate(Date value) {
        requestUpload(_placementDate, value);
        _placementDate = value;
    }
    //--PLACEMENT_DATE

    //DELIVERY_DATE
    @JSON(include = true)
    public SfaDate getDeliveryDate() {
        return _deliveryDate;
    }

    public void setDeliveryDate(SfaDate value) {
        requestUpload(_deliveryDate, value);
        _deliveryDate = value;
    }
    //--DELIVERY_DATE

    //REQUESTED_PROCESSING_DATE
    @JSON(include = true)
    public SfaDate getRequestedProcessingDate() {
        return _requestedProcessingDate;
    }

    public void setRequestedProcessingDate(SfaDate value) {
        requestUpload(_requestedProcessingDate, value);
        _requestedProcessingDate = value;
    }
    //--REQUESTED_PROCESSING_DATE

    @JSON(include = true)
    public SfaDate getActualDeliveryDate() {
        // Like the notification date below, this has no setter; in this class only
        // updateProperties sets it.
        return _actualDeliveryDate;
    }

    @JSON(include = true)
    public SfaDate getNotificationToDistributorProcessedDate() {
        return _notificationToDistributorProcessedDate;
    }

    //COMMENT
    @JSON(include = true)
    public String getComment() {
        return _comment;
    }

    public void setComment(String value) {
        requestUpload(_comment, value);
        _comment = value;
    }
    //--COMMENT

    //NOTIFY_PROCESSED_TO_EMAIL_ADDRESS
    @JSON(include = true)
    public String getNotifyProcessedToEmailAddress() {
        return _notifyProcessedToEmailAddress;
    }

    public void setNotifyProcessedToEmailAddress(String value) {
        requestUpload(_notifyProcessedToEmailAddress, value);
        _notifyProcessedToEmailAddress = value;
    }
    //--NOTIFY_PROCESSED_TO_EMAIL_ADDRESS

    //IS_PRE_ORDER
    @JSON(include = true)
    public boolean getIsPreOrder() {
        return _isPreOrder;
    }

    public void setIsPreOrder(boolean value) {
        requestUpload(_isPreOrder, value);
        _isPreOrder = value;
    }
    //--IS_PRE_ORDER

    /**
     * Assigned by the server; null until the order has been processed there.
     */
    @JSON(include = true)
    public String getOrderNumber() {
        return _orderNumber;
    }

    @JSON(include = true)
    public String getCode() {
        return _code;
    }

    //SELF_ASSIGNED_ORDER_NUMBER
    @JSON(include = true)
    public String getSelfAssignedOrderNumber() {
        return _selfAssignedOrderNumber;
    }

    public void setSelfAssignedOrderNumber(String value) {
        requestUpload(_selfAssignedOrderNumber, value);
        _selfAssignedOrderNumber = value;
    }
    //--SELF_ASSIGNED_ORDER_NUMBER

    //TOTALS
    @Override
    @JSON(include = true)
    public SfaDecimal getTotalPriceWithoutVat() {
        return _totalPriceWithoutVat;
    }

    public void setTotalPriceWithoutVat(SfaDecimal value) {
        requestUpload(_totalPriceWithoutVat, value);
        _totalPriceWithoutVat = value;
    }

    @Override
    @JSON(include = true)
    public SfaDecimal getTotalPriceWithVat() {
        return _totalPriceWithVat;
    }

    public void setTotalPriceWithVat(SfaDecimal value) {
        requestUpload(_totalPriceWithVat, value);
        _totalPriceWithVat = value;
    }

    @JSON(include = true)
    public SfaDecimal getActualTotalPriceWithoutVat() {
        return _actualTotalPriceWithoutVat;
    }

    @JSON(include = true)
    public SfaDecimal getActualTotalPriceWithVat() {
        return _actualTotalPriceWithVat;
    }

    @JSON(include = true)
    public SfaDecimal getAmountOfBasicUnits() {
        return _amountOfBasicUnits;
    }

    public void setAmountOfBasicUnits(SfaDecimal value) {
        requestUpload(_amountOfBasicUnits, value);
        _amountOfBasicUnits = value;
    }

    @JSON(include = true)
    public SfaDecimal getActualAmountOfBasicUnits() {
        return _actualAmountOfBasicUnits;
    }

    @JSON(include = true)
    public SfaDecimal getAmountOfMinUnits() {
        return _amountOfMinUnits;
    }

    public void setAmountOfMinUnits(SfaDecimal value) {
        requestUpload(_amountOfMinUnits, value);
        _amountOfMinUnits = value;
    }

    @JSON(include = true)
    public SfaDecimal getBasePrice() {
        return _basePrice;
    }

    public void setBasePrice(SfaDecimal value) {
        requestUpload(_basePrice, value);
        _basePrice = value;
    }

    @Override
    @JSON(include = true)
    public int getTotalUniqueSku() {
        return _totalUniqueSku;
    }

    public void setTotalUniqueSku(int value) {
        requestUpload(_totalUniqueSku, value);
        _totalUniqueSku = value;
    }

    @JSON(include = true)
    public SfaDecimal getTotalDiscountRate() {
        return _totalDiscountRate;
    }

    @JSON(include = true)
    public SfaDecimal getTotalDiscountAbsolute() {
        // Set by recalcDiscounts and updateProperties; there is no setter.
        return _totalDiscountAbsolute;
    }

    /**
     * The discount is the base price less the price without VAT, and its rate is that share of
     * the base price in percent: a base of 200 and a price of 150 give 50 and 25. A zero base
     * price gives a zero rate.
     */
    public void recalcDiscounts() {
        // Reads the totals already set, which is why updateByItems calls it only after the new
        // base price and price without VAT are in place.
        SfaDecimal absolute = _basePrice.subtract(_totalPriceWithoutVat);
        SfaDecimal rate = _basePrice.equals(SfaDecimal.ZERO) ? SfaDecimal.ZERO : absolute.divide(_basePrice).multiply(new SfaDecimal("100"));

        // Each value passes the old one to requestUpload before being assigned, as in the setters.
        requestUpload(_totalDiscountAbsolute, absolute);
        _totalDiscountAbsolute = absolute;
        requestUpload(_totalDiscountRate, rate);
        _totalDiscountRate = rate;
    }
    //--TOTALS

    /**
     * The lowest total without VAT a direct order may have, from the customer; transfer orders
     * have no minimum and give null.
     */
    @JSON(include = false)
    public SfaDecimal getMinPriceWithoutVat() {
        // Any type other than direct, null included, has no minimum.
        if (!OrderType.DirectTypeUid.equals(_typeId)) {
            return null;
        }

        Customer customer = getCustomer();
        return customer == null ? null : customer.getDirectOrderMinAllowedTotalPriceWithoutVAT();
    }

    /**
     * Basic units ordered on active items with a promo action.
     */
    @JSON(include = false)
    public int getSkusInAction() {
        int result = 0;

        for (OrderItem item : getItemCollection()) {
            if (item.getPromoActionId() != null && item.getAmountOfBasicUnits() != null) {
                result += item.getAmountOfBasicUnits().intValue();
            }
        }

        return result;
    }

    //ITEMS
    @JSON(include = false)
    public OrderItemCollection getItemCollection() {
        // On first use all items of this order's id are read through the DAO; the list is then
        // held until resetItems or updateProperties drops it, so database changes made elsewhere
        // are not seen before that.
        if (_itemCollection == null) {
            OrderItemFilter filter = new OrderItemFilter();
            filter.orderId = getId();
            _itemCollection = new OrderItemCollection(new ArrayList<>(getDao(OrderItem.class).getByFilter(filter)));
        }

        return _itemCollection;
    }

    /**
     * Drops the loaded items, so the next use reads them from the database again (after another
     * screen changed them).
     */
    public void resetItems() {
        _itemCollection = null;
    }

    /**
     * The active items.
     */
    @Override
    @JSON(include = false)
    public List<OrderItem> getItems() {
        // Inactive items stay in the collection; getItemsBySkuId and getItemBySkuId search them
        // too.
        return getItemCollection().getActiveItems();
    }

    /**
     * Items of the SKU in any state.
     */
    @Override
    @JSON(include = false)
    public List<OrderItem> getItemsBySkuId(UUID skuId) {
        List<OrderItem> result = new ArrayList<>();

        for (OrderItem item : getItemCollection().getItems()) {
            // Compares against the item's SKU id, so every item needs one.
            if (item.getSkuId().equals(skuId)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * The item of the SKU with exactly this promo action (or none), inactive items included, so a
     * removed item can be brought back.
     */
    @Override
    @JSON(include = false)
    public OrderItem getItemBySkuId(UUID skuId, PromoAction promoAction) {
        UUID promoActionId = getNullableId(promoAction);

        for (OrderItem item : getItemCollection().getItems()) {
            // The null-safe equal makes a null promo action match only items without one; the
            // first match wins.
            if (item.getSkuId().equals(skuId) && equal(promoActionId, item.getPromoActionId())) {
                return item;
            }
        }

        return null;
    }

    /**
     * Adds the amount to the SKU's item (creating it at the customer's price), saves the item and
     * updates the totals. A negative amount creates nothing and gives null.
     */
    @Override
    public OrderItem addItem(UUID skuId, SfaDecimal amount, SkuPackage skuPackage, PromoAction promoAction) {
        Sku sku = getDao(Sku.class).load(skuId);
        // Price data are computed before the collection is asked, in the package's unit or the
        // SKU's basic unit.
        OrderItem item = getItemCollection().addItem(sku, amount, skuPackage, getPriceData(sku, skuPackage), this, promoAction);

        if (item != null) {
            // The item is saved first; updateByItems then sums the in-memory collection and saves
            // the order too.
            item.save();
            updateByItems();
        }

        return item;
    }

    public void changeItem(UUID itemUid, SfaDecimal amount, SkuPackage skuPackage) throws SQLException {
        changeItem(itemUid, amount, skuPackage, false);
    }

    /**
     * Reprices the item and sets its amount; a negative amount removes it. The flag is passed to
     * OrderItem.changeAmount: when the item is removed, it keeps its position if later brought
     * back.
     */
    @Override
    public void changeItem(UUID itemUid, SfaDecimal amount, SkuPackage skuPackage, boolean recalc) throws SQLException {
        OrderItem item = getItemCollection().changeItem(itemUid, amount, skuPackage, recalc);
        // The item the collection gives back is saved, then the totals are recomputed and the
        // order saved.
        item.save();

        updateByItems();
    }

    @Override
    public void updateActiveItems() {
        getItemCollection().updateActiveItems();
    }

    @Override
    public void recalcItems() {
        // Recomputing the totals also saves the order.
        updateByItems();
    }

    /**
     * A changed item sends a confirmed order or a proposal back to NEW.
     */
    @Override
    public void onItemAmountChanged() {
        if (OrderState.CONFIRMED.equals(_state) || OrderState.PROPOSAL.equals(_state)) {
            // Goes through setState, so the change passes to requestUpload; other states, such as
            // DELIVERED, stay.
            setState(OrderState.NEW);
        }
    }

    /**
     * Recomputes the totals from the active items and saves the order. The unique SKU count
     * counts distinct SKUs.
     */
    public void updateByItems() {
        SfaDecimal amountOfBasicUnits = SfaDecimal.ZERO;
        SfaDecimal amountOfMinUnits = SfaDecimal.ZERO;
        SfaDecimal basePrice = SfaDecimal.ZERO;
        SfaDecimal totalPriceWithoutVat = SfaDecimal.ZERO;
        SfaDecimal totalPriceWithVat = SfaDecimal.ZERO;
        List<UUID> skuIds = new ArrayList<>();

        OrderItemCollection items = getItemCollection();
        // Refreshes the collection's active items before they are summed.
        items.updateActiveItems();
        for (OrderItem item : items) {
            amountOfBasicUnits = amountOfBasicUnits.add(item.getAmountOfBasicUnits());
            amountOfMinUnits = amountOfMinUnits.add(item.getAmountOfMinUnits());
            basePrice = basePrice.add(item.getBasePrice());
            totalPriceWithoutVat = totalPriceWithoutVat.add(item.getTotalPriceWithoutVat());
            totalPriceWithVat = totalPriceWithVat.add(item.getTotalPriceWithVat());
            // A SKU counts once however many items it has: one SKU ordered plainly and again under
            // a promo action gives a unique SKU count of 1.
            if (!skuIds.contains(item.getSkuId())) {
                skuIds.add(item.getSkuId());
            }
        }

        // E.g. two items with base prices 100 and 50 and prices without VAT 90 and 40 give a base
        // price of 150 and 130 without VAT; recalcDiscounts then gives a discount of 20 and a rate
        // of about 13.33.
        setAmountOfBasicUnits(amountOfBasicUnits);
        setAmountOfMinUnits(amountOfMinUnits);
        setBasePrice(basePrice);
        setTotalPriceWithoutVat(totalPriceWithoutVat);
        setTotalPriceWithVat(totalPriceWithVat);
        setTotalUniqueSku(skuIds.size());
        // Runs after the setters because it reads the new base price and price without VAT.
        recalcDiscounts();

        // Saves the order itself; the items are saved by the callers that changed them.
        save();
    }

    /**
     * An item fits the order while its SKU is active and may be ordered with the order's type
     * (direct or transfer).
     */
    public boolean isOrderItemValidForCurrentOrder(OrderItem item) {
        Sku sku = item.getSku();
        // A SKU that is gone or not active never fits.
        if (sku == null || sku.getState() != EntityState.Active) {
            return false;
        }

        if (OrderType.TransferTypeUid.equals(_typeId)) {
            // A SKU flag that is null counts as not allowed; order types other than direct and
            // transfer accept any active SKU.
            return Boolean.TRUE.equals(sku.getIsForTransferOrder());
        }
        if (OrderType.DirectTypeUid.equals(_typeId)) {
            return Boolean.TRUE.equals(sku.getIsForDirectOrder());
        }

        return true;
    }
    //--ITEMS

    //PRICES
    /**
     * The customer's prices for the SKU in the package's unit (the basic unit without a package),
     * on the date that decides prices, for the order's distributor and inventory status.
     */
    @JSON(include = false)
    public CustomerPriceFinderData getPriceData(Sku sku, SkuPackage skuPackage) {
        try {
            // Casts this object to Order, where the inventory status lives; a null customer ends
            // in a NullPointerException, which is rethrown as it is.
            return getCustomer().getPriceData(
                    getPriceDecisiveDate(),
                    getDistributorId(),
                    sku,
                    skuPackage == null ? sku.getBasicUnit() : skuPackage.getUnit(),
                    ((Order) this).getInventoryStatusId());
        } catch (RuntimeException e) {
            // Unchecked exceptions pass unchanged; checked ones, e.g. from getPriceDecisiveDate,
            // are wrapped because this method declares none.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The delivery date for customers priced by delivery date, otherwise the placement date.
     */
    @Override
    @JSON(include = false)
    public SfaDate getPriceDecisiveDate() throws Exception {
        return new OrderPriceDecisiveDate(getId()).value();
    }

    /**
     * Transfer orders take no promo action discounts in the price calculation.
     */
    @Override
    public boolean avoidActionCalc() {
        return OrderType.TransferTypeUid.equals(_typeId);
    }

    @Override
    public boolean canEditPrice() {
        // Settings are taken for the order's area; any type other than transfer, null included,
        // uses the direct settings, and the default and minimum units below choose the same way.
        return OrderType.TransferTypeUid.equals(_typeId)
                ? OrgUnitSettings.getOrderItemPriceChangeAllowedForTransfer(_areaId)
                : OrgUnitSettings.getOrderItemPriceChangeAllowedForDirect(_areaId);
    }

    @Override
    @JSON(include = false)
    public SkuPackageUnit getDefaultUnit() {
        return OrderType.TransferTypeUid.equals(_typeId)
                ? OrgUnitSettings.getDefaultOrderingPackageUnitForTransfer(_areaId)
                : OrgUnitSettings.getDefaultOrderingPackageUnitForDirect(_areaId);
    }

    @Override
    @JSON(include = false)
    public SkuPackageUnit getMinUnit() {
        return OrderType.TransferTypeUid.equals(_typeId)
                ? OrgUnitSettings.getMinSaleUnitForTransferOrder(_areaId)
                : OrgUnitSettings.getMinSaleUnitForDirectOrder(_areaId);
    }
    //--PRICES

    //PREVIOUS ORDERS
    /**
     * The customer's delivered orders of this type, newest placement first, at most count of
     * them.
     */
    @JSON(include = false)
    public List<Order> getPreviousDeliveredOrdersOfTheSameType(int count) {
        OrderFilter filter = new OrderFilter();
        filter.customerId = _customerId;
        filter.typeId = _typeId;
        filter.state = OrderState.DELIVERED;
        filter.sorting = OrderFilter.getSortByPlacementDateDesc();
        // The limit applies before this order is removed below, so a delivered order asking for 1
        // gets an empty list when it is itself the newest.
        filter.limitRows = (long) count;

        List<Order> result = new ArrayList<>(getDao(Order.class).getByFilter(filter));
        // Relies on Order.equals; does nothing when this order is not among the results.
        result.remove(this);
        return result;
    }

    @JSON(include = false)
    public Order getPreviousDeliveredOrderOfTheSameType() {
        List<Order> orders = getPreviousDeliveredOrdersOfTheSameType(1);
        // Null when the query gives no other delivered order of this type within the limit of one.
        return orders.size() > 0 ? orders.get(0) : null;
    }

    /**
     * Adds the SKUs of the last delivered order of this type that this order does not have yet,
     * in the same amounts and packages and at today's customer prices, without promo actions.
     * Inactive SKUs are skipped. Returns how many items were added.
     */
    public int addUncoveredItemsFromLastOrder() {
        Order previous = getPreviousDeliveredOrderOfTheSameType();
        // Without an earlier delivered order the order is neither changed nor saved.
        if (previous == null) {
            return 0;
        }

        int added = 0;
        OrderItemCollection items = getItemCollection();

        for (OrderItem previousItem : previous.getItemCollection()) {
            Sku sku = previousItem.getSku();
            if (sku == null || sku.getState() != EntityState.Active) {
                continue;
            }
            // A SKU this order already has, with or without a promo action, is left out.
            if (items.getBySku(previousItem.getSkuId()).size() > 0) {
                continue;
            }

            SkuPackage skuPackage = previousItem.getPackage();
            // The overload without a promo action; amount and package come from the previous item,
            // prices from this order.
            OrderItem item = items.addItem(sku, previousItem.getAmount(), skuPackage, getPriceData(sku, skuPackage), this);
            // The collection may refuse an item and give null; only accepted items are saved and
            // counted.
            if (item != null) {
                item.save();
                added++;
            }
        }

        if (added > 0) {
            // Added items send a confirmed order or a proposal back to NEW before the totals are
            // recomputed and the order saved.
            onItemAmountChanged();
            updateByItems();
        }

        return added;
    }
    //--PREVIOUS ORDERS

    /**
     * Copies this order into a new order of the same type in the given activity and returns the
     * new order's id. Header values come from the activity's customer as for any new order; the
     * distributor, payment mode, comment and e-mail address are copied, and the info type is
     * copied while it is still active. Items are copied at the new prices, leaving out inactive
     * SKUs and promo actions the activity no longer offers.
     */
    public UUID createCopy(ActivitySfa activity) throws Exception {
        // The activity creates the new order of this order's type, with header values from its
        // customer.
        final Order result = activity.createOrder(getType());

        // The info type is chosen by OrderInfoTypeIdForOrderCopy, given this order's id and the
        // activity's area as suppliers.
        result.setInfoTypeId(new OrderInfoTypeIdForOrderCopy(this::getId, activity::getAreaId).value());
        if (_distributorId != null) {
            CustomerDistributor distributor = getDistributor();
            // A distributor that is gone or not active is not carried over; the copy keeps its own
            // value.
            if (distributor != null && distributor.getState() == EntityState.Active) {
                result.setDistributorId(_distributorId);
            }
        }
        if (_paymentModeId != null) {
            // The payment mode is copied without checking its state, unlike the distributor.
            result.setPaymentModeId(_paymentModeId);
        }
        result.setComment(_comment);
        result.setNotifyProcessedToEmailAddress(_notifyProcessedToEmailAddress);
        // The pre-order flag is carried over as well.
        result.setIsPreOrder(_isPreOrder);

        // The hook runs before the first save, so its values are stored with the header.
        createCopy2(result);
        // Saved before any item is added; the promo actions below use the copy's price decisive
        // date, which is looked up by the copy's id.
        result.save();

        List<PromoAction> promoActions = activity.getAvailablePromoActionsForOrder(PromoAction.class, result.getPriceDecisiveDate(), null, result);
        // Only active items are copied, from a new list so the sort leaves the collection's order
        // alone.
        List<OrderItem> items = new ArrayList<>(getItemCollection().getActiveItems());
        // Sorted by position, so the copy receives the items in the original's order.
        Collections.sort(items, (item1, item2) -> Integer.compare(item1.getPosition(), item2.getPosition()));

        for (OrderItem item : items) {
            Sku sku = item.getSku();
            if (sku == null || sku.getState() != EntityState.Active) {
                continue;
            }

            PromoAction promoAction = item.getPromoAction();
            // A promo action the activity no longer offers for the copy is dropped, and the item
            // is added without one.
            if (promoAction != null && !promoActions.contains(promoAction)) {
                promoAction = null;
            }

            // Each addItem prices the SKU for the copy and saves both the item and the order.
            result.addItem(sku.getId(), item.getAmount(), item.getPackage(), promoAction);
        }

        // One more recompute after the loop; when nothing was copied it still leaves zero totals
        // and saves the copy.
        result.updateByItems();

        return result.getId();
    }

    /**
     * Hook for subclasses to copy their own values onto a copy made by createCopy; the copy is
     * saved afterwards.
     */
    protected void createCopy2(Order result) {
    }

    @Override
    public void finishUpload() {
        setNotChanged();
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // The id is set first. The flag after each key mostly follows the column's canBeNull, e.g.
        // TypeId false and ActivityId true; the discount totals may be absent and are then
        // computed in updateProperties.
        setId(JsonUtility.GetUUID(json, "Id", false));

        updateProperties(
                JsonUtility.GetUUID(json, "ActivityId", true),
                JsonUtility.GetUUID(json, "CustomerId", true),
                JsonUtility.GetUUID(json, "CreatedById", true),
                JsonUtility.GetUUID(json, "AreaId", true),
                JsonUtility.GetUUID(json, "TypeId", false),
                JsonUtility.GetUUID(json, "InfoTypeId", true),
                JsonUtility.GetUUID(json, "DistributorId", true),
                JsonUtility.GetUUID(json, "PaymentModeId", true),
                JsonUtility.GetEnum(json, "State", false, OrderState.class),
                JsonUtility.GetDate(json, "PlacementDate", false),
                JsonUtility.GetSfaDate(json, "DeliveryDate", false),
                JsonUtility.GetSfaDate(json, "RequestedProcessingDate", true),
                JsonUtility.GetSfaDate(json, "ActualDeliveryDate", true),
                JsonUtility.GetSfaDate(json, "NotificationToDistributorProcessedDate", true),
                JsonUtility.GetString(json, "Comment"),
                JsonUtility.GetString(json, "NotifyProcessedToEmailAddress"),
                JsonUtility.GetBoolean(json, "IsPreOrder", false),
                JsonUtility.GetString(json, "OrderNumber"),
                JsonUtility.GetString(json, "Code"),
                JsonUtility.GetString(json, "SelfAssignedOrderNumber"),
                JsonUtility.GetSfaDecimal(json, "TotalPriceWithoutVAT", false),
                JsonUtility.GetSfaDecimal(json, "TotalPriceWithVAT", false),
                JsonUtility.GetSfaDecimal(json, "ActualTotalPriceWithoutVAT", true),
                JsonUtility.GetSfaDecimal(json, "ActualTotalPriceWithVAT", true),
                JsonUtility.GetSfaDecimal(json, "AmountOfBasicUnits", false),
                JsonUtility.GetSfaDecimal(json, "ActualAmountOfBasicUnits", true),
                JsonUtility.GetSfaDecimal(json, "AmountOfMinUnits", false),
                JsonUtility.GetSfaDecimal(json, "BasePrice", false),
                JsonUtility.GetInteger(json, "TotalUniqueSku", false),
                JsonUtility.GetSfaDecimal(json, "TotalDiscountRate", true),
                JsonUtility.GetSfaDecimal(json, "TotalDiscountAbsolute", true));
    }

    /**
     * Sets every persisted value at once, without requesting an upload and without saving, and
     * drops the loaded items. Missing discount totals are computed from the prices.
     */
    public void updateProperties(UUID activityId, UUID customerId, UUID createdById, UUID areaId, UUID typeId,
            UUID infoTypeId, UUID distributorId, UUID paymentModeId, OrderState state, Date placementDate,
            SfaDate deliveryDate, SfaDate requestedProcessingDate, SfaDate actualDeliveryDate,
            SfaDate notificationToDistributorProcessedDate, String comment, String notifyProcessedToEmailAddress,
            boolean isPreOrder, String orderNumber, String code, String selfAssignedOrderNumber,
            SfaDecimal totalPriceWithoutVat, SfaDecimal totalPriceWithVat, SfaDecimal actualTotalPriceWithoutVat,
            SfaDecimal actualTotalPriceWithVat, SfaDecimal amountOfBasicUnits, SfaDecimal actualAmountOfBasicUnits,
            SfaDecimal amountOfMinUnits, SfaDecimal basePrice, int totalUniqueSku, SfaDecimal totalDiscountRate,
            SfaDecimal totalDiscountAbsolute) {
        _activityId = activityId;
        _customerId = customerId;
        _createdById = createdById;
        _areaId = areaId;
        _typeId = typeId;
        _infoTypeId = infoTypeId;
        _distributorId = distributorId;
        _paymentModeId = paymentModeId;
        _state = state;
        _placementDate = placementDate;
        _deliveryDate = deliveryDate;
        _requestedProcessingDate = requestedProcessingDate;
        _actualDeliveryDate = actualDeliveryDate;
        _notificationToDistributorProcessedDate = notificationToDistributorProcessedDate;
        _comment = comment;
        _notifyProcessedToEmailAddress = notifyProcessedToEmailAddress;
        _isPreOrder = isPreOrder;
        _orderNumber = orderNumber;
        _code = code;
        _selfAssignedOrderNumber = selfAssignedOrderNumber;
        _totalPriceWithoutVat = totalPriceWithoutVat;
        _totalPriceWithVat = totalPriceWithVat;
        _actualTotalPriceWithoutVat = actualTotalPriceWithoutVat;
        _actualTotalPriceWithVat = actualTotalPriceWithVat;
        _amountOfBasicUnits = amountOfBasicUnits;
        _actualAmountOfBasicUnits = actualAmountOfBasicUnits;
        _amountOfMinUnits = amountOfMinUnits;
        _basePrice = basePrice;
        _totalUniqueSku = totalUniqueSku;
        _totalDiscountRate = totalDiscountRate;
        _totalDiscountAbsolute = totalDiscountAbsolute;

        // Both are recomputed when either is absent, as recalcDiscounts does: a base of 80 and a
        // price of 60 give 20 and 25, and a zero base gives a rate of 0.
        if (_totalDiscountRate == null || _totalDiscountAbsolute == null) {
            _totalDiscountAbsolute = _basePrice.subtract(_totalPriceWithoutVat);
            _totalDiscountRate = _basePrice.equals(SfaDecimal.ZERO) ? SfaDecimal.ZERO : _totalDiscountAbsolute.divide(_basePrice).multiply(new SfaDecimal("100"));
        }

        // The items may differ from the new header values, so the next getItemCollection reads
        // them again.
        _itemCollection = null;
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a value.
     */
    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

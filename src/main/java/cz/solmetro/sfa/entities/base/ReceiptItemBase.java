/*
 * Stores one receipt line as an ORMLite row that links it to its receipt and, optionally, to the
 * sale item it came from. The row also holds the package unit name, a currency setting, an order
 * position and an order number. Rows come from one of three places: the no-argument constructor
 * when ORMLite loads them, a constructor that copies a sale item, or a constructor that copies
 * another receipt item. updateFromJson overwrites the columns through updateProperties, and the
 * nested Json class reads them back out through the getters. Related entities are not cached;
 * getReceipt and getSaleItem reload them from the DAO by the stored id on every call.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.FinancialDocumentItem;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptItem;
import cz.solmetro.sfa.entities.SaleItem;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReceiptItemBase extends FinancialDocumentItem {

    // #region Static and Public Interface

    private static final long serialVersionUID = 1L;

    // #region Static Members

    public static class Fields extends FinancialDocumentItemBase.Fields {
        public static final String TABLE_NAME = "tblReceiptItem";
        public static final String RECEIPT_ID = "receipt_id";
        public static final String SALE_ITEM_ID = "sale_item_id";
        public static final String SKU_PACKAGE_UNIT_NAME = "sku_package_unit_name";
        public static final String CURRENCY_SETTING = "currency_setting";

        public static final String ORDER_ITEM_POSITION = "order_item_position";
        public static final String ORDER_NUMBER = "order_number";
    }

    public static class Properties extends FinancialDocumentItemBase.Properties {
        public static final EntityObjectProperty<Receipt> RECEIPT = new EntityObjectProperty<Receipt>(R.string.receipt, null);
        public static final EntityObjectProperty<SaleItem> SALE_ITEM = new EntityObjectProperty<SaleItem>(R.string.sale_item, null);
        public static final StringProperty SKU_PACKAGE_UNIT_NAME = new StringProperty(R.string._none_, 100);
        public static final StringProperty CURRENCY_SETTING = new StringProperty(R.string._none_, 20);
    }

    // #endregion

    // #region Public Members

    public UUID getReceiptId() {
        return _receiptId;
    }

    public Receipt getReceipt() {
        return getDao(Receipt.class).load(_receiptId);
    }

    public UUID getSaleItemId() {
        return _saleItemId;
    }

    public SaleItem getSaleItem() {
        // _saleItemId comes from a nullable column and may be null, so callers should be ready for
        // a receipt item without a sale item.
        return getDao(SaleItem.class).load(_saleItemId);
    }

    public String getSkuPackageUnitName() {
        return _skuPackageUnitName;
    }

    public String getCurrencySetting() {
        return _currencySetting;
    }

    public Integer getOrderItemPosition() {
        return _orderItemPosition;
    }

    public String getOrderNumber() {
        return _orderNumber;
    }

    // #endregion

    // #region FinancialDocumentItem

    @Override
    public void updateFromJson(JSONObject value_) throws JSONException, SQLException, SfaException {
        // The inherited columns are updated first, and then this class's six columns.
        super.updateFromJson(value_);

        // The nullable flag matches each column's canBeNull setting. ReceiptId passes false, while
        // SaleItemId and OrderItemPosition pass true.
        updateProperties(JsonUtility.GetUUID(value_, "ReceiptId", false),
                JsonUtility.GetUUID(value_, "SaleItemId", true), // true, SaleItemId is nullable
                JsonUtility.GetString(value_, "SkuPackageUnitName"),
                JsonUtility.GetString(value_, "CurrencySetting"),
                JsonUtility.GetInteger(value_, "OrderItemPosition", true), // true, OrderItemPosition is nullable
                JsonUtility.GetString(value_, "OrderNumber"));
    }

    // #endregion

    public void updateProperties(UUID receiptId_, UUID saleItemId_, String skuPackageUnitName_,
            String currencySetting_, Integer orderItemPosition_, String orderNumber_) {
        // Assigns all six fields at once without persisting them, unlike assignSaleItem, so the
        // caller decides when to save.
        _receiptId = receiptId_;
        _saleItemId = saleItemId_;
        _skuPackageUnitName = skuPackageUnitName_;
        _currencySetting = currencySetting_;
        _orderItemPosition = orderItemPosition_;
        _orderNumber = orderNumber_;
    }

    /**
     * Replaces only the sale item link and writes the row immediately through save(). A null
     * argument throws a NullPointerException at getId().
     */
    public void assignSaleItem(SaleItem saleItem_) {
        _saleItemId = saleItem_.getId();
        save();
    }

    // #endregion

    // #region Private Interface

    // #region Data Members

    @DatabaseField(canBeNull = false, columnName = Fields.RECEIPT_ID)
    private UUID _receiptId;

    /**
     * The only nullable UUID here, which lets a receipt item exist without a sale item.
     */
    @DatabaseField(canBeNull = true, columnName = Fields.SALE_ITEM_ID)
    private UUID _saleItemId;

    @DatabaseField(canBeNull = false, columnName = Fields.SKU_PACKAGE_UNIT_NAME)
    private String _skuPackageUnitName;

    @DatabaseField(canBeNull = false, columnName = Fields.CURRENCY_SETTING)
    private String _currencySetting;

    /**
     * Left null by both public constructors and only filled by updateProperties.
     */
    @DatabaseField(canBeNull = true, columnName = Fields.ORDER_ITEM_POSITION)
    private Integer _orderItemPosition;

    @DatabaseField(canBeNull = false, columnName = Fields.ORDER_NUMBER)
    private String _orderNumber;

    // #endregion

    // #region Constructors

    protected ReceiptItemBase() {
        // mandatory for ORMLite
    }

    /**
     * Builds an item from a sale item. The receipt and sale item ids are copied, the unit name is
     * taken from the sale item's package unit, and the currency always comes from the default
     * setting, not from the sale.
     */
    public ReceiptItemBase(Receipt receipt_, SaleItem saleItem_) {
        super(saleItem_, false);
        _receiptId = receipt_.getId();
        _saleItemId = saleItem_.getId();
        _skuPackageUnitName = saleItem_.getSkuPackageUnit().getName();
        _currencySetting = SettingCore.getDefaultCurrency();
        init();
    }

    /**
     * Builds an item from another receipt item. The sale item id and unit name are copied from the
     * reference, but the currency is again reset to the default setting rather than copied.
     */
    public ReceiptItemBase(Receipt receipt_, ReceiptItem reference_) {
        super(reference_, true);
        _receiptId = receipt_.getId();
        _saleItemId = reference_.getSaleItemId();
        _skuPackageUnitName = reference_.getSkuPackageUnitName();
        _currencySetting = SettingCore.getDefaultCurrency();
        init();
    }

    /**
     * Sets the order number to an empty string so the non-null ORDER_NUMBER column is satisfied
     * for newly built items.
     */
    private void init() {
        _orderNumber = "";
    }

    // #endregion

    @Override
    protected UUID getParentId() {
        // The receipt is this item's parent for the base class.
        return _receiptId;
    }

    // #endregion

    // #region Nested Classes

    public static class Json extends FinancialDocumentItemBase.Json {

        /**
         * A flat, immutable snapshot of the six receipt-specific values, filled from the getters
         * when constructed.
         */
        public final UUID receiptId;
        public final UUID saleItemId;
        public final String skuPackageUnitName;
        public final String currencySetting;
        public final Integer orderItemPosition;
        public final String orderNumber;

        public Json(ReceiptItemBase value_) {
            super(value_);
            receiptId = value_.getReceiptId();
            saleItemId = value_.getSaleItemId();
            skuPackageUnitName = value_.getSkuPackageUnitName();
            currencySetting = value_.getCurrencySetting();
            orderItemPosition = value_.getOrderItemPosition();
            orderNumber = value_.getOrderNumber();
        }
    }

    // #endregion
}

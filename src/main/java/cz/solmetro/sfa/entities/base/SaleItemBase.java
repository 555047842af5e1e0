/*
 * Stores one sale line as an ORMLite row, adding the owning sale id and a received-from-customer
 * flag to the shared financial-document item. New items are built from a SKU, an item type and a
 * promo action and placed at the end. updateFromJson refreshes the two columns through
 * updateProperties, and Json copies them out through the getters. The sale, and through it the
 * customer, is loaded from the DAO on demand rather than held.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.FinancialDocumentItem;
import cz.solmetro.sfa.entities.FinancialDocumentItemType;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuType;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SaleItemBase extends FinancialDocumentItem implements ISkuSelectableItem {

    // #region Static and Public Interface

    private static final long serialVersionUID = 1L;

    // #region Static Members

    public static class Fields extends FinancialDocumentItemBase.Fields {
        public static final String TABLE_NAME = "tblSaleItem";
        public static final String SALE_ID = "sale_id";
        public static final String IS_RECEIVED_FROM_CUSTOMER = "is_received_from_customer";
    }

    public static class Properties extends FinancialDocumentItemBase.Properties {
        public static final EntityObjectProperty<Sale> SALE = new EntityObjectProperty<Sale>(R.string.sale, null);
        public static final BooleanProperty IS_RECEIVED_FROM_CUSTOMER = new BooleanProperty(R.string._none_);
    }

    // #endregion

    // #region Public Members

    public UUID getSaleId() {
        return _saleId;
    }

    public Sale getSale() {
        return getDao(Sale.class).load(_saleId);
    }

    public boolean getIsReceivedFromCustomer() {
        return _isReceivedFromCustomer;
    }

    public boolean isEditAllowed() {
        Sale sale = getSale();
        Sku sku = getSku();
        // Editing needs all three: the sale allows edits, the SKU exists, and its type is not the
        // packing type. The null check must stay before getTypeUid to avoid a
        // NullPointerException.
        return sale.isEditAllowed() && sku != null && !sku.getTypeUid().equals(SkuType.PackingUid);
            
    }

    // #endregion

    // #region

    @Override
    public void updateFromJson(JSONObject value_) throws JSONException, SQLException, SfaException {
        super.updateFromJson(value_);

        // The inherited columns are updated first. SaleId is read as non-nullable to match its
        // column.
        updateProperties(JsonUtility.GetUUID(value_, "SaleId", false),
                JsonUtility.GetBoolean(value_, "IsReceivedFromCustomer", false));
    }

    // #endregion

    public void updateProperties(UUID saleId_, boolean isReceivedFromCustomer_) {
        // Assigns the fields without saving; persisting is left to the caller.
        _saleId = saleId_;
        _isReceivedFromCustomer = isReceivedFromCustomer_;
    }

    @Override
    public SfaDecimal getActualAmount() {
        // For sale items, the actual amount is the stored amount itself.
        return getAmount();
    }

    // #endregion

    // #region Private Interface

    // #region Data Members

    @DatabaseField(canBeNull = false, columnName = Fields.SALE_ID)
    private UUID _saleId;

    @DatabaseField(canBeNull = false, columnName = Fields.IS_RECEIVED_FROM_CUSTOMER)
    private boolean _isReceivedFromCustomer;

    // #endregion

    // #region Constructors

    protected SaleItemBase() {
        // mandatory for ORMLite
    }

    public SaleItemBase(Sale sale_, Sku fromSku_, FinancialDocumentItemType type_, PromoAction promoAction_) {
        super(fromSku_, type_, promoAction_);
        _saleId = sale_.getId();

        // _saleId is assigned before this call, so getParentId already returns the sale when the
        // item is positioned.
        setPositionToEnd(true);
    }

    // #endregion

    @Override
    protected UUID getParentId() {
        // The sale is this item's parent for the base class.
        return _saleId;
    }

    /**
     * Left out of flexjson output. Each call loads the sale and then its customer to get the
     * invoice rabat.
     */
    @JSON(include = false)
    @Override
    public SfaDecimal getCustomerInvoiceRabat() {
        return getSale().getCustomer().getInvoiceRabat();
    }

    // #endregion

    // #region Nested Classes

    public static class Json extends FinancialDocumentItemBase.Json {

        public final UUID saleId;
        public final boolean isReceivedFromCustomer;

        /**
         * Adds the sale id and received flag to the fields copied by the base Json snapshot.
         */
        public Json(SaleItemBase value_) {
            super(value_);
            saleId = value_.getSaleId();
            isReceivedFromCustomer = value_.getIsReceivedFromCustomer();
        }
    }

    // #endregion

}

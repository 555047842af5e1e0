/*
 * Maps one customer compensation discount row in tblCustomerCompensationDiscount through ORMLite
 * annotations and tracks local edits for upload. Each setter passes the old and new value to
 * requestUpload, while updateFromJson and updateProperties overwrite the fields directly with
 * server data. The related Customer, Sku, reason and activity are held as UUIDs and loaded through
 * getDao on each getter call. getJsonData wraps the current field values in a Json snapshot for
 * sending, and finishUpload then calls setNotChanged.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.properties.SfaDecimalProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerCompensationDiscountReason;
import cz.solmetro.sfa.entities.Sku;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Combines UploadableEntity change tracking with JSON import and export through IJsonProvider and
 * a display name built with a Context through IContextNameProvider.
 */
public abstract class CustomerCompensationDiscountBase extends UploadableEntity implements IJsonProvider, IContextNameProvider {

    private static final long serialVersionUID = 7995973251369731832L;

    /**
     * Column names used by the annotations below. Extending UploadableEntity.Fields keeps the
     * inherited column constants reachable under this class name, and TABLE_NAME names the table
     * itself.
     */
    public static class Fields extends UploadableEntity.Fields {
        public static final String TABLE_NAME = "tblCustomerCompensationDiscount";

        public static final String PCS_IN_DISCOUNT = "pcs_in_discount";
        public static final String RETAIL_PRICE = "retail_price";
        public static final String DISCOUNT_PERCENT = "discount_percent";
        public static final String TOTAL_DISCOUNT = "total_discount";
        public static final String NOTE = "note";
        public static final String CREATE_DATE = "create_date";
        public static final String STATE = "state";
        public static final String CUSTOMER_ID = "customer_id";
        public static final String SKU_ID = "sku_id";
        public static final String CUSTOMER_COMPENSATION_DISCOUNT_REASON_ID = "customer_compensation_discount_reason_id";
        public static final String CREATED_IN_ACTIVITY_ID = "created_in_activity_id";
        public static final String DISCOUNT_PER_UNIT = "discount_per_unit";
        public static final String OWNER_TYPE = "owner_type";
        public static final String OWNER_ID = "owner_id";
    }

    /**
     * Property descriptors, each built from a string resource id, that setters pass to
     * requestUpload to identify which value changed.
     */
    public static class Properties {
        public static final IntegerProperty PCS_IN_DISCOUNT = new IntegerProperty(R.string.pcs_in_discount);
        public static final SfaDecimalProperty RETAIL_PRICE = new SfaDecimalProperty(R.string.retail_price);
        public static final SfaDecimalProperty DISCOUNT_PERCENT = new SfaDecimalProperty(R.string.discount_percent);
        public static final SfaDecimalProperty DISCOUNT_PER_PCS = new SfaDecimalProperty(R.string.discount_per_pcs);
        public static final SfaDecimalProperty TOTAL_DISCOUNT = new SfaDecimalProperty(R.string.total_discount);
        public static final StringProperty NOTE = new StringProperty(R.string.note, 1024);
        public static final DateProperty CREATE_DATE_TIME = new DateProperty(R.string.created_date);
        public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<>(R.string.state, new DefaultContextNameFormatter());
        public static final EntityObjectProperty<Customer> CUSTOMER = new EntityObjectProperty<>(R.string.customer, new DefaultNameFormatter());
        public static final EntityObjectProperty<Sku> SKU = new EntityObjectProperty<>(R.string.sku, new DefaultNameFormatter());
        public static final EntityObjectProperty<CustomerCompensationDiscountReason> CUSTOMER_COMPENSATION_DISCOUNT_REASON = new EntityObjectProperty<>(R.string.customer_compensation_discount_reason, new DefaultNameFormatter());
        public static final SfaDecimalProperty DISCOUNT_PER_UNIT = new SfaDecimalProperty(R.string.discount_per_unit);
    }

    /**
     * Every column except created_in_activity_id and owner_id is declared canBeNull = false, so
     * these values must be set before the row is saved.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.PCS_IN_DISCOUNT)
    private int _pcsInDiscount;

    /**
     * SfaDecimal amounts are stored through the SfaDecimalType persister rather than a built-in
     * ORMLite type.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.RETAIL_PRICE, persisterClass = SfaDecimalType.class)
    private SfaDecimal _retailPrice;

    @DatabaseField(canBeNull = false, columnName = Fields.DISCOUNT_PERCENT, persisterClass = SfaDecimalType.class)
    private SfaDecimal _discountPercent;

    @DatabaseField(canBeNull = false, columnName = Fields.TOTAL_DISCOUNT, persisterClass = SfaDecimalType.class)
    private SfaDecimal _totalDiscount;

    @DatabaseField(canBeNull = false, columnName = Fields.NOTE)
    private String _note;

    @DatabaseField(canBeNull = false, columnName = Fields.CREATE_DATE)
    private Date _createDate;

    /**
     * Enum persisted by SfaEnumType. clean() sets it to Inactive.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    /**
     * Relations are kept as plain UUID columns, not ORMLite foreign objects. The matching getters
     * resolve them through getDao on demand.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_ID)
    private UUID _customerId;

    @DatabaseField(canBeNull = false, columnName = Fields.SKU_ID)
    private UUID _skuId;

    @DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_COMPENSATION_DISCOUNT_REASON_ID)
    private UUID _customerCompensationDiscountReasonId;

    /**
     * Nullable, and indexed for queries that filter by activity.
     */
    @DatabaseField(canBeNull = true, columnName = Fields.CREATED_IN_ACTIVITY_ID, index = true)
    private UUID _createdInActivityId;

    @DatabaseField(canBeNull = false, columnName = Fields.DISCOUNT_PER_UNIT, persisterClass = SfaDecimalType.class)
    private SfaDecimal _discountPerUnit;

    /**
     * Owner type is required, while owner id may be null. Both are changed only through their own
     * setters or from JSON.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.OWNER_TYPE)
    private String _ownerType;

    @DatabaseField(canBeNull = true, columnName = Fields.OWNER_ID, index = true)
    private UUID _ownerId;


    public int getPcsInDiscount() {
        return _pcsInDiscount;
    }

    public void setPcsInDiscount(int pcsInDiscount) {
        // Java evaluates arguments left to right, so the old field value is read before the
        // assignment expression stores the new one and passes it on. requestUpload therefore
        // receives the property, the old value and the new value. The other setters follow the
        // same pattern.
        requestUpload(Properties.PCS_IN_DISCOUNT, this._pcsInDiscount, this._pcsInDiscount = pcsInDiscount);
    }

    public SfaDecimal getRetailPrice() {
        return _retailPrice;
    }

    public void setRetailPrice(SfaDecimal retailPrice) {
        requestUpload(Properties.RETAIL_PRICE, this._retailPrice, this._retailPrice = retailPrice);
    }

    public SfaDecimal getDiscountPercent() {
        return _discountPercent;
    }

    public void setDiscountPercent(SfaDecimal discountPercent) {
        requestUpload(Properties.DISCOUNT_PERCENT, this._discountPercent, this._discountPercent = discountPercent);
    }

    public SfaDecimal getTotalDiscount() {
        return _totalDiscount;
    }

    public void setTotalDiscount(SfaDecimal totalDiscount) {
        requestUpload(Properties.TOTAL_DISCOUNT, this._totalDiscount, this._totalDiscount = totalDiscount);
    }

    public String getNote() {
        return _note;
    }

    public void setNote(String note) {
        requestUpload(Properties.NOTE, this._note, this._note = note);
    }

    public Date getCreateDateTime() {
        return _createDate;
    }

    public void setCreateDateTime(Date createDate) {
        // Uses the requestUpload overload without a Properties descriptor, as
        // setCreatedInActivity, setOwnerType and setOwnerId also do.
        requestUpload(this._createDate, this._createDate = createDate);
    }

    public EntityState getState() {
        return _state;
    }

    public void setState(EntityState state) {
        requestUpload(Properties.STATE, this._state, this._state = state);
    }

    public UUID getCustomerId() {
        return _customerId;
    }

    public Customer getCustomer() {
        // Queries the DAO on every call. Nothing is cached in this object, so repeated calls
        // reload the Customer.
        return getDao(Customer.class).load(_customerId);
    }

    public void setCustomer(Customer customer) {
        // Only the id returned by getNullableId is kept and tracked. The Customer object itself is
        // not stored.
        requestUpload(Properties.CUSTOMER, this._customerId, this._customerId = getNullableId(customer));
    }

    public UUID getSkuId() {
        return _skuId;
    }

    public Sku getSku() {
        return getDao(Sku.class).load(_skuId);
    }

    public void setSku(Sku sku) {
        requestUpload(Properties.SKU, this._skuId, this._skuId = getNullableId(sku));
    }

    public UUID getCustomerCompensationDiscountReasonId() {
        return _customerCompensationDiscountReasonId;
    }

    public CustomerCompensationDiscountReason getCustomerCompensationDiscountReason() {
        return getDao(CustomerCompensationDiscountReason.class).load(_customerCompensationDiscountReasonId);
    }

    public void setCustomerCompensationDiscountReason(CustomerCompensationDiscountReason customerCompensationDiscountReason) {
        requestUpload(Properties.CUSTOMER_COMPENSATION_DISCOUNT_REASON, this._customerCompensationDiscountReasonId, this._customerCompensationDiscountReasonId = getNullableId(customerCompensationDiscountReason));
    }

    public UUID getCreatedInActivityId() {
        return _createdInActivityId;
    }

    public ActivitySfa getCreatedInActivity() {
        return getDao(ActivitySfa.class).load(_createdInActivityId);
    }

    public void setCreatedInActivity(ActivitySfa createdInActivity) {
        requestUpload(this._createdInActivityId, this._createdInActivityId = getNullableId(createdInActivity));
    }

    public SfaDecimal getDiscountPerUnit() {
        return _discountPerUnit;
    }

    public void setDiscountPerUnit(SfaDecimal discountPerUnit) {
        requestUpload(Properties.DISCOUNT_PER_UNIT, this._discountPerUnit, this._discountPerUnit = discountPerUnit);
    }

    public String getOwnerType() {
        return _ownerType;
    }

    public void setOwnerType(String ownerType) {
        requestUpload(this._ownerType, this._ownerType = ownerType);
    }

    public UUID getOwnerId() {
        return _ownerId;
    }

    public void setOwnerId(UUID ownerId) {
        requestUpload(this._ownerId, this._ownerId = ownerId);
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // The id is applied first through setId, separately from the column values.
        setId(JsonUtility.GetUUID(json, "Id", false));

        int pcsInDiscount = JsonUtility.GetInteger(json, "PcsInDiscount", false);
        SfaDecimal retailPrice = JsonUtility.GetSfaDecimal(json, "RetailPrice", false);
        SfaDecimal discountPercent = JsonUtility.GetSfaDecimal(json, "DiscountPercent", false);
        SfaDecimal totalDiscount = JsonUtility.GetSfaDecimal(json, "TotalDiscount", false);
        // Note and OwnerType are read with the two-argument GetString, without the flag passed for
        // the other keys.
        String note = JsonUtility.GetString(json, "Note");
        Date createDateTime = JsonUtility.GetDate(json, "CreateDate", false);
        EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
        UUID customerId = JsonUtility.GetUUID(json, "CustomerId", false);
        UUID skuId = JsonUtility.GetUUID(json, "SkuId", false);
        UUID customerCompensationDiscountReasonId = JsonUtility.GetUUID(json, "CustomerCompensationDiscountReasonId", false);
        UUID createdInActivityId = JsonUtility.GetUUID(json, "CreatedInActivityId", true);
        SfaDecimal discountPerUnit = JsonUtility.GetSfaDecimal(json, "DiscountPerUnit", false);
        String ownerType = JsonUtility.GetString(json, "OwnerType");
        UUID ownerId = JsonUtility.GetUUID(json, "OwnerId", true);

        updateProperties(pcsInDiscount, retailPrice, discountPercent, totalDiscount, note, createDateTime, state, customerId, skuId, customerCompensationDiscountReasonId, createdInActivityId, discountPerUnit, ownerType, ownerId);
    }

    /**
     * Plain assignment of all fourteen columns, nulls included, with no change tracking. Callers
     * must pass every value, because nothing from the previous state is kept.
     */
    public void updateProperties(int pcsInDiscount, SfaDecimal retailPrice, SfaDecimal discountPercent, SfaDecimal totalDiscount,
                                 String note, Date createDateTime, EntityState state, UUID customerId,
                                 UUID skuId, UUID customerCompensationDiscountReasonId, UUID createdInActivityId,
                                 SfaDecimal discountPerUnit, String ownerType, UUID ownerId) {
        _pcsInDiscount = pcsInDiscount;
        _retailPrice = retailPrice;
        _discountPercent = discountPercent;
        _totalDiscount = totalDiscount;
        _note = note;
        _createDate = createDateTime;
        _state = state;
        _customerId = customerId;
        _skuId = skuId;
        _customerCompensationDiscountReasonId = customerCompensationDiscountReasonId;
        _createdInActivityId = createdInActivityId;
        _discountPerUnit = discountPerUnit;
        _ownerType = ownerType;
        _ownerId = ownerId;
    }

    @Override
    public void finishUpload() {
        setNotChanged();
    }

    @Override
    public Object getJsonData() {
        return new CustomerCompensationDiscountBase.Json(this);
    }

    /**
     * Upload shape made of public final fields that mirror the columns. The base part is filled by
     * the SfaEntity.Json constructor through super(entity).
     */
    public static class Json extends SfaEntity.Json {

        public final int pcsInDiscount;
        public final SfaDecimal retailPrice;
        public final SfaDecimal discountPercent;
        public final SfaDecimal totalDiscount;
        public final String note;
        public final Date createDate;
        public final EntityState state;
        public final UUID customerId;
        public final UUID skuId;
        public final UUID customerCompensationDiscountReasonId;
        public final UUID createdInActivityId;
        public final SfaDecimal discountPerUnit;
        public final String ownerType;
        public final UUID ownerId;

        public Json(CustomerCompensationDiscountBase entity) {
            super(entity);
            // Values are copied by reference at construction. Later setter calls on the entity do
            // not replace an existing Json object's fields, but the SfaDecimal and Date instances
            // are shared with the entity.
            this.pcsInDiscount = entity._pcsInDiscount;
            this.retailPrice = entity._retailPrice;
            this.discountPercent = entity._discountPercent;
            this.totalDiscount = entity._totalDiscount;
            this.note = entity._note;
            this.createDate = entity._createDate;
            this.state = entity._state;
            this.customerId = entity._customerId;
            this.skuId = entity._skuId;
            this.customerCompensationDiscountReasonId = entity._customerCompensationDiscountReasonId;
            this.createdInActivityId = entity._createdInActivityId;
            this.discountPerUnit = entity._discountPerUnit;
            // The owner values come through the getters and the rest straight from the private
            // fields. In this class both getters just return the stored field.
            this.ownerType = entity.getOwnerType();
            this.ownerId = entity.getOwnerId();
        }
    }

    @Override
    public String getName(Context context) {
        return this.getCustomerCompensationDiscountReason().getName() + " - " + this.getSku().getName();
    }

    /**
     * Turns the discount into an inactive, zero-amount entry with an empty note, which still meets
     * the non-null columns. The id, relations, create date and owner are kept. Fields are assigned
     * directly, so requestUpload is not called for these changes.
     */
    public void clean() {
        this._state = EntityState.Inactive;
        this._discountPerUnit = SfaDecimal.ZERO;
        this._discountPercent = SfaDecimal.ZERO;
        this._pcsInDiscount = 0;
        this._totalDiscount = SfaDecimal.ZERO;
        this._retailPrice = SfaDecimal.ZERO;
        this._note = "";
    }
}

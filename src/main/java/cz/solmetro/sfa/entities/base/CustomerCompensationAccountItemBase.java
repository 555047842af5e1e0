/*
 * Persists one entry of a customer compensation account: its type, a decimal value, a creation
 * time and a state. It also holds links by UUID to the owning account and, optionally, to a stock
 * movement, a discount and an area. Each setter records the old and new value through
 * requestUpload, while updateFromJson fills every field at once through updateProperties without
 * that call. Linked entities are not kept in memory; their getters load them through the DAO from
 * the stored ids. getJsonData copies the fields into a Json snapshot for serialization.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.SfaDecimalProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerCompensationAccount;
import cz.solmetro.sfa.entities.CustomerCompensationDiscount;
import cz.solmetro.sfa.entities.CustomerCompensationType;
import cz.solmetro.sfa.entities.SkuMovement;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerCompensationAccountItemBase extends UploadableEntity implements IJsonProvider {


    /**
     * Enum columns use SfaEnumType as persister and the decimal value uses SfaDecimalType, so
     * those values go through these persisters rather than ORMLite's default mapping.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.TYPE, persisterClass = SfaEnumType.class)
    private CustomerCompensationType _type;

    /**
     * The account's getActualBalance adds this value for each Active item, so it must be present
     * for the sum; the column already forbids null.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.VALUE, persisterClass = SfaDecimalType.class)
    private SfaDecimal _value;

    @DatabaseField(canBeNull = false, columnName = Fields.CREATE_DATE_TIME)
    private Date _createDateTime;

    /**
     * Required link to the owning account; the account's balance query selects items by this id
     * together with state Active.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_COMPENSATION_ACCOUNT_ID)
    private UUID _customerCompensationAccountId;

    /**
     * This and the discount and area ids are nullable, so an item may lack any of them; the
     * matching getters then pass a null id to the DAO load.
     */
    @DatabaseField(canBeNull = true, columnName = Fields.SKU_MOVEMENT_ID)
    private UUID _skuMovementId;

    @DatabaseField(canBeNull = true, columnName = Fields.CUSTOMER_COMPENSATION_DISCOUNT_ID)
    private UUID _customerCompensationDiscountId;

    @DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    @DatabaseField(canBeNull = true, columnName = Fields.AREA_ID)
    private UUID _areaId;

    /**
     * Table name and column names for the annotations above; the inherited UploadableEntity column
     * constants stay reachable through this class.
     */
    public static class Fields extends UploadableEntity.Fields {
        public static final String TABLE_NAME = "tblCustomerCompensationAccountItem";

        public static final String TYPE = "type";
        public static final String VALUE = "value";
        public static final String CREATE_DATE_TIME = "create_date_time";
        public static final String CUSTOMER_COMPENSATION_ACCOUNT_ID = "customer_compensation_account_id";
        public static final String SKU_MOVEMENT_ID = "sku_movement_id";
        public static final String CUSTOMER_COMPENSATION_DISCOUNT_ID = "customer_compensation_discount_id";
        public static final String STATE = "state";
        public static final String AREA_ID = "area_id";
    }

    /**
     * Descriptors that requestUpload uses to name the changed property; each pairs a string
     * resource label with a formatter, and only the area uses DefaultNameFormatter instead of the
     * context-based one.
     */
    public static class Properties {
        public static final EntityObjectProperty<CustomerCompensationType> TYPE = new EntityObjectProperty<CustomerCompensationType>(
                R.string.type, new DefaultContextNameFormatter<CustomerCompensationType>());
        public static final SfaDecimalProperty VALUE = new SfaDecimalProperty(
                R.string.value);
        public static final DateProperty CREATE_DATE_TIME = new DateProperty(
                R.string.created_date);
        public static final EntityObjectProperty<CustomerCompensationAccount> CUSTOMER_COMPENSATION_ACCOUNT = new EntityObjectProperty<CustomerCompensationAccount>(
                R.string.customer_compensation_account, new DefaultContextNameFormatter<CustomerCompensationAccount>());
        public static final EntityObjectProperty<SkuMovement> SKU_MOVEMENT = new EntityObjectProperty<SkuMovement>(
                R.string.sku_movement, new DefaultContextNameFormatter<SkuMovement>());
        public static final EntityObjectProperty<CustomerCompensationDiscount> CUSTOMER_COMPENSATION_DISCOUNT = new EntityObjectProperty<CustomerCompensationDiscount>(
                R.string.customer_compensation_discount, new DefaultContextNameFormatter<CustomerCompensationDiscount>());
        public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(
                R.string.state, new DefaultContextNameFormatter<EntityState>());
        public static final EntityObjectProperty<OrgUnit> AREA = new EntityObjectProperty<OrgUnit>(
                R.string.area, new DefaultNameFormatter<OrgUnit>());
    }

    public CustomerCompensationType getType() {
        return _type;
    }

    /**
     * The type, value, date and state setters pass the argument itself to requestUpload, which is
     * the same object just stored in the field.
     */
    public void setType(CustomerCompensationType type) {
        CustomerCompensationType  oldType = _type;
        _type = type;

        this.requestUpload(Properties.TYPE, oldType, type);
    }

    public SfaDecimal getValue() {
        return _value;
    }

    public void setValue(SfaDecimal value) {
        SfaDecimal oldValue = _value;
        _value = value;

        this.requestUpload(Properties.VALUE, oldValue, value);
    }

    public Date getCreateDateTime() {
        return _createDateTime;
    }

    public void setCreateDateTime(Date createDateTime) {
        Date oldCreateDateTime = _createDateTime;
        _createDateTime = createDateTime;

        this.requestUpload(Properties.CREATE_DATE_TIME, oldCreateDateTime, createDateTime);
    }

    public UUID getCustomerCompensationAccountId() {
        return _customerCompensationAccountId;
    }

    public CustomerCompensationAccount getCustomerCompensationAccount() {
        return getDao(CustomerCompensationAccount.class).load(_customerCompensationAccountId);
    }

    /**
     * The account is reduced to its id through getNullableId; the old id is saved before
     * overwriting so requestUpload sees both sides of the change.
     */
    public void setCustomerCompensationAccount(CustomerCompensationAccount customerCompensationAccount) {
        UUID oldCustomerCompensationAccountId = _customerCompensationAccountId;
        _customerCompensationAccountId = getNullableId(customerCompensationAccount);

        this.requestUpload(Properties.CUSTOMER_COMPENSATION_ACCOUNT, oldCustomerCompensationAccountId, _customerCompensationAccountId);
    }

    public UUID getSkuMovementId() {
        return _skuMovementId;
    }

    public SkuMovement getSkuMovement() {
        return getDao(SkuMovement.class).load(_skuMovementId);
    }

    /**
     * Same pattern as the account link, but here a null id is a valid stored state because the
     * column is nullable.
     */
    public void setSkuMovement(SkuMovement skuMovement) {
        UUID oldSkuMovementId = _skuMovementId;
        _skuMovementId = getNullableId(skuMovement);

        this.requestUpload(Properties.SKU_MOVEMENT, oldSkuMovementId, _skuMovementId);
    }

    public UUID getCustomerCompensationDiscountId() {
        return _customerCompensationDiscountId;
    }

    public CustomerCompensationDiscount getCustomerCompensationDiscount() {
        return getDao(CustomerCompensationDiscount.class).load(_customerCompensationDiscountId);
    }

    public void setCustomerCompensationDiscount(CustomerCompensationDiscount customerCompensationDiscount) {
        UUID oldCustomerCompensationDiscountId = _customerCompensationDiscountId;
        _customerCompensationDiscountId = getNullableId(customerCompensationDiscount);

        this.requestUpload(Properties.CUSTOMER_COMPENSATION_DISCOUNT, oldCustomerCompensationDiscountId, _customerCompensationDiscountId);
    }

    public EntityState getState() {
        return _state;
    }

    public void setState(EntityState state) {
        EntityState oldState = _state;
        _state = state;

        this.requestUpload(Properties.STATE, oldState, state);
    }

    public UUID getAreaId() {
        return _areaId;
    }

    public OrgUnit getArea() {
        return getDao(OrgUnit.class).load(_areaId);
    }

    public void setArea(OrgUnit area) {
        UUID oldAreaId = _areaId;
        _areaId = getNullableId(area);

        this.requestUpload(Properties.AREA, oldAreaId, _areaId);
    }

    @Override
    public void updateFromJson(JSONObject obj) throws JSONException, SQLException, SfaException {
        // Id is set before the eight other fields, which follow in one updateProperties call.
        setId(
                JsonUtility.GetUUID(obj, "Id", false)
        );

        // The third argument is true exactly for SkuMovementId, CustomerCompensationDiscountId and
        // AreaId, the keys whose columns are declared canBeNull = true; every other key uses
        // false.
        updateProperties(
                JsonUtility.GetEnum(obj, "Type", false, CustomerCompensationType.class),
                JsonUtility.GetSfaDecimal(obj, "Value", false),
                JsonUtility.GetDate(obj, "CreateDateTime", false),
                JsonUtility.GetUUID(obj, "CustomerCompensationAccountId", false),
                JsonUtility.GetUUID(obj, "SkuMovementId", true),
                JsonUtility.GetUUID(obj, "CustomerCompensationDiscountId", true),
                JsonUtility.GetEnum(obj, "State", false, EntityState.class),
                JsonUtility.GetUUID(obj, "AreaId", true));
    }

    /**
     * Overwrites all eight fields directly and skips requestUpload. Four parameters share the type
     * UUID, so swapping two of them in a call still compiles but stores ids in the wrong columns;
     * keep the order in line with updateFromJson.
     */
    public void updateProperties(
            CustomerCompensationType type,
            SfaDecimal value,
            Date createDateTime,
            UUID customerCompensationAccountId,
            UUID skuMovementId,
            UUID customerCompensationDiscountId,
            EntityState state,
            UUID areaId) {

        _type = type;
        _value = value;
        _createDateTime = createDateTime;
        _customerCompensationAccountId = customerCompensationAccountId;
        _skuMovementId = skuMovementId;
        _customerCompensationDiscountId = customerCompensationDiscountId;
        _state = state;
        _areaId = areaId;
    }

    @Override
    public void finishUpload() {
        // Delegates entirely to setNotChanged; no field of the item needs its own handling after
        // upload.
        setNotChanged();
    }

    @Override
    public Object getJsonData() {
        // Builds a fresh snapshot on each call, so it reflects the field values at that moment.
        return new Json(this);
    }


    /**
     * Flexjson serializes these public fields under their camelCase names, while updateFromJson
     * reads capitalized keys such as CustomerCompensationAccountId.
     */
    public static class Json extends SfaEntity.Json {
        public final CustomerCompensationType type;
        public final SfaDecimal value;
        public final Date createDateTime;
        public final UUID customerCompensationAccountId;
        public final UUID skuMovementId;
        public final UUID customerCompensationDiscountId;
        public final EntityState state;
        public final UUID areaId;

        /**
         * The base constructor copies the shared entity data first; then each field is copied by
         * reference from the entity, including the nullable ids.
         */
        public Json(CustomerCompensationAccountItemBase entity) {
            super(entity);
            type = entity._type;
            value = entity._value;
            createDateTime = entity._createDateTime;
            customerCompensationAccountId = entity._customerCompensationAccountId;
            skuMovementId = entity._skuMovementId;
            customerCompensationDiscountId = entity._customerCompensationDiscountId;
            state = entity._state;
            areaId = entity._areaId;
        }
    }

    /**
     * Used by Java serialization; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 3296357554511367262L;
}

/*
 * Persists one issue recorded against a customer's point of sale for a SKU, as an ORMLite row in
 * tblPosIssue that is also exchanged as JSON. Related entities are held only as UUID columns and
 * loaded on demand through getDao, so each getCustomer, getSku or getReason call is a separate
 * lookup. Setters pass the old and new values to requestUpload before storing. updateFromJson and
 * updateProperties overwrite the same fields directly, without that step. modifyValue and
 * getProgressText let the owning collection fold issues into a running amount and a coloured
 * summary, and canUpload ties uploading to the linked activity.
 */
package cz.solmetro.sfa.entities.base;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerPos;
import cz.solmetro.sfa.entities.IPosEntity;
import cz.solmetro.sfa.entities.PosIssueReason;
import cz.solmetro.sfa.entities.PosIssueType;
import cz.solmetro.sfa.entities.Sku;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PosIssueBase extends UploadableEntity implements IPosEntity {

    private static final long serialVersionUID = -6906609487791087593L;

    public static final String FIELD_NAME_CUSTOMER_UID = "customer_uid";

    public static final String FIELD_NAME_SKU_UID = "sku_uid";

    public static final String FIELD_NAME_CUSTOMER_POS_UID = "customer_pos_uid";

    public static final String FIELD_NAME_AMOUNT = "amount";

    public static final String FIELD_NAME_PRICE_PCS = "price_pcs";

    public static final String FIELD_NAME_REASON_UID = "reason_uid";
    public static final String FIELD_NAME_TYPE = "type";

    public static final String FIELD_NAME_PERFORMED_DATE = "performed_date";

    public static final String FIELD_NAME_STATE = "state";

    public static final String FIELD_NAME_COMMENT = "comment";
    public static final String FIELD_NAME_SERIAL_NUMBER = "serial_number";

    public static final String FIELD_NAME_IS_PARTICULAR_ITEM = "is_particular_item";

    public static final String FIELD_NAME_PERFORMED_BY_ID = "performed_by_id";

    public static final String FIELD_NAME_ACTIVITY_ID = "activity_id";

    public static final String TABLE_NAME = "tblPosIssue";

    /**
     * The customer, SKU, reason and performer columns are required, while the POS link, price and
     * activity may be null; the same split appears in the nullable flags passed to JsonUtility in
     * updateFromJson.
     */
    @DatabaseField(columnName = FIELD_NAME_CUSTOMER_UID, canBeNull = false, index = true)
    private UUID _customerUid;

    @DatabaseField(columnName = FIELD_NAME_SKU_UID, canBeNull = false)
    private UUID _skuUid;

    @DatabaseField(columnName = FIELD_NAME_CUSTOMER_POS_UID, canBeNull = true, index = true)
    private UUID _customerPosUid;

    @DatabaseField(columnName = FIELD_NAME_AMOUNT, canBeNull = false)
    private int _amount;

    @DatabaseField(columnName = FIELD_NAME_PRICE_PCS, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _pricePcs;

    @DatabaseField(columnName = FIELD_NAME_TYPE, canBeNull = false, persisterClass = SfaEnumType.class)
    private PosIssueType _type;

    @DatabaseField(columnName = FIELD_NAME_REASON_UID, canBeNull = false)
    private UUID _reasonUid;

    @DatabaseField(columnName = FIELD_NAME_PERFORMED_DATE, canBeNull = false)
    private Date _performedDate;

    @DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;

    @DatabaseField(columnName = FIELD_NAME_COMMENT, canBeNull = false)
    private String _comment;

    @DatabaseField(columnName = FIELD_NAME_SERIAL_NUMBER, canBeNull = false)
    private String _serialNumber;

    @DatabaseField(columnName = FIELD_NAME_IS_PARTICULAR_ITEM, canBeNull = false)
    private boolean _isParticularItem;

    @DatabaseField(columnName = FIELD_NAME_PERFORMED_BY_ID, canBeNull = false)
    private UUID _performedById;

    @DatabaseField(columnName = FIELD_NAME_ACTIVITY_ID, canBeNull = true, index = true)
    private UUID _activityId;

    public PosIssueBase() {
        super();
    }

    /**
     * Fills only the customer, SKU, activity, Active state and current user as performer; type,
     * reason, performed date, comment and serial number stay null although their columns are
     * declared not-null, so a caller sets them before the entity is stored.
     */
    public PosIssueBase(Sku sku, Customer customer, ActivitySfa activity) {
        super();
        _skuUid = sku.getId();
        _customerUid = customer.getId();
        _state = EntityState.Active;
        _activityId = activity.getId();
        // Goes through the setter, so the performer is reported to requestUpload like any later
        // edit.
        setPerformedBy(User.getCurrent());
    }

    @Override
    @JSON(include = true)
    public boolean getIsParticularItem() {
        return _isParticularItem;
    }

    /**
     * Each setter passes the current value and the new one to requestUpload before assigning, so
     * requestUpload receives the value as it was, not the one being written.
     */
    public void setParticularItem(boolean value) {
        requestUpload(_isParticularItem, value);
        _isParticularItem = value;
    }

    @JSON(include = true)
    public UUID getCustomerUid() {
        return _customerUid;
    }

    /**
     * Excluded from JSON, so the relation is exported only through getCustomerUid; each call loads
     * the customer again from its DAO.
     */
    @JSON(include = false)
    public Customer getCustomer() {
        return getDao(Customer.class).load(_customerUid);
    }

    @JSON(include = true)
    public UUID getSkuUid() {
        return _skuUid;
    }

    @Override
    @JSON(include = false)
    public Sku getSku() {
        return getDao(Sku.class).load(_skuUid);
    }

    @JSON(include = true)
    public UUID getCustomerPosUid() {
        return _customerPosUid;
    }

    @JSON(include = false)
    public CustomerPos getCustomerPos() {
        return getDao(CustomerPos.class).load(_customerPosUid);
    }

    /**
     * value must be non-null because getId is read from it; unlike setActivity, this setter has no
     * path that clears the POS link.
     */
    public void setCustomerPos(CustomerPos value) {
        requestUpload(_customerPosUid, value.getId());
        _customerPosUid = value.getId();
    }

    @JSON(include = true)
    public int getAmount() {
        return _amount;
    }

    public void setAmount(int value) {
        requestUpload(_amount, value);
        _amount = value;
    }

    @JSON(include = true)
    public SfaDecimal getPricePcs() {
        return _pricePcs;
    }

    public void setPricePcs(SfaDecimal value) {
        requestUpload(_pricePcs, value);
        _pricePcs = value;
    }

    @JSON(include = true)
    public UUID getReasonUid() {
        return _reasonUid;
    }

    @JSON(include = false)
    public PosIssueReason getReason() {
        return getDao(PosIssueReason.class).load(_reasonUid);
    }

    public void setReason(PosIssueReason value) {
        requestUpload(_reasonUid, value.getId());
        _reasonUid = value.getId();
    }

    @JSON(include = true)
    public PosIssueType getType() {
        return _type;
    }

    public void setType(PosIssueType value) {
        requestUpload(_type, value);
        _type = value;
    }

    @JSON(include = true)
    public Date getPerformedDate() {
        return _performedDate;
    }

    public void setPerformedDate(Date value) {
        requestUpload(_performedDate, value);
        _performedDate = value;
    }

    /**
     * There is no setter: state is set to Active by the constructor and is otherwise replaced only
     * through updateProperties.
     */
    @JSON(include = true)
    public EntityState getState() {
        return _state;
    }

    @JSON(include = true)
    public String getComment() {
        return _comment;
    }

    public void setComment(String value) {
        requestUpload(_comment, value);
        _comment = value;
    }

    @Override
    @JSON(include = true)
    public String getSerialNumber() {
        return _serialNumber;
    }

    public void setSerialNumber(String value) {
        requestUpload(_serialNumber, value);
        _serialNumber = value;
    }

    /**
     * Builds this issue's token for the collection summary: the type symbol, a space and the
     * amount, coloured over its whole length with the type's colour. For a type whose symbol is
     * "-" and an amount of 3, the text is "- 3".
     */
    @JSON(include = false)
    public CharSequence getProgressText() {
        String txt = _type.getSymbol() + " " + _amount;
        Spannable wordtoSpan = new SpannableString(txt);
        ForegroundColorSpan fcs = new ForegroundColorSpan(_type.getColor());
        wordtoSpan.setSpan(fcs, 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return wordtoSpan;
    }

    @JSON(include = true)
    public UUID getPerformedById() {
        return _performedById;
    }

    /**
     * performedBy must be non-null, since its id is read before any field changes.
     */
    public void setPerformedBy(User performedBy) {
        requestUpload(_performedById, performedBy.getId());
        _performedById = performedBy.getId();
    }

    @JSON(include = false)
    public User getPerformedBy() {
        return getDao(User.class).load(_performedById);
    }

    @JSON(include = true)
    public UUID getActivityId() {
        return _activityId;
    }

    @JSON(include = false)
    public ActivitySfa getActivity() {
        return getDao(ActivitySfa.class).load(_activityId);
    }

    /**
     * getNullableId lets a null activity clear the link, as setActivityId also allows by taking
     * the UUID directly.
     */
    public void setActivity(ActivitySfa value) {
        UUID newValue = getNullableId(value);
        requestUpload(_activityId, newValue);
        _activityId = newValue;
    }

    /**
     * The old id is saved before assigning, so requestUpload still gets the old and new values in
     * that order even though the field is written first.
     */
    public void setActivityId(UUID value) {
        UUID old = _activityId;
        _activityId = value;
        requestUpload(old, value);
    }

    /**
     * getString, getInt and getBoolean throw JSONException on a missing key, so all these keys
     * must be present. CustomerPosId is the one raw key checked for JSON null, which gives a null
     * POS link. The id is set first, then every other field is replaced at once through
     * updateProperties, so incoming data bypasses requestUpload.
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        this.setId(UUID.fromString(json.getString("Id")));

        this.updateProperties(
                json.getBoolean("IsParticularItem"),
                UUID.fromString(json.getString("CustomerId")),
                UUID.fromString(json.getString("SkuId")),
                json.isNull("CustomerPosId") ? null : UUID.fromString(json
                        .getString("CustomerPosId")),
                json.getInt("Amount"),
                JsonUtility.GetSfaDecimal(json, "PricePcs", true),
                JsonUtility.GetEnum(json, "Type", false, PosIssueType.class),
                UUID.fromString(json.getString("ReasonId")),
                DateUtils.getDateFromAspJson(json.getString("PerformedDate")),
                JsonUtility.GetEnum(json, "State", false, EntityState.class),
                json.getString("Comment"),
                json.getString("SerialNumber"),
                JsonUtility.GetUUID(json, "PerformedById", false),
                JsonUtility.GetUUID(json, "ActivityId", true)
        );
    }

    /**
     * Assigns all fields without requestUpload and without null checks, which suits loading a
     * server copy; values for not-null columns must be non-null for the row to be stored.
     */
    public void updateProperties(boolean isParticularItem, UUID customerUid, UUID skuUid, UUID customerPosUid, int amount,
                                 SfaDecimal pricePcs, PosIssueType type, UUID reasonUid, Date performedDate, EntityState state,
                                 String comment, String serialNumber, UUID performedById, UUID activityId) {
        _isParticularItem = isParticularItem;
        _customerUid = customerUid;
        _skuUid = skuUid;
        _customerPosUid = customerPosUid;
        _amount = amount;
        _pricePcs = pricePcs;
        _type = type;
        _reasonUid = reasonUid;
        _performedDate = performedDate;
        _state = state;
        _comment = comment;
        _serialNumber = serialNumber;
        _performedById = performedById;
        _activityId = activityId;
    }

    /**
     * Once upload finishes, setNotChanged marks the entity as unchanged.
     */
    @Override
    public void finishUpload() {
        this.setNotChanged();
    }

    /**
     * Delegates to the type, which combines the incoming running value with this issue's amount;
     * the collection calls this once per issue, feeding each result into the next.
     */
    @JSON(include = false)
    public int modifyValue(int value) {
        return _type.modifyValue(value, _amount);
    }

    /**
     * canUpload returns true when no activity is linked; otherwise
     * ActivitySfa.canBeRelatedItemsUploaded decides. getActivity is called twice, so a linked
     * activity is loaded twice.
     */
    @Override
    public boolean canUpload() throws SQLException {
        return (getActivity() == null) || ActivitySfa.canBeRelatedItemsUploaded(getActivity());
    }


}

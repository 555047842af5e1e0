/*
 * Stores one customer's service hours for one weekday as an ORMLite row: three groups of settings
 * (open, delivery, visit), each a boolean flag plus two from/to time pairs held as SfaDecimal.
 * Every setter passes a static property descriptor with the old and new value to requestUpload,
 * and the two-argument constructor calls requestUpload() for a fresh record. Server data comes in
 * through updateFromJson, which reads each JSON key and hands the values to updateProperties; that
 * method assigns the fields directly, without requestUpload. After an upload, finishUpload calls
 * setNotChanged, and save writes the row through the ServicePeriod DAO.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.SfaDecimalProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.ServicePeriod;
import cz.solmetro.sfa.entities.WeekDay;
import cz.solmetro.sfa.ui.formatters.TimeFormatter;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = ServicePeriod.TABLE_NAME)
public class ServicePeriodBase extends UploadableEntity {

	private static final long serialVersionUID = -414407223241837066L;

	public static final String TABLE_NAME = "tblServicePeriod";

	public static final String FIELD_NAME_CUSTOMER_ID = "customer_id";
	public static final String FIELD_NAME_WEEK_DAY = "week_day";
	public static final String FIELD_NAME_IS_OPEN = "is_open";
	public static final String FIELD_NAME_OPEN_FROM1 = "open_from1";
	public static final String FIELD_NAME_OPEN_TO1 = "open_to1";
	public static final String FIELD_NAME_OPEN_FROM2 = "open_from2";
	public static final String FIELD_NAME_OPEN_TO2 = "open_to2";
	public static final String FIELD_NAME_DELIVERY_ALLOWED = "delivery_allowed";
	public static final String FIELD_NAME_DELIVERY_FROM1 = "delivery_from1";
	public static final String FIELD_NAME_DELIVERY_TO1 = "delivery_to1";
	public static final String FIELD_NAME_DELIVERY_FROM2 = "delivery_from2";
	public static final String FIELD_NAME_DELIVERY_TO2 = "delivery_to2";
	public static final String FIELD_NAME_VISIT_ALLOWED = "visit_allowed";
	public static final String FIELD_NAME_VISIT_FROM1 = "visit_from1";
	public static final String FIELD_NAME_VISIT_TO1 = "visit_to1";
	public static final String FIELD_NAME_VISIT_FROM2 = "visit_from2";
	public static final String FIELD_NAME_VISIT_TO2 = "visit_to2";
	public static final String FIELD_NAME_STATE = "state";

	/**
	 * A single formatter instance is shared by all twelve time properties, so the open, delivery
	 * and visit times are all rendered the same way and share the same empty-value string
	 * resource.
	 */
	private static final IFormatter<SfaDecimal> SERVICE_PERIOD_TIME_FORMATTER = new TimeFormatter(
			R.string.service_period_no_value);

	public static final EntityObjectProperty<WeekDay> PROPERTY_WEEK_DAY = new EntityObjectProperty<WeekDay>(new DefaultContextNameFormatter());
	public static final BooleanProperty PROPERTY_IS_OPEN = new BooleanProperty(R.string.is_open);
	/**
	 * In each group the end of slot 1 carries the pause-from label and the start of slot 2 the
	 * pause-to label. The delivery and visit properties below repeat the same four-label pattern.
	 */
	public static final SfaDecimalProperty PROPERTY_OPEN_FROM1 = new SfaDecimalProperty(R.string.open_from,
			SERVICE_PERIOD_TIME_FORMATTER);
	public static final SfaDecimalProperty PROPERTY_OPEN_TO1 = new SfaDecimalProperty(R.string.open_pause_from,
			SERVICE_PERIOD_TIME_FORMATTER);
	public static final SfaDecimalProperty PROPERTY_OPEN_FROM2 = new SfaDecimalProperty(R.string.open_pause_to,
			SERVICE_PERIOD_TIME_FORMATTER);
	public static final SfaDecimalProperty PROPERTY_OPEN_TO2 = new SfaDecimalProperty(R.string.open_to,
			SERVICE_PERIOD_TIME_FORMATTER);
	public static final BooleanProperty PROPERTY_DELIVERY_ALLOWED = new BooleanProperty(R.string.delivery_allowed);
	public static final SfaDecimalProperty PROPERTY_DELIVERY_FROM1 = new SfaDecimalProperty(R.string.delivery_from,
			SERVICE_PERIOD_TIME_FORMATTER);
	public static final SfaDecimalProperty PROPERTY_DELIVERY_TO1 = new SfaDecimalProperty(R.string.delivery_pause_from,
			SERVICE_PERIOD_TIME_FORMATTER);
	public static final SfaDecimalProperty PROPERTY_DELIVERY_FROM2 = new SfaDecimalProperty(R.string.delivery_pause_to,
			SERVICE_PERIOD_TIME_FORMATTER);
	public static final SfaDecimalProperty PROPERTY_DELIVERY_TO2 = new SfaDecimalProperty(R.string.delivery_to,
			SERVICE_PERIOD_TIME_FORMATTER);
	public static final BooleanProperty PROPERTY_VISIT_ALLOWED = new BooleanProperty(R.string.visit_allowed);
	public static final SfaDecimalProperty PROPERTY_VISIT_FROM1 = new SfaDecimalProperty(R.string.visit_from,
			SERVICE_PERIOD_TIME_FORMATTER);
	public static final SfaDecimalProperty PROPERTY_VISIT_TO1 = new SfaDecimalProperty(R.string.visit_pause_from,
			SERVICE_PERIOD_TIME_FORMATTER);
	public static final SfaDecimalProperty PROPERTY_VISIT_FROM2 = new SfaDecimalProperty(R.string.visit_pause_to,
			SERVICE_PERIOD_TIME_FORMATTER);
	public static final SfaDecimalProperty PROPERTY_VISIT_TO2 = new SfaDecimalProperty(R.string.visit_to,
			SERVICE_PERIOD_TIME_FORMATTER);

	/**
	 * The twelve time columns allow null and are stored through SfaDecimalType. A new record from
	 * the customer constructor leaves all of them null until a setter or updateProperties fills
	 * them.
	 */
	@DatabaseField(columnName = FIELD_NAME_OPEN_FROM1, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _openFrom1;
	@DatabaseField(columnName = FIELD_NAME_OPEN_TO1, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _openTo1;
	@DatabaseField(columnName = FIELD_NAME_OPEN_FROM2, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _openFrom2;
	@DatabaseField(columnName = FIELD_NAME_OPEN_TO2, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _openTo2;
	@DatabaseField(columnName = FIELD_NAME_DELIVERY_FROM1, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _deliveryFrom1;
	@DatabaseField(columnName = FIELD_NAME_DELIVERY_TO1, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _deliveryTo1;
	@DatabaseField(columnName = FIELD_NAME_DELIVERY_FROM2, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _deliveryFrom2;
	@DatabaseField(columnName = FIELD_NAME_DELIVERY_TO2, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _deliveryTo2;
	@DatabaseField(columnName = FIELD_NAME_VISIT_FROM1, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _visitFrom1;
	@DatabaseField(columnName = FIELD_NAME_VISIT_TO1, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _visitTo1;
	@DatabaseField(columnName = FIELD_NAME_VISIT_FROM2, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _visitFrom2;
	@DatabaseField(columnName = FIELD_NAME_VISIT_TO2, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _visitTo2;
	/**
	 * The customer is kept only as its UUID, not as a foreign object. getCustomer resolves it
	 * through the DAO on demand.
	 */
	@DatabaseField(columnName = FIELD_NAME_CUSTOMER_ID, canBeNull = false)
	private UUID _customerId;
	/**
	 * WeekDay and EntityState are stored through SfaEnumType and, like the three flags, are
	 * declared not null.
	 */
	@DatabaseField(columnName = FIELD_NAME_WEEK_DAY, canBeNull = false, persisterClass = SfaEnumType.class)
	private WeekDay _weekDay;
	@DatabaseField(columnName = FIELD_NAME_IS_OPEN, canBeNull = false)
	private boolean _isOpen;
	@DatabaseField(columnName = FIELD_NAME_DELIVERY_ALLOWED, canBeNull = false)
	private boolean _deliveryAllowed;
	@DatabaseField(columnName = FIELD_NAME_VISIT_ALLOWED, canBeNull = false)
	private boolean _visitAllowed;
	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	/**
	 * ORMLite needs this no-argument constructor to build instances when it reads rows. Fields are
	 * then filled from the columns.
	 */
	public ServicePeriodBase() {
	}

	/**
	 * customer must be non-null, because its id is read at once. All three flags start false,
	 * every time slot stays null and the state is Active. requestUpload() is called last, after
	 * the fields are set.
	 */
	public ServicePeriodBase(Customer customer, WeekDay weekDay) {
		_customerId = customer.getId();
		_weekDay = weekDay;
		_isOpen = false;
		_deliveryAllowed = false;
		_visitAllowed = false;
		_state = EntityState.Active;
		requestUpload();
	}

	@JSON(include = true)
	public UUID getCustomerId() {
		return _customerId;
	}

	/**
	 * Excluded from JSON output. Each call loads the customer again through the DAO and keeps no
	 * cached reference.
	 */
	@JSON(include = false)
	public Customer getCustomer() {
		return getDao(Customer.class).load(_customerId);
	}

	@JSON(include = true)
	public WeekDay getWeekDay() {
		return _weekDay;
	}

	@JSON(include = true)
	public boolean getIsOpen() {
		return _isOpen;
	}

	public void setIsOpen(boolean value) {
		// Java evaluates arguments left to right, so the second argument is the old value and the
		// third both assigns the field and yields the new value. For example, with _isOpen false
		// and value true, requestUpload gets (PROPERTY_IS_OPEN, false, true) and the field is
		// already true when it runs. The same pattern is used by every setter below.
		requestUpload(PROPERTY_IS_OPEN, _isOpen, _isOpen = value);
	}

	@JSON(include = true)
	public SfaDecimal getOpenFrom1() {
		return _openFrom1;
	}

	/**
	 * Time setters accept null, which matches the nullable column for that slot.
	 */
	public void setOpenFrom1(SfaDecimal value) {
		requestUpload(PROPERTY_OPEN_FROM1, _openFrom1, _openFrom1 = value);
	}

	@JSON(include = true)
	public SfaDecimal getOpenTo1() {
		return _openTo1;
	}

	public void setOpenTo1(SfaDecimal value) {
		requestUpload(PROPERTY_OPEN_TO1, _openTo1, _openTo1 = value);
	}

	@JSON(include = true)
	public SfaDecimal getOpenFrom2() {
		return _openFrom2;
	}

	public void setOpenFrom2(SfaDecimal value) {
		requestUpload(PROPERTY_OPEN_FROM2, _openFrom2, _openFrom2 = value);
	}

	@JSON(include = true)
	public SfaDecimal getOpenTo2() {
		return _openTo2;
	}

	public void setOpenTo2(SfaDecimal value) {
		requestUpload(PROPERTY_OPEN_TO2, _openTo2, _openTo2 = value);
	}

	@JSON(include = true)
	public boolean getDeliveryAllowed() {
		return _deliveryAllowed;
	}

	public void setDeliveryAllowed(boolean value) {
		requestUpload(PROPERTY_DELIVERY_ALLOWED, _deliveryAllowed, _deliveryAllowed = value);
	}

	@JSON(include = true)
	public SfaDecimal getDeliveryFrom1() {
		return _deliveryFrom1;
	}

	public void setDeliveryFrom1(SfaDecimal value) {
		requestUpload(PROPERTY_DELIVERY_FROM1, _deliveryFrom1, _deliveryFrom1 = value);
	}

	@JSON(include = true)
	public SfaDecimal getDeliveryTo1() {
		return _deliveryTo1;
	}

	public void setDeliveryTo1(SfaDecimal value) {
		requestUpload(PROPERTY_DELIVERY_TO1, _deliveryTo1, _deliveryTo1 = value);
	}

	@JSON(include = true)
	public SfaDecimal getDeliveryFrom2() {
		return _deliveryFrom2;
	}

	public void setDeliveryFrom2(SfaDecimal value) {
		requestUpload(PROPERTY_DELIVERY_FROM2, _deliveryFrom2, _deliveryFrom2 = value);
	}

	@JSON(include = true)
	public SfaDecimal getDeliveryTo2() {
		return _deliveryTo2;
	}

	public void setDeliveryTo2(SfaDecimal value) {
		requestUpload(PROPERTY_DELIVERY_TO2, _deliveryTo2, _deliveryTo2 = value);
	}

	@JSON(include = true)
	public boolean getVisitAllowed() {
		return _visitAllowed;
	}

	public void setVisitAllowed(boolean value) {
		requestUpload(PROPERTY_VISIT_ALLOWED, _visitAllowed, _visitAllowed = value);
	}

	@JSON(include = true)
	public SfaDecimal getVisitFrom1() {
		return _visitFrom1;
	}

	public void setVisitFrom1(SfaDecimal value) {
		requestUpload(PROPERTY_VISIT_FROM1, _visitFrom1, _visitFrom1 = value);
	}

	@JSON(include = true)
	public SfaDecimal getVisitTo1() {
		return _visitTo1;
	}

	public void setVisitTo1(SfaDecimal value) {
		requestUpload(PROPERTY_VISIT_TO1, _visitTo1, _visitTo1 = value);
	}

	@JSON(include = true)
	public SfaDecimal getVisitFrom2() {
		return _visitFrom2;
	}

	public void setVisitFrom2(SfaDecimal value) {
		requestUpload(PROPERTY_VISIT_FROM2, _visitFrom2, _visitFrom2 = value);
	}

	@JSON(include = true)
	public SfaDecimal getVisitTo2() {
		return _visitTo2;
	}

	public void setVisitTo2(SfaDecimal value) {
		requestUpload(PROPERTY_VISIT_TO2, _visitTo2, _visitTo2 = value);
	}

	/**
	 * No setter exists for the state. In this class it changes only through the constructor or
	 * updateProperties.
	 */
	@JSON(include = true)
	public EntityState getState() {
		return _state;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// The id is read under the "Id" key and set before the other fields are copied.
		setId(JsonUtility.GetUUID(json, "Id", false));
		// Arguments are read in the same order as the updateProperties parameters. The id,
		// customer, weekday, flags and state are read with false as the last flag, and all twelve
		// times with true, which matches the not-null and nullable columns. The JSON keys are the
		// property names in PascalCase.
		updateProperties(
				JsonUtility.GetUUID(json, "CustomerId", false),
				JsonUtility.GetEnum(json, "WeekDay", false, WeekDay.class),
				JsonUtility.GetBoolean(json, "IsOpen", false),
				JsonUtility.GetSfaDecimal(json, "OpenFrom1", true),
				JsonUtility.GetSfaDecimal(json, "OpenTo1", true),
				JsonUtility.GetSfaDecimal(json, "OpenFrom2", true),
				JsonUtility.GetSfaDecimal(json, "OpenTo2", true),
				JsonUtility.GetBoolean(json, "DeliveryAllowed", false),
				JsonUtility.GetSfaDecimal(json, "DeliveryFrom1", true),
				JsonUtility.GetSfaDecimal(json, "DeliveryTo1", true),
				JsonUtility.GetSfaDecimal(json, "DeliveryFrom2", true),
				JsonUtility.GetSfaDecimal(json, "DeliveryTo2", true),
				JsonUtility.GetBoolean(json, "VisitAllowed", false),
				JsonUtility.GetSfaDecimal(json, "VisitFrom1", true),
				JsonUtility.GetSfaDecimal(json, "VisitTo1", true),
				JsonUtility.GetSfaDecimal(json, "VisitFrom2", true),
				JsonUtility.GetSfaDecimal(json, "VisitTo2", true),
				JsonUtility.GetEnum(json, "State", false, EntityState.class));
	}

	/**
	 * Overwrites every persisted field except the id in one step. Unlike the setters it makes no
	 * requestUpload call, so values taken from the server are not passed back as changes.
	 */
	public void updateProperties(UUID customerId, WeekDay weekDay, boolean isOpen, SfaDecimal openFrom1, SfaDecimal openTo1,
			SfaDecimal openFrom2, SfaDecimal openTo2, boolean deliveryAllowed, SfaDecimal deliveryFrom1, SfaDecimal deliveryTo1,
			SfaDecimal deliveryFrom2, SfaDecimal deliveryTo2, boolean visitAllowed, SfaDecimal visitFrom1, SfaDecimal visitTo1,
			SfaDecimal visitFrom2, SfaDecimal visitTo2, EntityState state) {
		_customerId = customerId;
		_weekDay = weekDay;
		_isOpen = isOpen;
		_openFrom1 = openFrom1;
		_openTo1 = openTo1;
		_openFrom2 = openFrom2;
		_openTo2 = openTo2;
		_deliveryAllowed = deliveryAllowed;
		_deliveryFrom1 = deliveryFrom1;
		_deliveryTo1 = deliveryTo1;
		_deliveryFrom2 = deliveryFrom2;
		_deliveryTo2 = deliveryTo2;
		_visitAllowed = visitAllowed;
		_visitFrom1 = visitFrom1;
		_visitTo1 = visitTo1;
		_visitFrom2 = visitFrom2;
		_visitTo2 = visitTo2;
		_state = state;
	}

	@Override
	public void finishUpload() {
		// Called once the upload is complete, and clears the changed mark through setNotChanged.
		setNotChanged();
	}

	@Override
	public void save() {
		// The cast requires the runtime object to be a ServicePeriod. A plain ServicePeriodBase
		// instance would throw ClassCastException here.
		getDao(ServicePeriod.class).save((ServicePeriod) this);
	}
}

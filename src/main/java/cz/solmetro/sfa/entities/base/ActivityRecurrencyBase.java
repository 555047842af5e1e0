/*
 * Stores the recurrence rule for activities: an optional date range, a recurrency type, a
 * frequency, an area, an entity state and an optional source trip template. Each setter changes
 * one field and gives the old and new value to requestUpload. The copy constructor, updateFromJson
 * and updateProperties assign fields directly without flagging an upload. The area and trip
 * template entities are loaded through their DAOs on each getter call. Saving is skipped when no
 * area is set.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityRecurrency;
import cz.solmetro.sfa.entities.RecurrencyType;
import cz.solmetro.sfa.entities.TripTemplate;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityRecurrencyBase extends UploadableEntity implements Serializable, INameProvider {

	public static class Properties {
		public static final SfaDate BEGIN_DATE = new SfaDate(R.string.begin_date);
		public static final SfaDate END_DATE = new SfaDate(R.string.end_date);
		public static final IntegerProperty FREQUENCY = new IntegerProperty(R.string.frequency);
		public static final EntityObjectProperty<OrgUnit> AREA = new EntityObjectProperty<OrgUnit>(R.string.area, new DefaultNameFormatter());
		public static final EntityObjectProperty<TripTemplate> BASED_ON_TRIP_TEMPLATE = new EntityObjectProperty<TripTemplate>(R.string.based_on_trip_template, new DefaultNameFormatter());
	}

	public static final String TABLE_NAME = "tblActivityRecurrency";
	public static final String FIELD_NAME_BEGIN_DATE = "begin_date";
	public static final String FIELD_NAME_END_DATE = "end_date";
	public static final String FIELD_NAME_TYPE = "type";
	public static final String FIELD_NAME_FREQUENCY = "frequency";
	public static final String FIELD_NAME_AREA_ID = "area_id";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_BASED_ON_TRIP_TEMPLATE_ID = "based_on_trip_template_id";

	private static final long serialVersionUID = 8472198584087212294L;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;

	/**
	 * The column is not nullable, which is why save refuses to run without an area.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_AREA_ID)
	private UUID _areaId;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_BEGIN_DATE, persisterClass = SfaDateType.class)
	private SfaDate _beginDate;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_END_DATE, persisterClass = SfaDateType.class)
	private SfaDate _endDate;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_TYPE, persisterClass = SfaEnumType.class)
	private RecurrencyType _type;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_FREQUENCY)
	private Integer _frequency;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_BASED_ON_TRIP_TEMPLATE_ID)
	private UUID _basedOnTripTemplateId;

	@JSON(include = true)
	public SfaDate getBeginDate() {
		return _beginDate;
	}

	/**
	 * The old value is kept before assignment so requestUpload can compare it with the new one.
	 */
	public void setBeginDate(SfaDate value) {
		final SfaDate originalValue = this._beginDate;
		this._beginDate = value;
		requestUpload(originalValue, value);
	}

	@JSON(include = true)
	public SfaDate getEndDate() {
		return _endDate;
	}

	public void setEndDate(SfaDate value) {
		final SfaDate originalValue = this._endDate;
		this._endDate = value;
		requestUpload(originalValue, value);
	}

	@JSON(include = true)
	public RecurrencyType getType() {
		return _type;
	}

	public void setType(RecurrencyType value) {
		final RecurrencyType originalValue = this._type;
		this._type = value;
		requestUpload(originalValue, value);
	}

	@JSON(include = true)
	public Integer getFrequency() {
		return _frequency;
	}

	public void setFrequency(Integer value) {
		final Integer originalValue = this._frequency;
		this._frequency = value;
		requestUpload(originalValue, value);
	}

	@JSON(include = true)
	public UUID getAreaId() {
		return _areaId;
	}

	public void setArea(OrgUnit value) {
		// Java evaluates arguments left to right, so the first argument reads the old id and the
		// second assigns and passes the new one. A null OrgUnit gives whatever getNullableId
		// returns for null.
		requestUpload(_areaId, _areaId = getNullableId(value));
	}

	public void setAreaId(UUID value) {
		final UUID originalAreaId = this._areaId;
		this._areaId = value;
		requestUpload(originalAreaId, value);
	}

	@JSON(include = false)
	public OrgUnit getArea() {
		return getDao(OrgUnit.class).load(_areaId);
	}

	@JSON(include = true)
	public EntityState getState() {
		return _state;
	}

	public void setState(EntityState value) {
		final EntityState originalValue = this._state;
		this._state = value;
		requestUpload(originalValue, value);
	}

	@JSON(include = true)
	public UUID getBasedOnTripTemplateId() {
		return _basedOnTripTemplateId;
	}

	public void setBasedOnTripTemplate(TripTemplate value) {
		// Uses the same left-to-right trick as setArea to pass the old id and then the new one.
		requestUpload(_basedOnTripTemplateId, _basedOnTripTemplateId = getNullableId(value));
	}

	public void setBasedOnTripTemplateId(UUID value) {
		final UUID originalBasedOnTripTemplateId = this._basedOnTripTemplateId;
		this._basedOnTripTemplateId = value;
		requestUpload(originalBasedOnTripTemplateId, value);
	}

	@JSON(include = false)
	public TripTemplate getBasedOnTripTemplate() {
		return getDao(TripTemplate.class).load(_basedOnTripTemplateId);
	}

	public ActivityRecurrencyBase() {
		super();
	}

	/**
	 * Copies the rule fields from another recurrency but always sets the state to Active. No
	 * upload is requested here.
	 */
	public ActivityRecurrencyBase(ActivityRecurrency activityRecurrency) {
		super();
		_state = EntityState.Active;
		_areaId = activityRecurrency.getAreaId();
		_beginDate = activityRecurrency.getBeginDate();
		_endDate = activityRecurrency.getEndDate();
		_type = activityRecurrency.getType();
		_frequency = activityRecurrency.getFrequency();
		_basedOnTripTemplateId = activityRecurrency.getBasedOnTripTemplateId();
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// The boolean flags match the columns: fields whose columns may be null pass true, and
		// required fields pass false.
		setId(JsonUtility.GetUUID(json, "Id", false));
		updateProperties(JsonUtility.GetSfaDate(json, "BeginDate", true), JsonUtility.GetSfaDate(json, "EndDate", true), JsonUtility.GetEnum(json, "Type", false, RecurrencyType.class), JsonUtility.GetInteger(json, "Frequency", false),
				JsonUtility.GetUUID(json, "AreaId", false), JsonUtility.GetEnum(json, "State", false, EntityState.class), JsonUtility.GetUUID(json, "BasedOnTripTemplateId", true));
	}

	/**
	 * Assigns every field directly. Unlike the individual setters, it does not call requestUpload.
	 */
	public void updateProperties(SfaDate beginDate, SfaDate endDate, RecurrencyType type, Integer frequency, UUID areaId, EntityState state, UUID basedOnTripTemplateId) {
		this._beginDate = beginDate;
		this._endDate = endDate;
		this._type = type;
		this._frequency = frequency;
		this._areaId = areaId;
		this._state = state;
		this._basedOnTripTemplateId = basedOnTripTemplateId;
	}

	@Override
	public void finishUpload() {
		// Clears the changed flag once the upload completes.
		setNotChanged();
	}

	@JSON(include = false)
	@Override
	public String getName() {
		// The display name is whatever the superclass toString produces.
		return super.toString();
	}

	@Override
	public void save() {
		// entities without an area are silently not saved
		if (getAreaId() == null) {
			return;
		}
		super.save();
	}
}

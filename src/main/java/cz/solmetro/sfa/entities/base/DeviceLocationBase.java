/*
 * Maps one recorded device position fix to a row of tblDeviceLocation through ORMLite column
 * annotations. A fix can be built from an Android Location or filled through the setters, each of
 * which stores the new value and then passes the old and new values to requestUpload. The nested
 * Json class captures a DeviceLocation's values for export. Data only flows out of the device
 * here: updateFromJson ignores incoming JSON, and finishUpload calls setNotChanged once an upload
 * is done.
 */
package cz.solmetro.sfa.entities.base;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.sfa.entities.DeviceLocation;
import cz.solmetro.sfa.entities.DeviceLocationType;
import cz.solmetro.sfa.entities.UserDayInfo;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceLocationBase extends UploadableEntity implements IJsonProvider {
	
	private static final long serialVersionUID = 7873548779453751268L;
	
	public static class Fields extends UploadableEntity.Fields {
		public static final String TABLE_NAME = "tblDeviceLocation";
		
		public static final String ACCURACY = "accuracy";
		public static final String ALTITUDE = "altitude";
		public static final String TIMESTAMP = "timestamp";
		public static final String HEADING = "heading";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String SPEED = "speed";
		public static final String LOCATION_SOURCE = "location_source";
		public static final String LOCATION_SOURCE_TIMESTAMP = "location_source_timestamp";
		public static final String USER_DAY_INFO_ID = "user_day_info_id";
		public static final String TYPE = "type";
		public static final String OWNER_ID = "owner_id";
		public static final String IS_GPS_PROVIDER_ENABLED = "is_gps_provider_enabled";
		public static final String ALTITUDE_ACCURACY = "altitude_accuracy";
		public static final String DEVICE_SYSTEM_IDENTIFICATION = "device_system_identification";
		
	}

	/**
	 * Final snapshot of a DeviceLocation taken through its getters at construction time;
	 * super(location) fills the properties shared by all entities, so later changes to the entity
	 * do not alter an existing Json.
	 */
	public static class Json extends SfaEntity.Json {
		public final Integer accuracy;
		public final Integer altitude;
		public final Integer altitudeAccuracy;
		public final String deviceSystemIdentification;
		public final SfaDecimal heading;
		public final SfaDecimal latitude;
		public final SfaDecimal longitude;
		public final LocationSourceType locationSource;
		public final Date locationSourceTimestamp;
		public final SfaDecimal speed;
		public final Date timestamp;
		public final UUID userDayInfoId;
		public final DeviceLocationType type;
		public final UUID ownerId;
		public final Boolean isGpsProviderEnabled;

		public Json(DeviceLocation location) {
			super(location);
			this.accuracy = location.getAccuracy();
			this.altitude = location.getAltitude();
			this.altitudeAccuracy = location.getAltitudeAccuracy();
			this.deviceSystemIdentification = location.getDeviceSystemIdentification();
			this.heading = location.getHeading();
			this.latitude = location.getLatitude();
			this.longitude = location.getLongitude();
			this.locationSource = location.getLocationSource();
			this.locationSourceTimestamp = location.getLocationSourceTimestamp();
			this.speed = location.getSpeed();
			this.timestamp = location.getTimestamp();
			this.userDayInfoId = location.getUserDayInfoId();
			this.type = location.getType();
			this.ownerId = location.getOwnerId();
			this.isGpsProviderEnabled = location.getIsGpsProviderEnabled();
		}
	}

	/**
	 * No-argument constructor for ORMLite to create instances when reading rows. Field
	 * initializers still apply: latitude and longitude are SfaDecimal.ZERO, the source is UNKNOWN
	 * and the timestamp is the creation time.
	 */
	public DeviceLocationBase() {

	}

	/**
	 * Constructor that creates location from other Location object from Android OS
	 */
	public DeviceLocationBase(Location location) {
		// With a null location nothing else is copied, so those defaults remain and the non-null
		// columns still hold values.
		this();
		if (location != null) {
			// The casts drop the fraction toward zero, so an accuracy of 4.7 is stored as 4 and an
			// altitude of -3.9 as -3.
			_accuracy = (int) location.getAccuracy();
			_altitude = (int) location.getAltitude();
			// The bearing becomes the heading. It is passed to SfaDecimal as decimal text, using
			// the single-argument constructor's default scale, as is the speed below.
			_heading = new SfaDecimal(Double.toString(location.getBearing()));
			// Only latitude and longitude use the location-specific scale constant, so coordinates
			// keep a different precision from heading and speed.
			_latitude = new SfaDecimal(Double.toString(location.getLatitude()), SfaDecimal.DEFAULT_SCALE_FOR_LOCATION);
			_longitude = new SfaDecimal(Double.toString(location.getLongitude()), SfaDecimal.DEFAULT_SCALE_FOR_LOCATION);
			_locationSource = LocationSourceType.convertFrom(location);
			// Android Location.getTime is the fix time in milliseconds since the epoch. It is
			// stored apart from _timestamp, which records when this object was created.
			_locationSourceTimestamp = new Date(location.getTime());
			_speed = new SfaDecimal(Double.toString(location.getSpeed()));
		}
	}

	/**
	 * Nullable column; it stays null when no Android Location was supplied and the setter is never
	 * called.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.ACCURACY)
	private Integer _accuracy;
	public Integer getAccuracy() {
		return _accuracy;
	}
	/**
	 * Every setter in this class assigns the field first and then calls requestUpload with the
	 * previous and new values.
	 */
	public void setAccuracy(Integer value) {
		Integer oldValue = _accuracy;
		_accuracy = value;
		requestUpload(oldValue, value);
	}


	@DatabaseField(canBeNull = true, columnName = Fields.ALTITUDE)
	private Integer _altitude;
	public Integer getAltitude() {
		return _altitude;
	}
	public void setAltitude(Integer value) {
		Integer oldValue = _altitude;
		_altitude = value;
		requestUpload(oldValue, value);
	}

	@DatabaseField(canBeNull = true, columnName = Fields.ALTITUDE_ACCURACY)
	private Integer _altitudeAccuracy;
	public Integer getAltitudeAccuracy() {
		return _altitudeAccuracy;
	}
	public void setAltitudeAccuracy(Integer value) {
		Integer oldValue = _altitudeAccuracy;
		_altitudeAccuracy = value;
		requestUpload(oldValue, value);
	}

	@DatabaseField(canBeNull = true, columnName = Fields.DEVICE_SYSTEM_IDENTIFICATION)
	private String _deviceSystemIdentification;
	public String getDeviceSystemIdentification() {
		return _deviceSystemIdentification;
	}
	public void setDeviceSystemIdentification(String value) {
		String oldValue = _deviceSystemIdentification;
		_deviceSystemIdentification = value;
		requestUpload(oldValue, value);
	}

	@DatabaseField(canBeNull = true, columnName = Fields.HEADING, persisterClass = SfaDecimalType.class)
	private SfaDecimal _heading;
	public SfaDecimal getHeading() {
		return _heading;
	}
	public void setHeading(SfaDecimal value) {
		SfaDecimal oldValue = _heading;
		_heading = value;
		requestUpload(oldValue, value);
	}


	/**
	 * Non-null column, so it defaults to zero and a row can be stored even when no fix was
	 * available.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.LATITUDE, persisterClass = SfaDecimalType.class)
	private SfaDecimal _latitude = SfaDecimal.ZERO;
	public SfaDecimal getLatitude() {
		return _latitude;
	}
	public void setLatitude(SfaDecimal value) {
		SfaDecimal oldValue = _latitude;
		_latitude = value;
		requestUpload(oldValue, value);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.LONGITUDE, persisterClass = SfaDecimalType.class)
	private SfaDecimal _longitude = SfaDecimal.ZERO;
	public SfaDecimal getLongitude() {
		return _longitude;
	}
	public void setLongitude(SfaDecimal value) {
		SfaDecimal oldValue = _longitude;
		_longitude = value;
		requestUpload(oldValue, value);
	}
	
	/**
	 * UNKNOWN is the default so the non-null enum column always has a value, even without a source
	 * Location.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.LOCATION_SOURCE, persisterClass = SfaEnumType.class)
	private LocationSourceType _locationSource = LocationSourceType.UNKNOWN;
	public LocationSourceType getLocationSource() {
		return _locationSource;
	}
	public void setLocationSource(LocationSourceType value) {
		LocationSourceType oldValue = _locationSource;
		_locationSource = value;
		requestUpload(oldValue, value);
	}

	@DatabaseField(canBeNull = true, columnName = Fields.LOCATION_SOURCE_TIMESTAMP)
	private Date _locationSourceTimestamp;
	public Date getLocationSourceTimestamp() {
		return _locationSourceTimestamp;
	}
	public void setLocationSourceTimestamp(Date value) {
		Date oldValue = _locationSourceTimestamp;
		_locationSourceTimestamp = value;
		requestUpload(oldValue, value);
	}

	@DatabaseField(canBeNull = true, columnName = Fields.SPEED, persisterClass = SfaDecimalType.class)
	private SfaDecimal _speed;
	public SfaDecimal getSpeed() {
		return _speed;
	}
	public void setSpeed(SfaDecimal value) {
		SfaDecimal oldValue = _speed;
		_speed = value;
		requestUpload(oldValue, value);
	}

	/**
	 * Non-null column that defaults to the instant the object was constructed, not the fix time
	 * held in the location source timestamp.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.TIMESTAMP)
	private Date _timestamp = new Date();
	public Date getTimestamp() {
		return _timestamp;
	}
	public void setTimestamp(Date value) {
		Date oldValue = _timestamp;
		_timestamp = value;
		requestUpload(oldValue, value);
	}

	@DatabaseField(canBeNull = true, columnName = Fields.USER_DAY_INFO_ID)
	private UUID _userDayInfoId;
	public UUID getUserDayInfoId() {
		return _userDayInfoId;
	}
	/**
	 * Loads the UserDayInfo through its DAO on every call using the stored id; nothing is cached
	 * on this object.
	 */
	public UserDayInfo getUserDayInfo() {
		return getDao(UserDayInfo.class).load(_userDayInfoId);
	}
	/**
	 * Only the id of the given UserDayInfo is kept, obtained through getNullableId, and
	 * requestUpload receives the old and new ids rather than objects.
	 */
	public void setUserDayInfo(UserDayInfo info) {
		UUID oldValue = _userDayInfoId;
		_userDayInfoId = getNullableId(info);
		requestUpload(oldValue, _userDayInfoId);
	}

	/**
	 * Non-null column with no default, so setType must be called before the row is stored.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.TYPE, persisterClass = SfaEnumType.class)
	private DeviceLocationType _type;
	public DeviceLocationType getType() {
		return _type;
	}
	public void setType(DeviceLocationType value) {
		DeviceLocationType oldValue = _type;
		_type = value;
		requestUpload(oldValue, value);
	}


	@DatabaseField(canBeNull = true, columnName = Fields.OWNER_ID)
	private UUID _ownerId;
	public UUID getOwnerId() {
		return _ownerId;
	}
	public void setOwnerId(UUID value) {
		UUID oldValue = _ownerId;
		_ownerId = value;
		requestUpload(oldValue, value);
	}

	@DatabaseField(canBeNull = true, columnName = Fields.IS_GPS_PROVIDER_ENABLED)
	private Boolean _isGpsProviderEnabled;
	public Boolean getIsGpsProviderEnabled() {
		return _isGpsProviderEnabled;
	}
	public void setIsGpsProviderEnabled(Boolean value) {
		Boolean oldValue = _isGpsProviderEnabled;
		_isGpsProviderEnabled = value;
		requestUpload(oldValue, value);
	}

	@Override
	public void finishUpload() {
		setNotChanged();
	}

	/**
	 * Server JSON never overwrites a device location; only the upload direction is used.
	 */
	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException {
		// Do nothing
	}

}

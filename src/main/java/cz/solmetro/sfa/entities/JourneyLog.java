/*
 * Stores one vehicle journey as an ORMLite row and carries it to and from JSON for
 * synchronisation. Each setter reports the previous and new value to requestUpload from
 * UploadableEntity. updateFromJson instead parses every field from a JSONObject and passes them to
 * updateProperties, which assigns the fields directly. getJsonData wraps the current values in the
 * nested Json snapshot, and finishUpload calls setNotChanged once an upload is done.
 * getLastLogForCurrentUser queries the DAO for the current user's active log on a vehicle, and
 * getName formats the journey's date and time range.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.JourneyLogFilter;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cesta (Sfa)
 */
@DatabaseTable(tableName = JourneyLog.Fields.TABLE_NAME)
public class JourneyLog extends UploadableEntity implements IJsonProvider, INameProvider
{
	private static final long serialVersionUID = 1L;

	public static class Fields extends UploadableEntity.Fields
	{
		public static final String TABLE_NAME = "tblJourneyLog";

		public static final String CREATED_DATE_TIME = "create_date_time";
		public static final String VEHICLE_ID = "vehicle_id";
		public static final String USER_ID = "user_id";
		public static final String ACTIVITY_ID = "activity_id";
		public static final String ORG_UNIT_ID = "org_unit_id";
		public static final String START_LOCATION = "start_location";
		public static final String END_LOCATION = "end_location";
		public static final String START_DATE_TIME = "start_date_time";
		public static final String END_DATE_TIME = "end_date_time";
		public static final String START_ODOMETER = "start_odometer";
		public static final String END_ODOMETER = "end_odometer";
		public static final String CHANGE_ODOMETER = "change_odometer";
		public static final String JOURNEY_TYPE = "journey_type";
		public static final String PURPOSE = "purpose";
		public static final String STATE = "state";
	}

	/**
	 * Read from the JSON key CreateDatetime and exposed as createDatetime in Json, so the key,
	 * field and column spellings all differ.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.CREATED_DATE_TIME)
	private Date _createdDateTime;

	/**
	 * Backs a non-null column, so a vehicle has to be set before the row is saved; the same holds
	 * for _userId below.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.VEHICLE_ID)
	private UUID _vehicleId;

	@DatabaseField(canBeNull = false, columnName = Fields.USER_ID)
	private UUID _userId;

	/**
	 * One of only two nullable id columns, together with _orgUnitId; updateFromJson reads both
	 * with allowNullOptional set to true.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.ACTIVITY_ID)
	private UUID _activityId;

	@DatabaseField(canBeNull = true, columnName = Fields.ORG_UNIT_ID)
	private UUID _orgUnitId;

	@DatabaseField(canBeNull = false, columnName = Fields.START_LOCATION)
	private String _startLocation;

	@DatabaseField(canBeNull = false, columnName = Fields.END_LOCATION)
	private String _endLocation;

	@DatabaseField(canBeNull = false, columnName = Fields.START_DATE_TIME)
	private Date _startDateTime;

	@DatabaseField(canBeNull = false, columnName = Fields.END_DATE_TIME)
	private Date _endDateTime;

	/**
	 * Odometer readings are stored through the SfaDecimalType persister rather than as a plain
	 * number column.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.START_ODOMETER, persisterClass = SfaDecimalType.class)
	private SfaDecimal _startOdometer;

	@DatabaseField(canBeNull = false, columnName = Fields.END_ODOMETER, persisterClass = SfaDecimalType.class)
	private SfaDecimal _endOdometer;

	/**
	 * Stored as given: nothing in this class derives it from the start and end readings, so
	 * changing either reading leaves this value as it was.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.CHANGE_ODOMETER, persisterClass = SfaDecimalType.class)
	private SfaDecimal _changeOdometer;

	/**
	 * Both enum columns, this one and _state, are stored through SfaEnumType; JourneyType exposes
	 * a one-character code through getValue.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.JOURNEY_TYPE, persisterClass = SfaEnumType.class)
	private JourneyType _journeyType;

	@DatabaseField(canBeNull = false, columnName = Fields.PURPOSE)
	private String _purpose;

	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;

	public Date getCreatedDateTime()
	{
		return _createdDateTime;
	}

	public void setCreatedDateTme(Date createdDateTime)
	{
		// The old value is captured before the assignment so that requestUpload receives both
		// states; every setter below follows the same three steps.
		Date oldValue = _createdDateTime;
		_createdDateTime = createdDateTime;
		requestUpload(oldValue, _createdDateTime);
	}

	public UUID getVehicleId()
	{
		return _vehicleId;
	}

	public Vehicle getVehicle()
	{
		// The entity keeps no reference to the loaded vehicle, so each call goes back to the DAO
		// with the stored id.
		return this.<Vehicle>getDao(Vehicle.class).load(_vehicleId);
	}

	public void setVehicle(Vehicle vehicle)
	{
		UUID oldValue = _vehicleId;
		// getNullableId turns the passed entity into the id kept in the column; only the id is
		// stored, never the object.
		_vehicleId = getNullableId(vehicle);
		requestUpload(oldValue, _vehicleId);
	}

	public UUID getUserId()
	{
		return _userId;
	}

	public User getUser()
	{
		return this.<User>getDao(User.class).load(_userId);
	}

	public void setUser(User user)
	{
		UUID oldValue = _userId;
		_userId = getNullableId(user);
		requestUpload(oldValue, _userId);
	}

	public UUID getActivityId()
	{
		return _activityId;
	}

	public ActivitySfa getActivity()
	{
		// _activityId may be null, so the result in that case depends on how load treats a null
		// id; getOrgUnit is in the same position.
		return this.<ActivitySfa>getDao(ActivitySfa.class).load(_activityId);
	}

	public void setActivity(ActivitySfa activity)
	{
		UUID oldValue = _activityId;
		_activityId = getNullableId(activity);
		requestUpload(oldValue, _activityId);
	}

	public UUID getOrgUnitId()
	{
		return _orgUnitId;
	}

	public OrgUnit getOrgUnit()
	{
		return this.<OrgUnit>getDao(OrgUnit.class).load(_orgUnitId);
	}

	public void setOrgUnit(OrgUnit orgUnit)
	{
		UUID oldValue = _orgUnitId;
		_orgUnitId = getNullableId(orgUnit);
		requestUpload(oldValue, _orgUnitId);
	}

	public String getStartLocation()
	{
		return _startLocation;
	}

	public void setStartLocation(String startLocation)
	{
		String oldValue = _startLocation;
		_startLocation = startLocation;
		requestUpload(oldValue, _startLocation);
	}

	public String getEndLocation()
	{
		return _endLocation;
	}

	public void setEndLocation(String endLocation)
	{
		String oldValue = _endLocation;
		_endLocation = endLocation;
		requestUpload(oldValue, _endLocation);
	}

	public Date getStartDateTime()
	{
		return _startDateTime;
	}

	public void setStartDatetime(Date startDateTime)
	{
		Date oldValue = _startDateTime;
		_startDateTime = startDateTime;
		requestUpload(oldValue, _startDateTime);
	}

	public Date getEndDateTime()
	{
		return _endDateTime;
	}

	public void setEndDatetime(Date endDateTime)
	{
		Date oldValue = _endDateTime;
		_endDateTime = endDateTime;
		requestUpload(oldValue, _endDateTime);
	}

	public SfaDecimal getStartOdometer()
	{
		return _startOdometer;
	}

	public void setStartOdometer(SfaDecimal startOdometer)
	{
		SfaDecimal oldValue = _startOdometer;
		_startOdometer = startOdometer;
		requestUpload(oldValue, _startOdometer);
	}

	public SfaDecimal getEndOdometer()
	{
		return _endOdometer;
	}

	public void setEndOdometer(SfaDecimal endOdometer)
	{
		SfaDecimal oldValue = _endOdometer;
		_endOdometer = endOdometer;
		requestUpload(oldValue, _endOdometer);
	}

	public SfaDecimal getChangeOdometer()
	{
		return _changeOdometer;
	}

	public void setChangeOdometer(SfaDecimal changeOdometer)
	{
		SfaDecimal oldValue = _changeOdometer;
		// Setting this does not touch the start or end odometer, nor the other way round.
		_changeOdometer = changeOdometer;
		requestUpload(oldValue, _changeOdometer);
	}

	public JourneyType getJourneyType()
	{
		return _journeyType;
	}

	public void setJourneyType(JourneyType journeyType)
	{
		JourneyType oldValue = _journeyType;
		_journeyType = journeyType;
		requestUpload(oldValue, _journeyType);
	}

	public String getPurpose()
	{
		return _purpose;
	}

	public void setPurpose(String purpose)
	{
		String oldValue = _purpose;
		_purpose = purpose;
		requestUpload(oldValue, _purpose);
	}

	public EntityState getState()
	{
		return _state;
	}

	public void setState(EntityState state)
	{
		EntityState oldValue = _state;
		_state = state;
		requestUpload(oldValue, _state);
	}

	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
	{
		// Required values are read with allowNull false and the two optional ids with
		// allowNullOptional true, matching the canBeNull settings of their columns.
		Boolean allowNull = false;

		// The id is assigned straight away through setId, while every other value is first parsed
		// into a local variable.
		setId(JsonUtility.GetUUID(jsonObject, "Id", allowNull));
		Date createdDateTime = JsonUtility.GetDate(jsonObject, "CreateDatetime", allowNull);
		UUID vehicleId = JsonUtility.GetUUID(jsonObject, "VehicleId", allowNull);
		UUID userId = JsonUtility.GetUUID(jsonObject, "UserId", allowNull);
		Boolean allowNullOptional = true;
		UUID activityId = JsonUtility.GetUUID(jsonObject, "ActivityId", allowNullOptional);
		UUID orgUnitId = JsonUtility.GetUUID(jsonObject, "OrgUnitId", allowNullOptional);
		String startLocation = JsonUtility.GetString(jsonObject, "StartLocation", allowNull);
		String endLocation = JsonUtility.GetString(jsonObject, "EndLocation", allowNull);
		Date startDateTime = JsonUtility.GetDate(jsonObject, "StartDatetime", allowNull);
		Date endDateTime = JsonUtility.GetDate(jsonObject, "EndDatetime", allowNull);
		SfaDecimal startOdometer = JsonUtility.GetSfaDecimal(jsonObject, "StartOdometer", allowNull);
		SfaDecimal endOdometer = JsonUtility.GetSfaDecimal(jsonObject, "EndOdometer", allowNull);
		SfaDecimal changeOdometer = JsonUtility.GetSfaDecimal(jsonObject, "ChangeOdometer", allowNull);
		// GetEnum receives the target enum class to build the value from; State is read the same
		// way into EntityState.
		JourneyType journeyType = JsonUtility.GetEnum(jsonObject, "JourneyType", allowNull, JourneyType.class);
		String purpose = JsonUtility.GetString(jsonObject, "Purpose", allowNull);
		EntityState state = JsonUtility.GetEnum(jsonObject, "State", allowNull, EntityState.class);
		// All values are parsed before any field is written, so a read that throws partway leaves
		// every field except the id as it was.
		updateProperties(createdDateTime, vehicleId, userId, activityId, orgUnitId, startLocation, endLocation, startDateTime, endDateTime, startOdometer, endOdometer, changeOdometer, journeyType, purpose, state);
	}

	/**
	 * Assigns the fields directly and bypasses the setters, so unlike them it makes no
	 * requestUpload call for these changes.
	 */
	public void updateProperties(Date createdDateTime, UUID vehicleId, UUID userId, UUID activityId, UUID orgUnitId, String startLocation, String endLocation, Date startDateTime, Date endDateTime, SfaDecimal startOdometer, SfaDecimal endOdometer, SfaDecimal changeOdometer, JourneyType journeyType, String purpose, EntityState state)
	{
		_createdDateTime = createdDateTime;
		_vehicleId = vehicleId;
		_userId = userId;
		_activityId = activityId;
		_orgUnitId = orgUnitId;
		_startLocation = startLocation;
		_endLocation = endLocation;
		_startDateTime = startDateTime;
		_endDateTime = endDateTime;
		_startOdometer = startOdometer;
		_endOdometer = endOdometer;
		_changeOdometer = changeOdometer;
		_journeyType = journeyType;
		_purpose = purpose;
		_state = state;
	}

	@Override
	public void finishUpload()
	{
		// Called when an upload has finished; it resets the change tracking of the base class
		// through setNotChanged.
		setNotChanged();
	}

	@Override
	public Object getJsonData()
	{
		// Builds a new Json snapshot on every call, so it reflects the values at the moment of the
		// call.
		return new JourneyLog.Json(this);
	}

	/**
	 * Returns the current user's active journey log for the given vehicle, or null when there is
	 * none.
	 */
	public static JourneyLog getLastLogForCurrentUser(UUID vehicleId)
	{
		JourneyLogFilter filter = new JourneyLogFilter();
		filter.userId = User.getCurrentId();
		filter.vehicleId = vehicleId;
		filter.state = EntityState.Active;
		// Only one row is requested; which active log comes first is decided by the ordering that
		// getByFilter applies for JourneyLogFilter.
		filter.limitRows = 1l;
		List<JourneyLog> logs = SfaApp.getInstance().getDao(JourneyLog.class).getByFilter(filter);
		// An empty result gives null, so callers have to check for it before using the log.
		if (logs.size() > 0)
		{
			return logs.get(0);
		}
		return null;
	}

	/**
	 * Read-only view of a JourneyLog for JSON output; its field names are camelCase, while
	 * updateFromJson reads PascalCase keys.
	 */
	public static class Json extends SfaEntity.Json
	{
		public final Date createDatetime;
		public final UUID vehicleId;
		public final UUID userId;
		public final UUID activityId;
		public final UUID orgUnitId;
		public final String startLocation;
		public final String endLocation;
		public final Date startDatetime;
		public final Date endDatetime;
		public final SfaDecimal startOdometer;
		public final SfaDecimal endOdometer;
		public final SfaDecimal changeOdometer;
		public final JourneyType journeyType;
		public final String purpose;
		public final EntityState state;

		public Json(JourneyLog journeyLog)
		{
			// The base-class part of the snapshot is filled by the SfaEntity.Json constructor; the
			// fields below copy the references returned by the getters.
			super(journeyLog);

			createDatetime = journeyLog.getCreatedDateTime();
			vehicleId = journeyLog.getVehicleId();
			userId = journeyLog.getUserId();
			activityId = journeyLog.getActivityId();
			orgUnitId = journeyLog.getOrgUnitId();
			startLocation = journeyLog.getStartLocation();
			endLocation = journeyLog.getEndLocation();
			startDatetime = journeyLog.getStartDateTime();
			endDatetime = journeyLog.getEndDateTime();
			startOdometer = journeyLog.getStartOdometer();
			endOdometer = journeyLog.getEndOdometer();
			changeOdometer = journeyLog.getChangeOdometer();
			journeyType = journeyLog.getJourneyType();
			purpose = journeyLog.getPurpose();
			state = journeyLog.getState();
		}
	}

	@Override
	public String getName()
	{
		// The date part comes from the end time and the two times are formatted as HH:mm in the
		// default time zone; a journey from 08:05 to 17:30 gives the numeric end date followed by
		// "08:05 - 17:30". Both dates must be set for this to work.
		return android.text.format.DateUtils.formatDateTime(SfaApp.getContext(), DateUtils.getDatePart(getEndDateTime()).getTime(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_NUMERIC_DATE) + " " + new SimpleDateFormat("HH:mm").format(getStartDateTime()) + " - " + new SimpleDateFormat("HH:mm").format(getEndDateTime());
	}


}

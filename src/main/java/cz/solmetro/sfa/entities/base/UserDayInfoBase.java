/*
 * Holds one user's working day as an ORMLite row whose column names are the constants below, and
 * exposes the getters marked @JSON for serialization. Each setter passes the old and new value to
 * the inherited requestUpload so the change is tracked for upload. updateFromJson and
 * updateProperties overwrite every field from server data without calling requestUpload. finishDay
 * sets the end time, then recomputes hours (which may move the end time), then derives the
 * finished flag from the end time, and saves. setLocation copies an Android fix into either the
 * start or the end fields, depending on the form mode, and stores a separate DeviceLocation row.
 */
package cz.solmetro.sfa.entities.base;

import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.android.hw.DeviceSystemIdentification;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.SfaDateFormatter;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.DeviceLocation;
import cz.solmetro.sfa.entities.DeviceLocationType;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.entities.UserDayInfoFormMode;
import cz.solmetro.sfa.entities.WorkDayType;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, but createDeviceLocationRecord casts this to UserDayInfo, so every concrete instance
 * must be a UserDayInfo or location recording fails with a wrapped ClassCastException.
 */
public abstract class UserDayInfoBase extends UploadableEntity implements Serializable,
		INameProvider
{

	/**
	 * Changing this value makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 360064039665769272L;

	public static final String TABLE_NAME = "tblUserDayInfo";

	/**
	 * These names are used in the DatabaseField annotations below, so renaming one renames the
	 * stored column.
	 */
	public static final String FIELD_NAME_BEGIN_TIME = "begin_time";
	public static final String FIELD_NAME_END_TIME = "end_time";
	public static final String FIELD_NAME_FIRST_VISIT_TIME = "first_visit_time";
	public static final String FIELD_NAME_NOTE = "note";
	public static final String FIELD_NAME_DAILY_TARGET = "daily_target";
	public static final String FIELD_NAME_WORKDAY_TYPE = "workday_type";
	public static final String FIELD_NAME_DATE = "date";
	public static final String FIELD_NAME_TOTAL_WORKING_HOURS = "total_working_hours";
	public static final String FIELD_NAME_INITIAL_LATITUDE = "initial_latitude";
	public static final String FIELD_NAME_INITIAL_LONGITUDE = "initial_longitude";
	public static final String FIELD_NAME_END_LATITUDE = "end_latitude";
	public static final String FIELD_NAME_END_LONGITUDE = "end_longitude";
	public static final String FIELD_NAME_INITIAL_LOCATION_TYPE = "initial_location_type";
    public static final String FIELD_NAME_INITIAL_LOCATION_ACCURACY = "initial_location_accuracy";
    public static final String FIELD_NAME_INITIAL_IS_GPS_ACTIVE = "initial_is_gps_active";
    public static final String FIELD_NAME_END_LOCATION_TYPE = "end_location_type";
    public static final String FIELD_NAME_END_LOCATION_ACCURACY = "end_location_accuracy";
    public static final String FIELD_NAME_END_IS_GPS_ACTIVE = "end_is_gps_active";
	public static final String FIELD_NAME_IS_FINISHED = "is_finished";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_PLANNED_INITIAL_LATITUDE = "planned_initial_latitude";
    public static final String FIELD_NAME_PLANNED_INITIAL_LONGITUDE = "planned_initial_longitude";
    public static final String FIELD_NAME_PLANNED_INITIAL_BEGIN_TIME = "planned_initial_begin_time";
    public static final String FIELD_NAME_PLANNED_END_LATITUDE = "planned_end_latitude";
    public static final String FIELD_NAME_PLANNED_END_LONGITUDE = "planned_end_longitude";

    /**
     * Not null. The dated constructor sets it to Active. Outside that constructor, only
     * updateProperties changes it, because there is no setter.
     */
    @DatabaseField(columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
    private EntityState state;

	/**
	 * Indexed and not null. It is set only by the dated constructor and updateProperties, so a
	 * record keeps its day once created locally.
	 */
	@DatabaseField(columnName = FIELD_NAME_DATE, persisterClass = SfaDateType.class, index = true, canBeNull = false)
	private SfaDate date;

	/**
	 * Derived value with no public setter: updateTotalWorkingHours computes it, and
	 * updateProperties overwrites it.
	 */
	@DatabaseField(columnName = FIELD_NAME_TOTAL_WORKING_HOURS, persisterClass = SfaDecimalType.class, canBeNull = false)
	private SfaDecimal totalWorkingHours;

	@DatabaseField(columnName = FIELD_NAME_BEGIN_TIME, canBeNull = true)
	private Date beginTime;

	@DatabaseField(columnName = FIELD_NAME_END_TIME, canBeNull = true)
	private Date endTime;

	/**
	 * The column is not null, so the dated constructor gives it an initial value. Passing null
	 * through setNote or updateProperties would break the constraint at save time.
	 */
	@DatabaseField(columnName = FIELD_NAME_NOTE, canBeNull = false)
	private String note;

	@DatabaseField(columnName = FIELD_NAME_FIRST_VISIT_TIME, canBeNull = true)
	private Date firstVisitTime;

	@DatabaseField(columnName = FIELD_NAME_DAILY_TARGET, canBeNull = false)
	private String dailyTarget;

	@DatabaseField(columnName = FIELD_NAME_WORKDAY_TYPE, persisterClass = SfaEnumType.class, canBeNull = false)
	private WorkDayType workdayType;

	/**
	 * Filled by setLocation in START_DAY mode. It stays null until a start fix is recorded or
	 * server data supplies it.
	 */
	@DatabaseField(columnName = FIELD_NAME_INITIAL_LATITUDE, persisterClass = SfaDecimalType.class, canBeNull = true)
	private SfaDecimal _initialLatitude;

	@DatabaseField(columnName = FIELD_NAME_INITIAL_LONGITUDE, persisterClass = SfaDecimalType.class, canBeNull = true)
	private SfaDecimal _initialLongitude;

	/**
	 * Filled by setLocation in any mode other than START_DAY.
	 */
	@DatabaseField(columnName = FIELD_NAME_END_LATITUDE, persisterClass = SfaDecimalType.class, canBeNull = true)
	private SfaDecimal _endLatitude;

	@DatabaseField(columnName = FIELD_NAME_END_LONGITUDE, persisterClass = SfaDecimalType.class, canBeNull = true)
	private SfaDecimal _endLongitude;

	/**
	 * The dated constructor sets it to UNKNOWN. setLocation replaces it only for network or GPS
	 * providers, so a fix from any other provider leaves the earlier value.
	 */
	@DatabaseField(columnName = FIELD_NAME_INITIAL_LOCATION_TYPE, persisterClass = SfaEnumType.class, canBeNull = true)
	private LocationSourceType _initialLocationType;

    @DatabaseField(columnName = FIELD_NAME_INITIAL_LOCATION_ACCURACY, persisterClass = SfaDecimalType.class, canBeNull = true)
    private SfaDecimal _initialLocationAccuracy;

    @DatabaseField(columnName = FIELD_NAME_INITIAL_IS_GPS_ACTIVE, canBeNull = true)
    private Boolean _initialIsGpsActive;

    @DatabaseField(columnName = FIELD_NAME_END_LOCATION_TYPE, persisterClass = SfaEnumType.class, canBeNull = true)
    private LocationSourceType _endLocationType;

    @DatabaseField(columnName = FIELD_NAME_END_LOCATION_ACCURACY, persisterClass = SfaDecimalType.class, canBeNull = true)
    private SfaDecimal _endLocationAccuracy;

    @DatabaseField(columnName = FIELD_NAME_END_IS_GPS_ACTIVE, canBeNull = true)
    private Boolean _endIsGpsActive;

	/**
	 * Primitive and not null. finishDay sets it true exactly when an end time exists after hours
	 * are recomputed.
	 */
	@DatabaseField(columnName = FIELD_NAME_IS_FINISHED, canBeNull = false)
	private boolean _isFinished;

    /**
     * Planned values are written only through their setters or updateProperties. Nothing in this
     * class derives them from device fixes.
     */
    @DatabaseField(columnName = FIELD_NAME_PLANNED_INITIAL_LATITUDE, persisterClass = SfaDecimalType.class, canBeNull = true)
    private SfaDecimal _plannedInitialLatitude;

    @DatabaseField(columnName = FIELD_NAME_PLANNED_INITIAL_LONGITUDE, persisterClass = SfaDecimalType.class, canBeNull = true)
    private SfaDecimal _plannedInitialLongitude;

    @DatabaseField(columnName = FIELD_NAME_PLANNED_END_LATITUDE, persisterClass = SfaDecimalType.class, canBeNull = true)
    private SfaDecimal _plannedEndLatitude;

    @DatabaseField(columnName = FIELD_NAME_PLANNED_END_LONGITUDE, persisterClass = SfaDecimalType.class, canBeNull = true)
    private SfaDecimal _plannedEndLongitude;

    @DatabaseField(columnName = FIELD_NAME_PLANNED_INITIAL_BEGIN_TIME, canBeNull = true)
    private Date _plannedInitialBeginTime;

    public EntityState getState()
    {
        return state;
    }

    @JSON(include = true)
	public SfaDate getDate()
	{
		return date;
	}

    @JSON(include = true)
	public Date getBeginTime()
	{
		return beginTime;
	}

	public void setBeginTime(Date beginTime)
	{
		// Unlike the later setters, this one calls requestUpload before assigning, but it still
		// passes the value held before the change. Changing the begin time does not recompute
		// totalWorkingHours; only finishDay does.
		requestUpload(this.beginTime, beginTime);
		this.beginTime = beginTime;
	}

    @JSON(include = true)
	public Date getEndTime()
	{
		return endTime;
	}

    @JSON(include = true)
	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		requestUpload(this.note, note);
		this.note = note;
	}

    @JSON(include = true)
	public Date getFirstVisitTime()
	{
		return firstVisitTime;
	}

	public void setFirstVisitTime(Date firstVisitTime)
	{
		requestUpload(this.firstVisitTime, firstVisitTime);
		this.firstVisitTime = firstVisitTime;
	}

    @JSON(include = true)
	public String getDailyTarget()
	{
		return dailyTarget;
	}

	public void setDailyTarget(String dailyTarget)
	{
		requestUpload(this.dailyTarget, dailyTarget);
		this.dailyTarget = dailyTarget;
	}

    @JSON(include = true)
	public WorkDayType getWorkdayType()
	{
		return workdayType;
	}

	public void setWorkdayType(WorkDayType workdayType)
	{
		requestUpload(this.workdayType, workdayType);
		this.workdayType = workdayType;
	}

    @JSON(include = true)
	public SfaDecimal getTotalWorkingHours()
	{
		return totalWorkingHours;
	}

    @JSON(include = true)
	public SfaDecimal getInitialLatitude()
	{
		return _initialLatitude;
	}

	public void setInitialLatitude(SfaDecimal latitude)
	{
		// The previous value is captured before the overwrite so requestUpload receives both sides
		// of the change. The other field setters below follow the same pattern.
		final SfaDecimal oldValue = _initialLatitude;
		_initialLatitude = latitude;
		requestUpload(oldValue, latitude);
	}

    @JSON(include = true)
	public SfaDecimal getInitialLongitude()
	{
		return _initialLongitude;
	}

	public void setInitialLongitude(SfaDecimal longitude)
	{
		final SfaDecimal oldValue = _initialLongitude;
		_initialLongitude = longitude;
		requestUpload(oldValue, longitude);
	}

    @JSON(include = true)
	public SfaDecimal getEndLatitude()
	{
		return _endLatitude;
	}

	public void setEndLatitude(SfaDecimal latitide)
	{
		final SfaDecimal oldValue = _endLatitude;
		_endLatitude = latitide;
		requestUpload(oldValue, latitide);
	}

    @JSON(include = true)
	public SfaDecimal getEndLongitude()
	{
		return _endLongitude;
	}

	public void setEndLongitude(SfaDecimal longitude)
	{
		final SfaDecimal oldValue = _endLongitude;
		_endLongitude = longitude;
		requestUpload(oldValue, longitude);
	}

    @JSON(include = true)
	public LocationSourceType getInitialLocationType()
	{
		return _initialLocationType;
	}

	public void setInitialLocationType(LocationSourceType type)
	{
		final LocationSourceType oldValue = _initialLocationType;
		_initialLocationType = type;
		requestUpload(oldValue, type);
	}

    @JSON(include = true)
    public SfaDecimal getInitialLocationAccuracy()
    {
        return _initialLocationAccuracy;
    }

    public void setInitialLocationAccuracy(SfaDecimal accuracy)
    {
        final SfaDecimal oldValue = _initialLocationAccuracy;
        _initialLocationAccuracy = accuracy;
        requestUpload(oldValue, accuracy);
    }

    @JSON(include = true)
    public Boolean getInitialIsGpsActive()
    {
        return _initialIsGpsActive;
    }

    public void setInitialIsGpsActive(Boolean gpsActive)
    {
        final Boolean oldValue = _initialIsGpsActive;
        _initialIsGpsActive = gpsActive;
        requestUpload(oldValue, gpsActive);
    }

    @JSON(include = true)
	public LocationSourceType getEndLocationType()
	{
		return _endLocationType;
	}

	public void setEndLocationType(LocationSourceType type)
	{
		final LocationSourceType oldValue = _endLocationType;
		_endLocationType = type;
		requestUpload(oldValue, type);
	}

    @JSON(include = true)
    public SfaDecimal getEndLocationAccuracy()
    {
        return _endLocationAccuracy;
    }

    public void setEndLocationAccuracy(SfaDecimal accuracy)
    {
        final SfaDecimal oldValue = _endLocationAccuracy;
        _endLocationAccuracy = accuracy;
        requestUpload(oldValue, accuracy);
    }

    @JSON(include = true)
    public Boolean getEndIsGpsActive()
    {
        return _endIsGpsActive;
    }

    public void setEndIsGpsActive(Boolean gpsActive)
    {
        final Boolean oldValue = _endIsGpsActive;
        _endIsGpsActive = gpsActive;
        requestUpload(oldValue, gpsActive);
    }

    @JSON(include = true)
    public boolean getIsFinished()
    {
        return _isFinished;
    }

    @JSON(include = true)
    public SfaDecimal getPlannedInitialLatitude()
    {
        return _plannedInitialLatitude;
    }

    public void setPlannedInitialLatitude(SfaDecimal latitude)
    {
        final SfaDecimal oldValue = _plannedInitialLatitude;
        _plannedInitialLatitude = latitude;
        requestUpload(oldValue, latitude);
    }

    @JSON(include = true)
    public SfaDecimal getPlannedInitialLongitude()
    {
        return _plannedInitialLongitude;
    }

    public void setPlannedInitialLongitude(SfaDecimal longitude)
    {
        final SfaDecimal oldValue = _plannedInitialLongitude;
        _plannedInitialLongitude = longitude;
        requestUpload(oldValue, longitude);
    }

    @JSON(include = true)
    public Date getPlannedInitialBeginTime()
    {
        return _plannedInitialBeginTime;
    }

    public void setPlannedInitialBeginTime(Date beginTime)
    {
        // oldLongitude here holds the previous planned begin time, not a coordinate.
        final Date oldLongitude = _plannedInitialBeginTime;
        _plannedInitialBeginTime = beginTime;
        requestUpload(oldLongitude, beginTime);
    }

    @JSON(include = true)
    public SfaDecimal getPlannedEndLatitude()
    {
        return _plannedEndLatitude;
    }

    public void setPlannedEndLatitude(SfaDecimal latitude)
    {
        final SfaDecimal oldValue = _plannedEndLatitude;
        _plannedEndLatitude = latitude;
        requestUpload(oldValue, latitude);
    }

    @JSON(include = true)
    public SfaDecimal getPlannedEndLongitude()
    {
        return _plannedEndLongitude;
    }

    public void setPlannedEndLongitude(SfaDecimal longitude)
    {
        final SfaDecimal oldValue = _plannedEndLongitude;
        _plannedEndLongitude = longitude;
        requestUpload(oldValue, longitude);
    }

    ////////////////////////////////////////////////////////////////////////////

	@Override
	@JSON(include = false)
	public String getName()
	{
		// Formats the day with the application context for display. It is excluded from JSON, so
		// it never reaches the server.
		return new SfaDateFormatter().format(SfaApp.getContext(), getDate());
	}

	public UserDayInfoBase()
	{
		// Leaves every field null and _isFinished false, ready for ORMLite to fill the columns
		// from a stored row. Do not use it to create a new day, because the non-null columns would
		// stay empty.
		Log.i("UserDay", "UserDayInfo()");
	}

	public UserDayInfoBase(SfaDate date)
	{
		// date.toLong() throws NullPointerException when date is null, before any field is set.
		Log.i("UserDay", "UserDayInfo(" + date.toLong() + ")");
		this.state = EntityState.Active;
		this.date = date;
		this.note = "";
		this.workdayType = WorkDayType.WORKING;
		this.dailyTarget = "";
		this.totalWorkingHours = SfaDecimal.ZERO;
		// The location types go through their setters, so they pass through requestUpload like
		// user edits.
		this.setInitialLocationType(LocationSourceType.UNKNOWN);
		this.setEndLocationType(LocationSourceType.UNKNOWN);

        this._isFinished = false;

        // The no-argument requestUpload flags the brand-new record for upload as a whole.
        this.requestUpload();
	}

	/**
	 * Example: begin 08:00 and end 16:30 on the same day keeps the end and yields 510 minutes,
	 * which is 8.5 hours. With a begin time set, finishDay(null) has its end replaced by the next
	 * midnight, so the day still counts as finished. With no begin time, the end stays as given,
	 * the hours become zero, and the day is finished only if a non-null end was passed.
	 */
	public void finishDay(Date endTime)
	{
		final Date oldValue = this.endTime;
		this.endTime = endTime;
		requestUpload(oldValue, this.endTime);

		// Must run after endTime is assigned, because it reads and may replace that value.
		updateTotalWorkingHours();

		final Boolean oldIsFinished = _isFinished;
		// Read after updateTotalWorkingHours so the flag reflects any end time it substituted.
		_isFinished = this.endTime != null;
		requestUpload(oldIsFinished, _isFinished);

		// This is the only method here that persists itself. Setters and setLocation leave saving
		// to the caller.
		this.save();
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		// The id is set before the other values are parsed. If a later read throws, the id has
		// changed but every other field keeps its old value, because updateProperties is reached
		// only after all arguments are evaluated.
		this.setId(UUID.fromString(json.getString("Id")));
		// Id, Date, Note and DailyTarget use getString, so a missing key throws JSONException.
		// BeginTime, EndTime and FirstVisitTime use optString with a null default, so a missing
		// key passes null to the date parser.
		updateProperties(
				JsonUtility.GetEnum(json, "State", false, EntityState.class),
				DateUtils.getSfaDateFromAspJson(json.getString("Date")),
				JsonUtility.GetSfaDecimal(json, "TotalWorkingHours", false),
				DateUtils.getDateFromAspJson(json.optString("BeginTime", null)),
				DateUtils.getDateFromAspJson(json.optString("EndTime", null)),
				json.getString("Note"),
				DateUtils.getDateFromAspJson(json.optString("FirstVisitTime", null)),
				json.getString("DailyTarget"),
				JsonUtility.GetEnum(json, "WorkDayType", false, WorkDayType.class),
				JsonUtility.GetSfaDecimal(json, "InitialLatitude", true),
				JsonUtility.GetSfaDecimal(json, "InitialLongitude", true),
				JsonUtility.GetSfaDecimal(json, "EndLatitude", true),
				JsonUtility.GetSfaDecimal(json, "EndLongitude", true),
				JsonUtility.GetEnum(json, "InitialLocationType", false, LocationSourceType.class),
				JsonUtility.GetSfaDecimal(json, "InitialLocationAccuracy", true),
				JsonUtility.GetBoolean(json, "InitialIsGpsActive", true),
				JsonUtility.GetEnum(json, "EndLocationType", false, LocationSourceType.class),
				JsonUtility.GetSfaDecimal(json, "EndLocationAccuracy", true),
				JsonUtility.GetBoolean(json, "EndIsGpsActive", true),
				JsonUtility.GetBoolean(json, "IsFinished", false),
                JsonUtility.GetSfaDecimal(json, "PlannedInitialLatitude", 6, true),
                JsonUtility.GetSfaDecimal(json, "PlannedInitialLongitude", 6, true),
                JsonUtility.GetDate(json, "PlannedInitialBeginTime", true),
                JsonUtility.GetSfaDecimal(json, "PlannedEndLatitude", 6, true),
                JsonUtility.GetSfaDecimal(json, "PlannedEndLongitude", 6, true));
	}

	/**
	 * Assigns every field directly and never calls requestUpload, so values applied here are not
	 * flagged as local changes. Null values are stored as given, even for columns declared not
	 * null.
	 */
	public void updateProperties(EntityState state,
                                 SfaDate date,
                                 SfaDecimal totalWorkingHours,
                                 Date beginTime,
                                 Date endTime,
                                 String note,
                                 Date firstVisitTime,
								 String dailyTarget,
                                 WorkDayType workdayType,
                                 SfaDecimal initialLatitude,
                                 SfaDecimal initialLongitude,
                                 SfaDecimal endLatitude,
                                 SfaDecimal endLongitude,
                                 LocationSourceType initialLocationType,
                                 SfaDecimal initialLocationAccuracy,
                                 Boolean initialIsGpsActive,
                                 LocationSourceType endLocationType,
                                 SfaDecimal endLocationAccuracy,
                                 Boolean endIsGpsActive,
                                 boolean isFinished,
                                 SfaDecimal plannedInitialLatitude,
                                 SfaDecimal plannedInitialLongitude,
                                 Date plannedInitialBeginTime,
                                 SfaDecimal plannedEndLatitude,
                                 SfaDecimal plannedEndLongitude)
	{
		// date.toLong() throws NullPointerException when date is null, before any field is
		// assigned.
		Log.i("UserDay", "UserDayInfo(" + date.toLong() + ")");
		this.state = state;
		this.date = date;
		this.totalWorkingHours = totalWorkingHours;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.note = note;
		this.firstVisitTime = firstVisitTime;
		this.dailyTarget = dailyTarget;
		this.workdayType = workdayType;
        this._initialLatitude = initialLatitude;
        this._initialLongitude = initialLongitude;
        this._endLatitude = endLatitude;
		this._endLongitude = endLongitude;
		this._initialLocationType = initialLocationType;
        this._initialLocationAccuracy = initialLocationAccuracy;
        this._initialIsGpsActive = initialIsGpsActive;

        this._endLocationType = endLocationType;
        this._endLocationAccuracy = endLocationAccuracy;
        this._endIsGpsActive = endIsGpsActive;
		this._isFinished = isFinished;

        this._plannedInitialLatitude = plannedInitialLatitude;
        this._plannedInitialLongitude = plannedInitialLongitude;
        this._plannedInitialBeginTime = plannedInitialBeginTime;
        this._plannedEndLatitude = plannedEndLatitude;
        this._plannedEndLongitude = plannedEndLongitude;
    }

    @Override
	public void finishUpload()
	{
		// Clears the change tracking that requestUpload built up, once the upload has completed.
		setNotChanged();
	}

	@JSON(include = false)
	public boolean hasStarted()
	{
		return getBeginTime() != null;
	}

	@JSON(include = false)
	public boolean hasEnded()
	{
		return getEndTime() != null;
	}

	@JSON(include = false)
	public boolean isOpen()
	{
		// True only while a begin time exists without an end time. After finishDay on a started
		// day, an end time is always present, so this returns false.
		return hasStarted() && !hasEnded();
	}

	/**
	 * Any mode other than START_DAY writes the end fields. Coordinates go through Double.toString,
	 * so SfaDecimal receives the double's decimal text, for example 50.0875 becomes "50.0875".
	 * Accuracy is written only when the fix reports one, otherwise the previous value stays. The
	 * record itself is not saved here, but the DeviceLocation row is.
	 */
	public void setLocation(LocationManager manager, Location location, UserDayInfoFormMode mode)
	{
		if (mode == UserDayInfoFormMode.START_DAY)
		{
			this.setInitialLatitude(new SfaDecimal(Double.toString(location.getLatitude())));
			this.setInitialLongitude(new SfaDecimal(Double.toString(location.getLongitude())));
		}
		else
		{
			this.setEndLatitude(new SfaDecimal(Double.toString(location.getLatitude())));
			this.setEndLongitude(new SfaDecimal(Double.toString(location.getLongitude())));
		}

		// getProvider() returning null would throw here. A provider other than network or GPS
		// leaves the stored location type unchanged.
		if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
		{
			if (mode == UserDayInfoFormMode.START_DAY)
				this.setInitialLocationType(LocationSourceType.NETWORK);
			else
				this.setEndLocationType(LocationSourceType.NETWORK);
		}
		else if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
		{
			if (mode == UserDayInfoFormMode.START_DAY)
				this.setInitialLocationType(LocationSourceType.GPS);
			else
				this.setEndLocationType(LocationSourceType.GPS);
		}

		if (location.hasAccuracy())
		{
		    if (mode == UserDayInfoFormMode.START_DAY)
                this.setInitialLocationAccuracy(new SfaDecimal(Double.toString(location.getAccuracy())));
            else
                this.setEndLocationAccuracy(new SfaDecimal(Double.toString(location.getAccuracy())));
		}

        // Records whether the GPS provider is enabled on the manager at call time, regardless of
        // which provider produced this fix.
        if (mode == UserDayInfoFormMode.START_DAY)
            this.setInitialIsGpsActive(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        else
            this.setEndIsGpsActive(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));

		// Runs after all day fields are updated, but the DeviceLocation row is saved even though
		// this record is not.
		this.createDeviceLocationRecord(manager, location, mode);
	}

	/**
	 * Creates the row on the same database as this record and links it both as the UserDayInfo
	 * and, through setOwnerId, to this id. The id must therefore be assigned before the call. Any
	 * failure, including SQL errors and the cast, is rethrown unchecked.
	 */
	private void createDeviceLocationRecord(LocationManager manager, Location location, UserDayInfoFormMode mode) {
		try {
			final DeviceLocation loc = new DeviceLocation(location);
            loc.setDb(getDb());
            loc.setUserDayInfo((UserDayInfo) this);
            loc.setType(mode == UserDayInfoFormMode.START_DAY
                    ? DeviceLocationType.START_DAY
                    : DeviceLocationType.END_DAY);
			loc.setIsGpsProviderEnabled(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
            loc.setDeviceSystemIdentification(new DeviceSystemIdentification(Application::getInstance).asString());
            loc.setOwnerId(getId());
			loc.save();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Not a DatabaseField, so a row loaded from the database has no tenant until setTenant is
	 * called.
	 */
	ITenant _tenant = null;

	public void setTenant(ITenant tenant)
	{
		_tenant = tenant;
	}

	@Override
	@JSON(include = false)
	public ITenant getTenant()
	{
		return _tenant;
	}

	/**
	 * The result is zero when there is no begin time; in that case the end time is left untouched.
	 * Example: begin 22:00 on day 1 and end 02:00 on day 2 are not the same day, so the end
	 * becomes 00:00 of day 2, giving 120 minutes, which is 2 hours.
	 */
	private void updateTotalWorkingHours()
	{
		SfaDecimal hours = SfaDecimal.ZERO;

		// an open or multi-day record is closed at midnight after the begin day
		if (this.beginTime != null && (this.endTime == null || !DateUtils.isSameDay(this.beginTime, this.endTime)))
		{
			// getDatePart strips the time from the begin instant, and adding one day gives the
			// following midnight used as the new end.
			final Date date = this.beginTime;
			final Date datePart = DateUtils.getDatePart(date);
			final Date dateAux = DateUtils.addDays(datePart, 1);

			final Date oldValue = this.endTime;
			this.endTime = dateAux;
			requestUpload(oldValue, this.endTime);
		}

		if (this.beginTime != null)
		{
			// endTime is non-null here, because an open record received a substituted end time
			// just above.
			final long minutes = DateUtils.minutesBetween(this.beginTime, this.endTime);
			hours = new SfaDecimal(minutes).divide(60);
		}

		final SfaDecimal oldValue = this.totalWorkingHours;
		this.totalWorkingHours = hours;
		requestUpload(oldValue, this.totalWorkingHours);
	}
}

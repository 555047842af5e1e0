/*
 * Stores timed intervals on an owner, identified by a type string and a UUID, in tblStopwatch,
 * together with kind, state, input type, start and end times and a duration in seconds. Public
 * setters report each change through requestUpload so the record is queued for upload. Server data
 * instead goes through updateFromJson and updateProperties, which write fields directly. Uploading
 * is gated by canUpload, which waits on the related activity, and finishUpload clears the changed
 * flag. The outgoing payload is the immutable Json snapshot built by getJsonData.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblStopwatch")
public class Stopwatch extends UploadableEntity implements IJsonProvider {
	private static final long serialVersionUID = 1L;

	/**
	 * Column names used by the ORMLite annotations below; they extend the inherited upload
	 * columns, so queries can reference both sets through one class.
	 */
	public static class Fields extends UploadableEntity.Fields {
		public static final String CREATED_IN_ACTIVITY_ID = "created_in_activity_id";
		public static final String STATE = "state";
		public static final String OWNER_ID = "owner_id";
		public static final String OWNER_TYPE = "owner_type";
		public static final String KIND = "kind";
		public static final String START_DATE_TIME = "start_date_time";
		public static final String END_DATE_TIME = "end_date_time";
		public static final String DURATION_IN_SEC = "duration_in_sec";
		public static final String INPUT_TYPE = "input_type";

		public static final String TABLE_NAME = "tblStopwatch";
	}

	/**
	 * The enum is stored through SfaEnumType, so the database holds the enum's char code rather
	 * than its name.
	 */
	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;
	/**
	 * The only nullable link here; when it is null, canUpload lets the record go without
	 * consulting any activity.
	 */
	@DatabaseField(columnName = Fields.CREATED_IN_ACTIVITY_ID, canBeNull = true)
	private UUID _createdInActivityId;
	@DatabaseField(columnName = Fields.OWNER_TYPE, canBeNull = false)
	private String _ownerType;
	@DatabaseField(columnName = Fields.OWNER_ID, canBeNull = false)
	private UUID _ownerId;
	@DatabaseField(columnName = Fields.KIND, canBeNull = false)
	private String _kind;
	@DatabaseField(columnName = Fields.START_DATE_TIME, canBeNull = false)
	private Date _startDateTime;
	@DatabaseField(columnName = Fields.END_DATE_TIME, canBeNull = true)
	private Date _endDateTime;
	/**
	 * Nullable, like the end time, so a stopwatch that is still running can be saved without
	 * either value.
	 */
	@DatabaseField(columnName = Fields.DURATION_IN_SEC, canBeNull = true)
	private Integer _durationInSec;
	/**
	 * Also persisted by its char code via SfaEnumType, for example MANUAL as 'M'.
	 */
	@DatabaseField(columnName = Fields.INPUT_TYPE, canBeNull = false, persisterClass = SfaEnumType.class)
	private StoreCheckInputType _inputType;

	public Stopwatch() {
	}

	public EntityState getState() {
		return _state;
	}

	/**
	 * Each setter captures the old value before assigning and passes both old and new to
	 * requestUpload, which then compares them. Assigning first would hand it the same value twice.
	 */
	public void setState(final EntityState state) {
		EntityState previous = _state;
		_state = state;
		requestUpload(previous, state);
	}

	public UUID getCreatedInActivityId() {
		return _createdInActivityId;
	}

	public void setCreatedInActivityId(final UUID createdInActivityId) {
		UUID previous = _createdInActivityId;
		_createdInActivityId = createdInActivityId;
		requestUpload(previous, createdInActivityId);
	}

	public String getOwnerType() {
		return _ownerType;
	}

	public void setOwnerType(final String ownerType) {
		String previous = _ownerType;
		_ownerType = ownerType;
		requestUpload(previous, ownerType);
	}

	public UUID getOwnerId() {
		return _ownerId;
	}

	public void setOwnerId(final UUID ownerId) {
		UUID previous = _ownerId;
		_ownerId = ownerId;
		requestUpload(previous, ownerId);
	}

	public String getKind() {
		return _kind;
	}

	public void setKind(final String kind) {
		String previous = _kind;
		_kind = kind;
		requestUpload(previous, kind);
	}

	public Date getStartDateTime() {
		return _startDateTime;
	}

	public void setStartDateTime(final Date startDateTime) {
		Date previous = _startDateTime;
		_startDateTime = startDateTime;
		requestUpload(previous, startDateTime);
	}

	public Date getEndDateTime() {
		return _endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		Date previous = _endDateTime;
		_endDateTime = endDateTime;
		requestUpload(previous, endDateTime);
	}

	public Integer getDurationInSec() {
		return _durationInSec;
	}

	public void setDurationInSec(Integer durationInSec) {
		Integer previous = _durationInSec;
		_durationInSec = durationInSec;
		requestUpload(previous, durationInSec);
	}

	public StoreCheckInputType getInputType() {
		return _inputType;
	}

	public void setInputType(final StoreCheckInputType inputType) {
		StoreCheckInputType previous = _inputType;
		_inputType = inputType;
		requestUpload(previous, inputType);
	}

	@Override
	public void updateFromJson(final JSONObject updater) throws JSONException, SQLException, SfaException {
		// The id is set before the other properties so that the record being updated is identified
		// first.
		setId(JsonUtility.GetUUID(updater, "Id", false));
		updateProperties(JsonUtility.GetEnum(updater, "State", false, EntityState.class),
				JsonUtility.GetString(updater, "OwnerType"),
				JsonUtility.GetUUID(updater, "OwnerId", false), JsonUtility.GetString(updater, "Kind"),
				JsonUtility.GetDate(updater, "StartDateTime", false),
				JsonUtility.GetDate(updater, "EndDateTime", true),
				JsonUtility.GetInteger(updater, "DurationInSec", true),
				JsonUtility.GetEnum(updater, "InputType", false, StoreCheckInputType.class));
	}

	/**
	 * Writes fields directly instead of through the setters, so loading server data triggers no
	 * requestUpload calls and does not mark the record as changed.
	 */
	public void updateProperties(final EntityState state, String ownerType, final UUID ownerId, final String kind,
			final Date startDateTime, final Date endDateTime, final Integer durationInSec,
			final StoreCheckInputType inputType) {
		_state = state;
		_ownerType = ownerType;
		_ownerId = ownerId;
		_kind = kind;
		_startDateTime = startDateTime;
		_endDateTime = endDateTime;
		_durationInSec = durationInSec;
		_inputType = inputType;
	}

	/**
	 * Called once the upload has finished; it clears the changed state that the setters raised.
	 */
	@Override
	public void finishUpload() {
		setNotChanged();
	}

	/**
	 * A stopwatch with no activity link is always uploadable. Otherwise the activity is loaded by
	 * id, and ActivitySfa.canBeRelatedItemsUploaded decides, so the stopwatch can wait on its
	 * activity.
	 */
	@Override
	public boolean canUpload() throws SQLException {
		return getCreatedInActivityId() == null || ActivitySfa.canBeRelatedItemsUploaded(getDao(ActivitySfa.class)
				.load(getCreatedInActivityId()));
	}

	/**
	 * Builds a fresh snapshot on each call, so later setter calls do not alter a payload that has
	 * already been built.
	 */
	@Override
	public Object getJsonData() {
		return new Json(this);
	}

	/**
	 * Copies every entity field into public final fields for serialization, adding to the base
	 * SfaEntity payload. The Date fields share references with the entity.
	 */
	public static class Json extends SfaEntity.Json {
		public final EntityState state;
		public final UUID createdInActivityId;
		public final String ownerType;
		public final UUID ownerId;
		public final String kind;
		public final Date startDateTime;
		public final Date endDateTime;
		public final Integer durationInSec;
		public final StoreCheckInputType inputType;

		public Json(final Stopwatch stopwatch) {
			super(stopwatch);
			this.state = stopwatch.getState();
			this.createdInActivityId = stopwatch.getCreatedInActivityId();
			this.ownerType = stopwatch.getOwnerType();
			this.ownerId = stopwatch.getOwnerId();
			this.kind = stopwatch.getKind();
			this.startDateTime = stopwatch.getStartDateTime();
			this.endDateTime = stopwatch.getEndDateTime();
			this.durationInSec = stopwatch.getDurationInSec();
			this.inputType = stopwatch.getInputType();
		}
	}
}

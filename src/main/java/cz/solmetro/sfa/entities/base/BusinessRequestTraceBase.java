/*
 * Stores a row that links a business request to an activity, a request state and an optional
 * resolution info and comment; it persists the row through ORMLite and exchanges it with the
 * server as JSON. Related entities are kept only as UUID columns. The getters that return entities
 * load them through getDao on every call, and the setters that take entities reduce them to ids
 * with getNullableId before reporting the change to requestUpload. updateFromJson and
 * updateProperties overwrite every field without requestUpload. canUpload defers to the referenced
 * activity, and finishUpload calls setNotChanged.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.BusinessRequestResolutionInfo;
import cz.solmetro.sfa.entities.BusinessRequestState;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BusinessRequestTraceBase extends UploadableEntity implements IJsonProvider {

	public static class Fields extends UploadableEntity.Fields {
		public static final String TABLE_NAME = "tblBusinessRequestTrace";
		public static final String REQUEST_ID = "request_id";
		public static final String EVALUATED_IN_ACTIVITY_ID = "evaluated_in_activity_id";
		public static final String REQUEST_STATE = "request_state";
		public static final String RESOLUTION_INFO_ID = "resolution_info_id";
		public static final String RESOLUTION_COMMENT = "resolution_comment";
	}

	/**
	 * Keys the setters pass to requestUpload; there is no entry for the evaluated-in activity,
	 * whose setters use the keyless form; REQUEST and RESOLUTION_INFO format with
	 * DefaultNameFormatter, REQUEST_STATE with DefaultContextNameFormatter.
	 */
	public static class Properties {
		public static final EntityObjectProperty<BusinessRequest> REQUEST = new EntityObjectProperty<BusinessRequest>(
				R.string.request, new DefaultNameFormatter());
		public static final EntityObjectProperty<BusinessRequestState> REQUEST_STATE = new EntityObjectProperty<BusinessRequestState>(
				R.string.request_state, new DefaultContextNameFormatter());
		public static final EntityObjectProperty<BusinessRequestResolutionInfo> RESOLUTION_INFO = new EntityObjectProperty<BusinessRequestResolutionInfo>(
				R.string.resolution_info, new DefaultNameFormatter());
		public static final StringProperty RESOLUTION_COMMENT = new StringProperty(
				R.string.resolution_comment);
	}

	/**
	 * Holds ids rather than loaded entities, so building it needs no DAO access.
	 */
	public static class Json extends SfaEntity.Json {
		public final UUID requestId;
		public final UUID evaluatedInActivityId;
		public final BusinessRequestState requestState;
		public final UUID resolutionInfoId;
		public final String resolutionComment;

		public Json(BusinessRequestTraceBase e) {
			super(e);
			this.requestId = e._requestId;
			this.evaluatedInActivityId = e._evaluatedInActivityId;
			this.requestState = e._requestState;
			this.resolutionInfoId = e._resolutionInfoId;
			this.resolutionComment = e._resolutionComment;
		}
	}
	private static final long serialVersionUID = 173090455174579306L;

	@DatabaseField(columnName = Fields.REQUEST_ID, canBeNull = false)
	private UUID _requestId;

	public UUID getRequestId() {
		return _requestId;
	}

	/**
	 * Loads the request by id through the DAO each time it is called; the entity caches nothing.
	 */
	public BusinessRequest getRequest() {
		return getDao(BusinessRequest.class).load(_requestId);
	}

	public void setRequestId(UUID value) {
		EntityObjectProperty<BusinessRequest> key = Properties.REQUEST;
		UUID oldValue = _requestId;
		_requestId = value;
		requestUpload(key, oldValue, value);
	}

	/**
	 * Tracked like setRequestId, but takes the id from the entity through getNullableId; the
	 * column it writes is declared non-null.
	 */
	public void setRequest(BusinessRequest value) {
		UUID id = getNullableId(value);
		EntityObjectProperty<BusinessRequest> key = Properties.REQUEST;
		UUID oldId = _requestId;
		_requestId = id;
		requestUpload(key, oldId, id);
	}

	@DatabaseField(columnName = Fields.EVALUATED_IN_ACTIVITY_ID, canBeNull = false)
	private UUID _evaluatedInActivityId;

	public UUID getEvaluatedInActivityId() {
		return _evaluatedInActivityId;
	}

	public ActivitySfa getEvaluatedInActivity() {
		return getDao(ActivitySfa.class).load(_evaluatedInActivityId);
	}

	/**
	 * Uses the two-argument requestUpload without a property key, as setEvaluatedInActivity does.
	 */
	public void setEvaluatedInActivityId(UUID value) {
		UUID oldValue = _evaluatedInActivityId;
		_evaluatedInActivityId = value;
		requestUpload(oldValue, value);
	}

	public void setEvaluatedInActivity(ActivitySfa value) {
		UUID id = getNullableId(value);
		UUID oldId = _evaluatedInActivityId;
		_evaluatedInActivityId = id;
		requestUpload(oldId, id);
	}

	/**
	 * Persisted through SfaEnumType; updateFromJson reads it with GetEnum from the RequestState
	 * key.
	 */
	@DatabaseField(columnName = Fields.REQUEST_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private BusinessRequestState _requestState;

	public BusinessRequestState getRequestState() {
		return _requestState;
	}

	public void setRequestState(BusinessRequestState value) {
		EntityObjectProperty<BusinessRequestState> key = Properties.REQUEST_STATE;
		BusinessRequestState oldValue = _requestState;
		_requestState = value;
		requestUpload(key, oldValue, value);
	}

	/**
	 * Nullable, matching the flag true used when ResolutionInfoId is read from JSON.
	 */
	@DatabaseField(columnName = Fields.RESOLUTION_INFO_ID, canBeNull = true)
	private UUID _resolutionInfoId;

	public UUID getResolutionInfoId() {
		return _resolutionInfoId;
	}

	/**
	 * _resolutionInfoId may be null, so this can call load with a null id.
	 */
	public BusinessRequestResolutionInfo getResolutionInfo() {
		return getDao(BusinessRequestResolutionInfo.class).load(_resolutionInfoId);
	}

	/**
	 * The only setter for this field; it takes an entity and derives the id with getNullableId
	 * before reporting the change.
	 */
	public void setResolutionInfo(BusinessRequestResolutionInfo value) {
		UUID id = getNullableId(value);
		EntityObjectProperty<BusinessRequestResolutionInfo> key = Properties.RESOLUTION_INFO;
		UUID oldId = _resolutionInfoId;
		_resolutionInfoId = id;
		requestUpload(key, oldId, id);
	}

	@DatabaseField(columnName = Fields.RESOLUTION_COMMENT, canBeNull = true)
	private String _resolutionComment;

	public String getResolutionComment() {
		return _resolutionComment;
	}

	public void setResolutionComment(String value) {
		StringProperty key = Properties.RESOLUTION_COMMENT;
		String oldValue = _resolutionComment;
		_resolutionComment = value;
		requestUpload(key, oldValue, value);
	}

	@SuppressWarnings("boxing")
	@Override
	public void updateFromJson(JSONObject o) throws JSONException, SQLException, SfaException {
		// RequestId, EvaluatedInActivityId and RequestState are read with the flag false, matching
		// their non-null columns, while ResolutionInfoId passes true; the id is set before these
		// reads, so a failing read changes only the id.
		setId(JsonUtility.GetUUID(o, "Id", false));
		updateProperties(JsonUtility.GetUUID(o, "RequestId", false),
				JsonUtility.GetUUID(o, "EvaluatedInActivityId", false),
				JsonUtility.GetEnum(o, "RequestState", false, BusinessRequestState.class),
				JsonUtility.GetUUID(o, "ResolutionInfoId", true),
				JsonUtility.GetString(o, "ResolutionComment"));
	}

	@SuppressWarnings("boxing")
	public void updateProperties(UUID requestId, UUID evaluatedInActivityId,
			BusinessRequestState requestState, UUID resolutionInfoId, String resolutionComment) {
		_requestId = requestId;
		_evaluatedInActivityId = evaluatedInActivityId;
		_requestState = requestState;
		_resolutionInfoId = resolutionInfoId;
		_resolutionComment = resolutionComment;
	}

	@Override
	public void finishUpload() {
		// Its only effect after an upload is setNotChanged.
		setNotChanged();
	}

	@Override
	public boolean canUpload() throws SQLException {
		return getEvaluatedInActivity().canUpload();
	}

	@Override
	public Object getJsonData() {
		BusinessRequestTraceBase.Json json = new BusinessRequestTraceBase.Json(this);
		return json;
	}

}

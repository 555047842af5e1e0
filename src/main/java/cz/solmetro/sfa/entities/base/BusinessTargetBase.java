/*
 * Holds one business target row of tblBusinessTarget as an ORMLite-mapped entity that also serves
 * as an ITargetRequest. Values arrive along two paths. Setters hand the previous and new value to
 * the inherited requestUpload. updateFromJson parses a server JSON object and writes every column
 * through updateProperties without calling requestUpload. finishUpload later resets the change
 * state through setNotChanged. Related User and Questionnaire records are loaded by id through the
 * inherited getDao on each call, and two static helpers map a nullable Boolean result to a
 * three-state check box code and back.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.BusinessTargetType;
import cz.solmetro.sfa.entities.ITargetRequest;
import cz.solmetro.sfa.entities.MandatoryMode;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.RecurrenceMode;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BusinessTargetBase extends UploadableEntity implements Serializable, ITargetRequest
{
    private static final long serialVersionUID = 2428401734932999579L;
    public static final String TABLE_NAME = "tblBusinessTarget";
    public static final String FIELD_NAME_NAME = "name";
    public static final String FIELD_NAME_TARGET_TYPE = "target_type";
    public static final String FIELD_NAME_TARGET_VALUE = "target_value";
    public static final String FIELD_NAME_CREATED_BY_ID = "created_by_id";
    public static final String FIELD_NAME_VALID_FROM = "valid_from";
    public static final String FIELD_NAME_VALID_TO = "valid_to";
    public static final String FIELD_NAME_COMMENT = "comment";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_QUESTIONNAIRE_ID = "questionnaire_id";
    public static final String FIELD_NAME_REQUESTED_DATE = "requested_date";
    public static final String FIELD_NAME_RECURRENCE_MODE = "recurrence_mode";
    public static final String FIELD_NAME_AREA_SCOPES_ID = "area_scopes_id";
    public static final String FIELD_NAME_MANDATORY_MODE = "mandatory_mode";
    public static final String FIELD_NAME_IS_VISIBLE_IN_ACTIVITY_IF_CHECK_DONE = "is_visible_in_activity_if_check_done";

    /**
     * Columns marked canBeNull = false must hold a value when the row is written; enum columns are
     * persisted with SfaEnumType and date columns with SfaDateType.
     */
    @DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
    private String _name;

    @DatabaseField(columnName = FIELD_NAME_TARGET_TYPE, persisterClass = SfaEnumType.class, canBeNull = false)
    private BusinessTargetType _targetType;

    @DatabaseField(columnName = FIELD_NAME_TARGET_VALUE, canBeNull = false)
    private String _targetValue;

    @DatabaseField(columnName = FIELD_NAME_CREATED_BY_ID, canBeNull = false)
    private UUID _createdById;

    @DatabaseField(columnName = FIELD_NAME_VALID_FROM, canBeNull = true, persisterClass = SfaDateType.class)
    private SfaDate _validFrom;

    @DatabaseField(columnName = FIELD_NAME_VALID_TO, canBeNull = true, persisterClass = SfaDateType.class)
    private SfaDate _validTo;

    @DatabaseField(columnName = FIELD_NAME_REQUESTED_DATE, canBeNull = true, persisterClass = SfaDateType.class)
    private SfaDate _requestedDate;

    @DatabaseField(columnName = FIELD_NAME_COMMENT, canBeNull = false)
    private String _comment;

    @DatabaseField(columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
    private EntityState _state;

    /**
     * Optional questionnaire link by id; together with the area scope and the three dates it forms
     * the set of nullable columns.
     */
    @DatabaseField(columnName = FIELD_NAME_QUESTIONNAIRE_ID, canBeNull = true)
    private UUID _questionnaireId;

    @DatabaseField(columnName = FIELD_NAME_RECURRENCE_MODE, persisterClass = SfaEnumType.class, canBeNull = false)
    private RecurrenceMode _recurrenceMode;

    /**
     * Written only by updateProperties: there is no setter, and getAreaScopesId is excluded from
     * JSON output.
     */
    @DatabaseField(columnName = FIELD_NAME_AREA_SCOPES_ID, canBeNull = true)
    private UUID _areaScopesId;

    @DatabaseField(columnName = FIELD_NAME_MANDATORY_MODE, persisterClass = SfaEnumType.class, canBeNull = false)
    private MandatoryMode _mandatoryMode;

    @DatabaseField(columnName = FIELD_NAME_IS_VISIBLE_IN_ACTIVITY_IF_CHECK_DONE, canBeNull = false)
    private boolean _isVisibleInActivityIfCheckDone;

    @Override
    @JSON(include = true)
    public String getName()
    {
        return _name;
    }

    /**
     * Passes the old and new value to requestUpload before overwriting, so the inherited upload
     * tracking sees both; the other setters keep this order except setRecurrenceMode and
     * setIsVisibleInActivityIfCheckDone, which store first and pass a saved old value.
     */
    public void setName(String value)
    {
        requestUpload(_name, value);
        _name = value;
    }

    @JSON(include = true)
    public BusinessTargetType getTargetType()
    {
        return _targetType;
    }

    public void setTargetType(BusinessTargetType value)
    {
        requestUpload(_targetType, value);
        _targetType = value;
    }

    @Override
    @JSON(include = true)
    public String getTargetValue()
    {
        return _targetValue;
    }

    public void setTargetValue(String value)
    {
        requestUpload(_targetValue, value);
        _targetValue = value;
    }

    @JSON(include = true)
    public UUID getCreatedById()
    {
        return _createdById;
    }

    public void setCreatedById(UUID value)
    {
        requestUpload(_createdById, value);
        _createdById = value;
    }

	@JSON(include = false)
	public User getCreatedBy()
	{
		// Runs a DAO load by _createdById on every call instead of caching the User; being
		// excluded from JSON keeps serialization from triggering the lookup.
		return getDao(User.class).load(_createdById);
	}

	@JSON(include = true)
    public SfaDate getValidFrom()
    {
        return _validFrom;
    }

    public void setValidFrom(SfaDate value)
    {
        requestUpload(_validFrom, value);
        _validFrom = value;
    }

    @JSON(include = true)
    public SfaDate getValidTo()
    {
        return _validTo;
    }

    public void setValidTo(SfaDate value)
    {
        requestUpload(_validTo, value);
        _validTo = value;
    }

    @Override
    @JSON(include = true)
    public SfaDate getRequestedDate()
    {
        return _requestedDate;
    }

    public void setRequestedDate(SfaDate value)
    {
        requestUpload(_requestedDate, value);
        _requestedDate = value;
    }

    @Override
    @JSON(include = true)
    public String getComment()
    {
        return _comment;
    }

    public void setComment(String value)
    {
        requestUpload(_comment, value);
        _comment = value;
    }

    @JSON(include = true)
    public EntityState getState()
    {
        return _state;
    }

    public void setState(EntityState value)
    {
        requestUpload(_state, value);
        _state = value;
    }

    @JSON(include = true)
    public UUID getQuestionnaireId()
    {
        return _questionnaireId;
    }

    public void setQustionnaireId(UUID value)
    {
        requestUpload(_questionnaireId, value);
        _questionnaireId = value;
    }

    @JSON(include = false)
    public Questionnaire getQuestionnaireProject()
    {
        // Loads the Questionnaire for _questionnaireId through the DAO on each call; excluded from
        // JSON like getCreatedBy.
        return getDao(Questionnaire.class).load(_questionnaireId);
    }

    @JSON(include = false)
    @Override
    public TargetTaskType getTargetTaskType() {
        // Every business target reports TargetTaskType.TARGET, whatever its type, state or dates.
        return TargetTaskType.TARGET;
    }

    @JSON(include = false)
    @Override
    public IContextNameProvider getCategoryType() {
        // Reuses the target type as the category, which compiles because BusinessTargetType is an
        // IContextNameProvider.
        return getTargetType();
    }

    public RecurrenceMode getRecurrenceMode()
    {
        return _recurrenceMode;
    }

    public void setRecurrenceMode(RecurrenceMode value)
    {
        // The old mode is saved before the assignment so requestUpload still receives the previous
        // value even though the field is written first.
        RecurrenceMode oldValue = _recurrenceMode;
        _recurrenceMode = value;
        requestUpload(oldValue, value);
    }

    @JSON(include = false)
    public UUID getAreaScopesId() {
        return _areaScopesId;
    }

    @JSON(include = true)
    public MandatoryMode getMandatoryMode()
    {
        return _mandatoryMode;
    }

    public void setMandatoryMode(MandatoryMode value)
    {
        requestUpload(_mandatoryMode, value);
        _mandatoryMode = value;
    }

    public boolean getIsVisibleInActivityIfCheckDone()
    {
        return _isVisibleInActivityIfCheckDone;
    }

    public void setIsVisibleInActivityIfCheckDone(boolean value)
    {
        // The previous flag is captured as a Boolean before the field changes, so requestUpload
        // gets both values as objects.
        Boolean oldValue = _isVisibleInActivityIfCheckDone;
        _isVisibleInActivityIfCheckDone = value;
        requestUpload(oldValue, value);
    }

    @Override
    public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
    {
        // Id is set first; if a later key is missing, getString throws JSONException and leaves
        // the new Id in place with all other fields unchanged, because updateProperties runs only
        // after every argument has been parsed.
        setId(UUID.fromString(jsonObject.getString("Id")));
        // A JSON null CreatedById becomes a null UUID instead of reaching UUID.fromString.
        UUID createdById = !jsonObject.isNull("CreatedById") ? UUID.fromString(jsonObject.getString("CreatedById")) : null;
        // The boolean passed to GetUUID is true for QuestionnaireId and AreaScopesId, the two UUID
        // columns declared nullable; the date strings go through the ASP JSON date parser.
        updateProperties(jsonObject.getString("Name"),
                JsonUtility.GetEnum(jsonObject, "TargetType", false, BusinessTargetType.class),
                jsonObject.getString("TargetValue"),
                createdById,
                DateUtils.getSfaDateFromAspJson(jsonObject.getString("ValidFrom")),
                DateUtils.getSfaDateFromAspJson(jsonObject.getString("ValidTo")),
                DateUtils.getSfaDateFromAspJson(jsonObject.getString("RequestedDate")),
                jsonObject.getString("Comment"),
                JsonUtility.GetEnum(jsonObject, "State", false, EntityState.class),
                JsonUtility.GetUUID(jsonObject, "QuestionnaireId", true),
                JsonUtility.GetEnum(jsonObject, "RecurrenceMode", false, RecurrenceMode.class),
                JsonUtility.GetUUID(jsonObject, "AreaScopesId", true),
                JsonUtility.GetEnum(jsonObject, "MandatoryMode", false, MandatoryMode.class),
                JsonUtility.GetBoolean(jsonObject, "IsVisibleInActivityIfCheckDone", false)
        );
    }

    public void updateProperties(String value,
                                 BusinessTargetType businessTargetType,
                                 String targetValue,
                                 UUID createdById,
                                 SfaDate validFrom,
                                 SfaDate validTo,
                                 SfaDate requestedDate,
                                 String comment,
                                 EntityState state,
                                 UUID questionnaireId,
                                 RecurrenceMode recurrenceMode,
                                 UUID areaScopesId,
                                 MandatoryMode mandatoryMode,
                                 boolean isVisibleInActivityIfCheckDone) {
        // Every column is written directly, bypassing requestUpload, so server-loaded values do
        // not take the setter path; the first parameter carries the name.
        _name = value;
        _targetType = businessTargetType;
        _targetValue = targetValue;
        _createdById = createdById;
        _validFrom = validFrom;
        _validTo = validTo;
        _requestedDate = requestedDate;
        _comment = comment;
        _state = state;
        _questionnaireId = questionnaireId;
        _recurrenceMode = recurrenceMode;
        _areaScopesId = areaScopesId;
        _mandatoryMode = mandatoryMode;
        _isVisibleInActivityIfCheckDone = isVisibleInActivityIfCheckDone;
    }

    public static ISfaDao<BusinessTarget> getDao()
    {
        // Static accessor for the BusinessTarget DAO from the application singleton, unlike the
        // inherited per-class getDao used by the instance getters.
        return Application.getInstance().getDao(BusinessTarget.class);
    }

    @Override
    public void finishUpload() {
        // Called once an upload has finished; clears the change state through setNotChanged.
        setNotChanged();
    }

    public static int convertTargetStateToCheckBoxState(Boolean state) {
        // Maps a nullable result to check box codes: null gives 0, true gives 1, false gives 2.
        if (state == null) return 0; //neurcitá
        if (state) return 1; //splněno
        return 2; //nesplneno
    }

    public static Boolean convertCheckBoxStateToTargetState(int checkBoxState) {
        // Inverse of convertTargetStateToCheckBoxState for 0, 1 and 2; any other code, for example
        // 7, falls to default and reads as false, which converts back to 2.
        switch (checkBoxState) {
            case 0: return null;
            case 1: return true;
            default: return false;
        }
    }

    @Override
    public String getColor() {
        // Orange when a requested date exists and lies before today, blue otherwise; for example a
        // target requested for yesterday is orange, while one with no requested date is blue
        // without before() being called, since the null check short-circuits.
        return SfaApp.getResString(getRequestedDate() != null && getRequestedDate().before(SfaDate.getToday()) ? R.color.orange01 : R.color.blue01);
    }
}

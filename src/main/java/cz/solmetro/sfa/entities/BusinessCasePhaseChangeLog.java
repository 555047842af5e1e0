/*
 * Records one phase of a business case over a validity interval: the phase, its probability, the
 * dates it is valid from and to, an optional activity and an entity state, stored as an uploadable
 * row in tblBusinessCasePhaseChangeLog. Every setter keeps the old value and passes old and new to
 * requestUpload, whereas updateFromJson overwrites the fields directly from server JSON without
 * that call. getJsonData returns the nested Json snapshot and finishUpload resets the changed
 * state. The lookup getters resolve the business case, phase and activity ids through the DAO each
 * time they are called.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = BusinessCasePhaseChangeLog.Fields.TABLE_NAME)
public class BusinessCasePhaseChangeLog extends UploadableEntity implements
        IJsonProvider {

    private static final long serialVersionUID = 1L;

    /**
     * Required column; when loaded from JSON it is filled through GetString, which has no
     * nullability flag.
     */
    @DatabaseField(columnName = Fields.CODE, canBeNull = false)
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        String oldValue = this.code;
        this.code = code;
        requestUpload(oldValue, this.code);
    }

    @DatabaseField(columnName = Fields.BUSINESS_CASE_ID, canBeNull = false)
    private UUID businessCaseId;

    public UUID getBusinessCaseId() {
        return businessCaseId;
    }

    /**
     * Queries the DAO on every call; nothing is cached on the entity.
     */
    public BusinessCase getBusinessCase() {
        return getDao(BusinessCase.class).load(businessCaseId);
    }

    public void setBusinessCaseId(UUID businessCaseId) {
        UUID oldValue = this.businessCaseId;
        this.businessCaseId = businessCaseId;
        requestUpload(oldValue, this.businessCaseId);
    }

    @DatabaseField(columnName = Fields.PHASE_ID, canBeNull = false)
    private UUID phaseId;

    public UUID getPhaseId() {
        return phaseId;
    }

    /**
     * Loads the BusinessCasePhase code-table row, whose probability and type describe the phase
     * this log entry refers to.
     */
    public BusinessCasePhase getPhase() {
        return getDao(BusinessCasePhase.class).load(phaseId);
    }

    public void setPhaseId(UUID phaseId) {
        UUID oldValue = this.phaseId;
        this.phaseId = phaseId;
        requestUpload(oldValue, this.phaseId);
    }

    @DatabaseField(columnName = Fields.PROBABILITY, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal probability;

    public SfaDecimal getProbability() {
        return probability;
    }

    public void setProbability(SfaDecimal probability) {
        SfaDecimal oldValue = this.probability;
        this.probability = probability;
        requestUpload(oldValue, this.probability);
    }

    /**
     * Both interval bounds are required and are persisted through SfaDateType.
     */
    @DatabaseField(columnName = Fields.VALID_FROM, canBeNull = false, persisterClass = SfaDateType.class)
    private SfaDate validFrom;

    public SfaDate getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(SfaDate validFrom) {
        SfaDate oldValue = this.validFrom;
        this.validFrom = validFrom;
        requestUpload(oldValue, this.validFrom);
    }

    @DatabaseField(columnName = Fields.VALID_TO, canBeNull = false, persisterClass = SfaDateType.class)
    private SfaDate validTo;

    public SfaDate getValidTo() {
        return validTo;
    }

    public void setValidTo(SfaDate validTo) {
        SfaDate oldValue = this.validTo;
        this.validTo = validTo;
        requestUpload(oldValue, this.validTo);
    }

    /**
     * The only nullable column of the entity; its key is the one optional key read in
     * updateFromJson.
     */
    @DatabaseField(columnName = Fields.ACTIVITY_ID, canBeNull = true)
    private UUID activityId;

    public UUID getActivityId() {
        return activityId;
    }

    public ActivitySfa getActivity() {
        return getDao(ActivitySfa.class).load(activityId);
    }

    /**
     * Unlike the other setters this takes the activity entity rather than an id and stores the id
     * returned by getNullableId; there is no id-based setter for this column.
     */
    public void setActivity(ActivitySfa activity) {
        UUID oldValue = this.activityId;
        this.activityId = getNullableId(activity);
        requestUpload(oldValue, this.activityId);
    }

    /**
     * Stored through SfaEnumType and required, so every row carries an EntityState.
     */
    @DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState state;

    public EntityState getState() {
        return state;
    }

    public void setState(EntityState state) {
        EntityState oldValue = this.state;
        this.state = state;
        requestUpload(oldValue, this.state);
    }

    public static class Fields extends UploadableEntity.Fields {
        public static final String TABLE_NAME = "tblBusinessCasePhaseChangeLog";

        public static final String CODE = "code";
        public static final String BUSINESS_CASE_ID = "business_case_id";
        public static final String PHASE_ID = "phase_id";
        public static final String PROBABILITY = "probability";
        public static final String VALID_FROM = "valid_from";
        public static final String VALID_TO = "valid_to";
        public static final String ACTIVITY_ID = "activity_id";
        public static final String STATE = "state";
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException,
            SQLException, SfaException {
        Boolean canBeNull = false;
        // The id goes through the base setId, while the remaining fields are assigned directly and
        // skip requestUpload.
        setId(JsonUtility.GetUUID(json, "Id", canBeNull));
        code = JsonUtility.GetString(json, "Code");
        businessCaseId = JsonUtility.GetUUID(json, "BusinessCaseId", canBeNull);
        phaseId = JsonUtility.GetUUID(json, "PhaseId", canBeNull);
        probability = JsonUtility
                .GetSfaDecimal(json, "Probability", canBeNull);
        validFrom = JsonUtility.GetSfaDate(json, "ValidFrom", canBeNull);
        validTo = JsonUtility.GetSfaDate(json, "ValidTo", canBeNull);
        // Passes true directly because the activity is optional, matching the nullable activity_id
        // column.
        activityId = JsonUtility.GetUUID(json, "ActivityId", true);
        state = JsonUtility.GetEnum(json, "State", canBeNull, EntityState.class);
    }

    @Override
    public void finishUpload() {
        // Called once the row has been uploaded; only setNotChanged is invoked and the field
        // values stay untouched.
        setNotChanged();
    }

    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    /**
     * Snapshot for JSON output: the base constructor copies the common SfaEntity data, then the
     * eight values are copied from the getters; the activity appears only as its id.
     */
    public static class Json extends SfaEntity.Json {

        // #region members
        public final String code;
        public final UUID businessCaseId;
        public final UUID phaseId;
        public final SfaDecimal probability;
        public final SfaDate validFrom;
        public final SfaDate validTo;
        public final UUID activityId;
        public final EntityState state;
        // #endregion

        // #region constructors
        public Json(BusinessCasePhaseChangeLog item) {
            super(item);

            code = item.getCode();
            businessCaseId = item.getBusinessCaseId();
            phaseId = item.getPhaseId();
            probability = item.getProbability();
            validFrom = item.getValidFrom();
            validTo = item.getValidTo();
            activityId = item.getActivityId();
            state = item.getState();
        }
        // #endregion
    }
}

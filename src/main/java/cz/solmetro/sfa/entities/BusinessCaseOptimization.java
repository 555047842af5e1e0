/*
 * Keeps, per business case, the date and id of the last realized activity as an uploadable row in
 * tblBusinessCaseOptimization. Setters hand each change to requestUpload, while updateFromJson
 * fills the fields straight from a server JSON object without that call. getJsonData wraps the
 * entity in the nested Json snapshot for serialization, and finishUpload resets the changed state
 * after an upload. The two lookup getters load the referenced BusinessCase or ActivitySfa through
 * the entity's DAO on every call.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = BusinessCaseOptimization.Fields.TABLE_NAME)
public class BusinessCaseOptimization extends UploadableEntity implements
        IJsonProvider {

    private static final long serialVersionUID = 1L;

    /**
     * Required column; updateFromJson reads its key with canBeNull false to match.
     */
    @DatabaseField(columnName = Fields.BUSINESS_CASE_ID, canBeNull = false)
    private UUID businessCaseId;

    /**
     * Both activity columns are nullable, and updateFromJson reads their keys with canBeNull true
     * to match.
     */
    @DatabaseField(columnName = Fields.LAST_REALIZED_ACTIVITY_DATETIME, canBeNull = true)
    private Date lastRealizedActivityDatetime;

    @DatabaseField(columnName = Fields.LAST_REALIZED_ACTIVITY_ID, canBeNull = true)
    private UUID lastRealizedActivityId;

    public UUID getBusinessCaseId() {
        return businessCaseId;
    }

    /**
     * Goes to the DAO each time; the loaded BusinessCase is not kept on the entity.
     */
    public BusinessCase getBusinessCase() {
        return getDao(BusinessCase.class).load(businessCaseId);
    }

    public void setBusinessCaseId(UUID businessCaseId) {
        // The previous value is captured before assignment so requestUpload receives both the old
        // and the new value.
        UUID oldValue = this.businessCaseId;
        this.businessCaseId = businessCaseId;
        requestUpload(oldValue, this.businessCaseId);
    }

    public Date getLastRealizedActivityDatetime() {
        return lastRealizedActivityDatetime;
    }

    public void setLastRealizedActivityDatetime(
            Date lastRealizedActivityDatetime) {
        Date oldValue = this.lastRealizedActivityDatetime;
        this.lastRealizedActivityDatetime = lastRealizedActivityDatetime;
        requestUpload(oldValue, this.lastRealizedActivityDatetime);
    }

    public UUID getLastRealizedActivityId() {
        return lastRealizedActivityId;
    }

    public ActivitySfa getLastRealizedActivity() {
        return getDao(ActivitySfa.class).load(lastRealizedActivityId);
    }

    public void setLastRealizedActivityId(UUID lastRealizedActivityId) {
        UUID oldValue = this.lastRealizedActivityId;
        this.lastRealizedActivityId = lastRealizedActivityId;
        requestUpload(oldValue, this.lastRealizedActivityId);
    }

    public static class Fields extends UploadableEntity.Fields {
        public static final String TABLE_NAME = "tblBusinessCaseOptimization";

        public static final String BUSINESS_CASE_ID = "business_case_id";
        public static final String LAST_REALIZED_ACTIVITY_DATETIME = "last_realized_activity_datetime";
        public static final String LAST_REALIZED_ACTIVITY_ID = "last_realized_activity_id";

    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException,
            SQLException, SfaException {
        // Required keys are read with canBeNull false; the flag is switched to true further down
        // for the two optional activity keys.
        Boolean canBeNull = false;
        setId(JsonUtility.GetUUID(json, "Id", canBeNull));
        // Fields are assigned directly instead of through the setters, so loading server data does
        // not go through requestUpload.
        businessCaseId = JsonUtility.GetUUID(json, "BusinessCaseId", canBeNull);

        canBeNull = true;
        lastRealizedActivityDatetime = JsonUtility.GetDate(json,
                "LastRealizedActivityDatetime", canBeNull);

        lastRealizedActivityId = JsonUtility.GetUUID(json,
                "LastRealizedActivityId", canBeNull);
    }

    @Override
    public void finishUpload() {
        // Called when an upload completes; it only resets the changed state through setNotChanged
        // and leaves all field values as they are.
        setNotChanged();
    }

    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    /**
     * Snapshot of the entity for JSON output: the base constructor copies the common SfaEntity
     * data, then the three values are copied from the getters into final fields.
     */
    public static class Json extends SfaEntity.Json {

        // #region members
        public final UUID businessCaseId;
        public final Date lastRealizedActivityDatetime;
        public final UUID lastRealizedActivityId;
        // #endregion

        // #region constructors
        public Json(BusinessCaseOptimization item) {
            super(item);

            businessCaseId = item.getBusinessCaseId();
            lastRealizedActivityDatetime = item
                    .getLastRealizedActivityDatetime();
            lastRealizedActivityId = item.getLastRealizedActivityId();
        }
        // #endregion
    }
}

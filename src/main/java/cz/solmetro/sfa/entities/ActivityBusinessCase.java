/*
 * Persists a link between a business case and an optional activity, with a description and an
 * entity state, as an ORMLite table row that can be uploaded and rebuilt from JSON. Each setter
 * hands the old and new value to requestUpload. updateFromJson assigns the fields directly and
 * skips that call. getJsonData wraps the entity in a nested Json snapshot built from the getters.
 * finishUpload clears the changed state once an upload ends.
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
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = ActivityBusinessCase.Fields.TABLE_NAME)
public class ActivityBusinessCase extends UploadableEntity implements IJsonProvider {

    private static final long serialVersionUID = 1l;

    /**
     * This column is required, while activity_id below is nullable, so a row can exist with no
     * activity attached.
     */
    @DatabaseField(columnName = Fields.BUSINESS_CASE_ID, canBeNull = false)
    private UUID businessCaseId;

    @DatabaseField(columnName = Fields.ACTIVITY_ID, canBeNull = true)
    private UUID activityId;

    @DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = false)
    private String description;

    /**
     * Stored through SfaEnumType as its persister instead of ORMLite's built-in enum handling.
     */
    @DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState state;


    public UUID getBusinessCaseId() {
        return this.businessCaseId;
    }

    /**
     * Loads the referenced business case through the entity DAO on each call; nothing is cached in
     * this object.
     */
    public BusinessCase getBusinessCase() { return this.getDao(BusinessCase.class).load(this.businessCaseId); }

    public void setBusinessCaseId(UUID businessCaseId) {
        UUID old = this.businessCaseId;
        this.businessCaseId = businessCaseId;
        // Passes both the previous and the new value to the base class's upload bookkeeping; every
        // setter below follows the same pattern.
        requestUpload(old, businessCaseId);
    }

    public UUID getActivityId() { return this.activityId; }

    public ActivitySfa getActivity() { return this.getDao(ActivitySfa.class).load(this.activityId); }

    public void setActivityId(UUID activityId) {
        UUID old = this.activityId;
        this.activityId = activityId;
        requestUpload(old, activityId);
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        String old = this.description;
        this.description = description;
        requestUpload(old, description);
    }

    public EntityState getState() {
        return state;
    }

    public void setState(EntityState state) {
        EntityState old = this.state;
        this.state = state;
        requestUpload(old, state);
    }

    @Override
    public void updateFromJson(JSONObject data) throws JSONException, SQLException, SfaException {
        // Fields are assigned directly rather than through the setters, so applying server data
        // makes no requestUpload calls. ActivityId is the only UUID read with true, and it matches
        // the only nullable UUID column.
        this.setId(JsonUtility.GetUUID(data, "Id", false));
        this.businessCaseId = JsonUtility.GetUUID(data, "BusinessCaseId", false);
        this.activityId = JsonUtility.GetUUID(data, "ActivityId", true);
        this.description = JsonUtility.GetString(data, "Description");
        this.state = JsonUtility.GetEnum(data, "State", false, EntityState.class);
    }

    @Override
    public void finishUpload() {
        // Called when an upload finishes; it resets the changed state that the setters'
        // requestUpload calls recorded.
        setNotChanged();
    }

    /**
     * Snapshot of the four columns taken at construction; later setter calls on the entity do not
     * alter these final fields.
     */
    public static class Json extends SfaEntity.Json {
        public final UUID businessCaseId;
        public final UUID activityId;
        public final String description;
        public final EntityState state;

        public Json(final ActivityBusinessCase activityBusinessCase) {
            super(activityBusinessCase);
            this.businessCaseId = activityBusinessCase.getBusinessCaseId();
            this.activityId = activityBusinessCase.getActivityId();
            this.description = activityBusinessCase.getDescription();
            this.state = activityBusinessCase.getState();
        }
    }

    @Override
    public Object getJsonData() {
        return new ActivityBusinessCase.Json(this);
    }

    public static class Fields extends UploadableEntity.Fields {
        public static final String TABLE_NAME = "tblActivityBusinessCase";
        public static final String BUSINESS_CASE_ID = "business_case_id";
        public static final String ACTIVITY_ID = "activity_id";
        public static final String DESCRIPTION = "description";
        public static final String STATE = "state";
    }
}

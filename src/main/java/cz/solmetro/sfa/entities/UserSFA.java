/*
 * Maps one row of tblUserSFA, a per-user record holding an owner user id, an optional primary org
 * unit id and two flags, with ORMLite annotations binding each field to its column. updateFromJson
 * fills the id and all four fields from a JSON object. getUserOwner and getPrimaryArea turn the
 * stored ids into entities through DAO loads on every call. getCurrent finds the record whose
 * owner is the current user from the application config.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.filters.UserSFAFilter;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblUserSFA")
public class UserSFA extends SfaEntity {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = Fields.USER_OWNER_ID, canBeNull = false)
    private UUID userOwnerId;

    @DatabaseField(columnName = Fields.PRIMARY_AREA_ID, canBeNull = true)
    private UUID primaryAreaId;

    @DatabaseField(columnName = Fields.EXPORT_ENABLED, canBeNull = false)
    private boolean exportEnabled;

    @DatabaseField(columnName = Fields.IS_IMPORTED, canBeNull = false)
    private boolean isImported;

    public UUID getUserOwnerId() {
        return userOwnerId;
    }

    /**
     * Nothing is cached, so each call performs a fresh DAO load by the stored owner id.
     */
    public User getUserOwner() {
        return getDao(User.class).load(userOwnerId);
    }

    public UUID getPrimaryAreaId() {
        return primaryAreaId;
    }

    /**
     * primaryAreaId is the only nullable reference, since both the column and the JSON read allow
     * it to be absent.
     */
    public OrgUnit getPrimaryArea() {
        return getDao(OrgUnit.class).load(primaryAreaId);
    }

    public boolean getExportEnabled() {
        return exportEnabled;
    }

    public boolean getIsImported() {
        return isImported;
    }


    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // Only PrimaryAreaId is read with true as the third argument, which matches the only
        // nullable column.
        setId(JsonUtility.GetUUID(json, "Id", false));
        userOwnerId = JsonUtility.GetUUID(json, "UserOwnerId", false);
        primaryAreaId = JsonUtility.GetUUID(json, "PrimaryAreaId", true);
        exportEnabled = JsonUtility.GetBoolean(json, "ExportEnabled", false);
        isImported = JsonUtility.GetBoolean(json, "IsImported", false);
    }

    public static UserSFA getCurrent() {
        UserSFAFilter filter = new UserSFAFilter();
        // Needs a current user in the application config, because its id is read here with no null
        // check.
        filter.userOwnerId = Application.getInstance().getAmberConfig().getCurrentUser().getId();
        // The filter matches on owner id only, and singleOrNull yields null when no record exists
        // for this user.
        return new EntityCollection<>(Application.getInstance().getDao(UserSFA.class), filter).singleOrNull();
    }

    /**
     * Holds the column names used by the field annotations, and TABLE_NAME repeats the literal in
     * the class annotation.
     */
    public static class Fields extends SfaEntity.Fields {
        public static final String TABLE_NAME = "tblUserSFA";
        public static final String USER_OWNER_ID = "user_owner_id";
        public static final String PRIMARY_AREA_ID = "primary_area_id";
        public static final String EXPORT_ENABLED = "export_enabled";
        public static final String IS_IMPORTED = "is_imported";
    }
}

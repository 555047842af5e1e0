/*
 * Persisted permission grant linking a permission to an org unit and, optionally, a user, filled
 * from server JSON. updateFromJson either marks the row for deletion or copies four values through
 * updateProperties. The server's numeric id goes into _serverId, not the entity id.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = PermissionAssignment.Fields.TABLE_NAME)
public class PermissionAssignment extends SfaEntity {
    public static class Fields {
        public static final String  TABLE_NAME = "tblPermissionAssignment",
        	SERVER_ID = "server_id",
            PERMISSION_ID = "permission_id",
            ORG_UNIT_ID = "org_unit_id",
            USER_ID = "user_id";
    }

    /**
     * Holds the server's long "Id", which is separate from the entity's own id; updateFromJson
     * never sets the entity id.
     */
    @DatabaseField(canBeNull=false, columnName=Fields.SERVER_ID, index=true)
    private long _serverId;

    @DatabaseField(canBeNull=false, columnName=Fields.PERMISSION_ID, index=true)
    private UUID _permissionId;

    @DatabaseField(canBeNull=false, columnName=Fields.ORG_UNIT_ID, index=true)
    private UUID _orgUnitId;

    @DatabaseField(canBeNull=true, columnName=Fields.USER_ID, index=true)
    private UUID _userId;

    public PermissionAssignment(){}

    public long getServerId() {
        return _serverId;
    }

    public UUID getPermissionId() {
        return _permissionId;
    }

    public UUID getOrgUnitId() {
        return _orgUnitId;
    }

    public UUID getUserId() {
        return _userId;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // When "RS" is false, the entity is only flagged for deletion and its fields keep their
        // previous values. A missing or non-boolean "RS" makes org.json throw JSONException.
        if(!json.getBoolean("RS")) {
            setDeleteRequested(true);
        } else {
            updateProperties(
                JsonUtility.GetLong(json, "Id", false),
                JsonUtility.GetUUID(json, "PermissionId", false),
                JsonUtility.GetUUID(json, "OrgUnitId", false),
                JsonUtility.GetUUID(json, "UserId", true)
            );
        }
    }

    public void updateProperties(long id, UUID permissionId, UUID orgUnitId, UUID userId) {
        _serverId = id;
        _permissionId = permissionId;
        _orgUnitId = orgUnitId;
        _userId = userId;
    }
}

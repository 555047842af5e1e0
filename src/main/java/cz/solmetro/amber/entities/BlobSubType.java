/*
 * Holds a server-defined blob subtype as an ORMLite row. It has no setters, so every field is
 * filled only by updateFromJson through updateProperties. Each subtype points to one BlobType
 * through an indexed id, which getBlobType resolves with a DAO load on every call.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.JsonUtility;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sub type blobu.
 */
@DatabaseTable(tableName = BlobSubType.Fields.TABLE_NAME)
public class BlobSubType extends SfaEntity implements Serializable, INameProvider {

    private static final long serialVersionUID = -204284034695127166L;

    /**
     * Extends the base Fields class, so the inherited column-name constants are reachable through
     * this nested class as well.
     */
    public static class Fields extends SfaEntity.Fields {
        public static final String TABLE_NAME = "tblBlobSubType";

        public static final String BLOB_TYPE_ID = "blob_type_id";
        public static final String NAME = "name";
        public static final String STATE = "state";
        public static final String CLIENT_FILE_PERSISTENCE = "client_file_persistence";
    }

    @DatabaseField(columnName = Fields.NAME, canBeNull = false)
    private String _name;

    @DatabaseField(columnName = Fields.STATE, persisterClass = SfaEnumType.class, canBeNull = false)
    private EntityState _state;

    @DatabaseField(columnName = Fields.BLOB_TYPE_ID, index = true, canBeNull = false)
    private UUID _blobTypeId;

    /**
     * A nullable Integer, unlike the other columns, so a missing value stays null instead of
     * becoming zero.
     */
    @DatabaseField(columnName = Fields.CLIENT_FILE_PERSISTENCE, canBeNull = true)
    private Integer _clientFilePersistence;

    //region properties

    public String getName() {
        return _name;
    }

    public EntityState getState() {
        return _state;
    }

    public UUID getBlobTypeId() {
        return _blobTypeId;
    }

    public BlobType getBlobType() {
        return getDao(BlobType.class).load(_blobTypeId);
    }

    public Integer getClientFilePersistence() {
        return _clientFilePersistence;
    }

    //endregion properties

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // Id is required and must parse as a UUID. The stored name comes from NameTranslated
        // rather than a plain name key.
        this.setId(UUID.fromString(json.getString("Id")));
        String name = JsonUtility.GetString(json, "NameTranslated");
        EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
        UUID blobTypeId = JsonUtility.GetUUID(json, "BlobTypeId", false);
        Integer clientFilePersistence = JsonUtility.GetInteger(json, "ClientFilePersistence", true);
        // Values are gathered before any assignment, so a parse failure after the id leaves the
        // other fields unchanged.
        updateProperties(name, state, blobTypeId, clientFilePersistence);
    }

    /**
     * Assigns without change tracking, since this class extends SfaEntity rather than
     * UploadableEntity.
     */
    public void updateProperties(String name, EntityState state, UUID blobTypeId, Integer clientFilePersistence) {
        _name = name;
        _state = state;
        _blobTypeId = blobTypeId;
        _clientFilePersistence = clientFilePersistence;
    }
}

/*
 * Stores a server-defined blob type, the one BlobSubType rows point to, with a state, a translated
 * name and an optional client file persistence number. It has no setters; updateFromJson fills all
 * fields through updateProperties.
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

@DatabaseTable(tableName = BlobType.Fields.TABLE_NAME)
public class BlobType extends SfaEntity implements Serializable, INameProvider {

    private static final long serialVersionUID = 4453136728517030864L;

    public static class Fields extends SfaEntity.Fields {
        public static final String TABLE_NAME = "tblBlobType";

        public static final String STATE = "state";
        public static final String NAME = "name";
        public static final String CLIENT_FILE_PERSISTENCE = "client_file_persistence";
    }

    //region fields
    @DatabaseField(columnName = Fields.STATE, persisterClass = SfaEnumType.class, canBeNull = false)
    private EntityState _state;

    @DatabaseField(columnName = Fields.NAME, canBeNull = false)
    private String _name;

    /**
     * Nullable, so an absent value stays null instead of being treated as zero.
     */
    @DatabaseField(columnName = Fields.CLIENT_FILE_PERSISTENCE, canBeNull = true)
    private Integer _clientFilePersistence;
    //endregion fields

    //region properties

    public EntityState getState() {
        return _state;
    }

    public String getName() {
        return _name;
    }

    public Integer getClientFilePersistence() {
        return _clientFilePersistence;
    }

    //endregion properties

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // The id is set first, and the other values are read into locals before any field changes.
        // A failure there keeps the previous fields alongside the new id.
        this.setId(UUID.fromString(json.getString("Id")));

        EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
        // The stored name is the server's NameTranslated value, as in BlobSubType.
        String name = JsonUtility.GetString(json, "NameTranslated");
        Integer clientFilePersistence = JsonUtility.GetInteger(json, "ClientFilePersistence", true);
        updateProperties(state, name, clientFilePersistence);
    }

    /**
     * Plain assignment without change tracking, since BlobType extends SfaEntity directly rather
     * than UploadableEntity.
     */
    public void updateProperties(EntityState state, String name, Integer clientFilePersistence) {
        _state = state;
        _name = name;
        _clientFilePersistence = clientFilePersistence;
    }
}

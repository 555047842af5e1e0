/*
 * Links a stored blob to any other entity, held by id and server type, as an ORMLite row that is
 * also synced with the server. Setters report old and new values to requestUpload, and the
 * two-argument constructor builds an Active link through those setters. updateFromJson applies
 * server data directly, and canUpload requires both the base check and an uploadable blob.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = BlobRelation.Fields.TABLE_NAME)
public class BlobRelation extends UploadableEntity implements Serializable {

    private static final long serialVersionUID = 851413395310367286L;

    //region fields

    public static class Fields {
        public static final String TABLE_NAME = "tblBlobRelation";

        public static final String BLOB_ID = "blob_id";
        public static final String RELATED_ENTITY_TYPE = "related_entity_type";
        public static final String RELATED_ENTITY_ID = "related_entity_id";
        public static final String STATE = "state";
    }

    @DatabaseField(columnName = Fields.BLOB_ID, canBeNull = false)
    private UUID _blobId;

    @DatabaseField(columnName = Fields.RELATED_ENTITY_ID, canBeNull = false)
    private UUID _relatedEntityId;

    @DatabaseField(columnName = Fields.RELATED_ENTITY_TYPE, canBeNull = false)
    private String _relatedEntityType;

    @DatabaseField(columnName = Fields.STATE, persisterClass = SfaEnumType.class, canBeNull = false)
    private EntityState _state;


    //endregion fields

    //region properties

    @JSON(include = true)
    public UUID getBlobId() {
        return _blobId;
    }

    @JSON(include = false)
    public Blob getBlob() {
        return getDao(Blob.class).load(_blobId);
    }

    public void setBlob(Blob blob) {
        // Arguments are evaluated left to right, so the old id is captured before the new one,
        // from getNullableId, is stored.
        requestUpload(_blobId, _blobId = getNullableId(blob));
    }

    @JSON(include = true)
    public UUID getRelatedEntityId() {
        return _relatedEntityId;
    }

    public void setRelatedEntityId(UUID relatedEntityId) {
        // These setters store the new value before calling requestUpload, unlike Blob's, so the
        // old value is kept in a local for the call.
        UUID oldValue = _relatedEntityId;
        _relatedEntityId = relatedEntityId;
        requestUpload(oldValue, relatedEntityId);
    }

    @JSON(include = true)
    public String getRelatedEntityType() {
        return _relatedEntityType;
    }

    public void setRelatedEntityType(String relatedEntityType) {
        String oldValue = _relatedEntityType;
        _relatedEntityType = relatedEntityType;
        requestUpload(oldValue, relatedEntityType);
    }

    @JSON(include = true)
    public EntityState getState() {
        return _state;
    }

    public void setState(EntityState state) {
        EntityState oldValue = _state;
        _state = state;
        requestUpload(oldValue, state);
    }

    //endregion properties

    //region constructors

    public BlobRelation() {

    }

    /**
     * Every field is set through a setter, so each one goes through requestUpload, and the link
     * starts Active. A null relatedEntity throws NullPointerException.
     */
    public BlobRelation(Blob blob, SfaEntity relatedEntity) {
        setBlob(blob);
        setRelatedEntityType(relatedEntity.getServerType());
        setRelatedEntityId(relatedEntity.getId());
        setState(EntityState.Active);
    }

    //endregion constructors

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // All values are read before updateProperties assigns them, so a bad field keeps the
        // previous values, apart from the id already set.
        this.setId(JsonUtility.GetUUID(json, "Id", false));

        UUID blobId = JsonUtility.GetUUID(json, "BlobId", false);
        UUID relatedEntityId = JsonUtility.GetUUID(json, "RelatedEntityId", false);
        String relatedEntityType = JsonUtility.GetString(json, "RelatedEntityType");
        EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
        updateProperties(blobId, relatedEntityId, relatedEntityType, state);
    }

    public void updateProperties(UUID blobId, UUID relatedEntityId, String relatedEntityType, EntityState state) {
        _blobId = blobId;
        _relatedEntityId = relatedEntityId;
        _relatedEntityType = relatedEntityType;
        _state = state;
    }

    @Override
    public void finishUpload() {

        // Only the changed flag is cleared; unlike Blob, there is no sync state to advance.
        this.setNotChanged();
    }

    @Override
    public boolean canUpload() throws SQLException {
        // The inherited check runs first and short-circuits, so the blob is loaded only when the
        // base class allows an upload.
        if (!super.canUpload())
            return false;
        Blob blob = getBlob();
        // A missing blob row makes getBlob return null, and the relation then cannot upload.
        return blob != null && blob.canUpload();
    }

}

/*
 * Maps a file record to an ORMLite table and keeps it in step with the server. Local setters pass
 * the old and new values to the inherited requestUpload before storing the new value, while
 * updateFromJson writes every field directly through updateProperties and keeps the sync state
 * already held. The parent is held as an id plus a server type string, and both getParent and
 * canUpload resolve it through the DAO for that type. As a result, uploading a blob depends on its
 * parent's own canUpload.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = Blob.TABLE_NAME)
public class Blob extends UploadableEntity implements Serializable {

    private static final long serialVersionUID = 851413390310367286L;

    //region fields

    public static final String TABLE_NAME = "tblBlob";

    /**
     * Column names shared by the field annotations below and by anything that queries this table;
     * renaming one changes the schema.
     */
    public static final String FIELD_NAME_ORIGINAL_NAME = "original_name";
    public static final String FIELD_NAME_UNIQUE_NAME = "unique_name";
    public static final String FIELD_NAME_DESCRIPTION = "description";
    public static final String FIELD_NAME_DATE_CREATED = "date_created";
    public static final String FIELD_NAME_TYPE_ID = "type_id";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_SYNC_STATE = "sync_state";
    public static final String FIELD_NAME_CONTENT_TYPE = "content_type";
    public static final String FIELD_NAME_CONTENT_LENGTH = "content_length";
    public static final String FIELD_NAME_PARENT_ID = "parent_id";
    public static final String FIELD_NAME_PARENT_TYPE = "parent_type";
    public static final String FIELD_NAME_SUBTYPE_ID = "subtype_id";
    public static final String FIELD_NAME_CONTENT_STATE = "content_state";

    /**
     * These columns are NOT NULL, so saving fails while any of them is still null, for example a
     * blob made with the parent-only constructor before its names and type are set.
     */
    @DatabaseField(columnName = FIELD_NAME_ORIGINAL_NAME, canBeNull = false)
    private String _originalName;

    @DatabaseField(columnName = FIELD_NAME_UNIQUE_NAME, canBeNull = false)
    private String _uniqueName;

    @DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
    private String _description;

    @DatabaseField(columnName = FIELD_NAME_DATE_CREATED, canBeNull = false)
    private Date _dateCreated;

    @DatabaseField(columnName = FIELD_NAME_TYPE_ID, index = true, canBeNull = false)
    private UUID _typeId;

    @DatabaseField(columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
    private EntityState _state;

    /**
     * New instances start as NotDownloaded. updateFromJson passes the current value through, so a
     * fresh instance filled from JSON stays NotDownloaded.
     */
    @DatabaseField(columnName = FIELD_NAME_SYNC_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
    private SyncState _syncState = SyncState.NotDownloaded;

    @DatabaseField(columnName = FIELD_NAME_CONTENT_TYPE, canBeNull = false)
    private String _contentType;

    @DatabaseField(columnName = FIELD_NAME_CONTENT_LENGTH, canBeNull = false)
    private long _contentLength = 0;

    @DatabaseField(columnName = FIELD_NAME_PARENT_ID, index = true, canBeNull = false)
    private UUID _parentId;

    @DatabaseField(columnName = FIELD_NAME_PARENT_TYPE, canBeNull = false)
    private String _parentType;

    @DatabaseField(columnName = FIELD_NAME_SUBTYPE_ID, index = true, canBeNull = true)
    private UUID _subTypeId;

    @DatabaseField(columnName = FIELD_NAME_CONTENT_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
    private BlobContentState _contentState = BlobContentState.NotSet;

    //endregion fields

    //region properties

    @JSON(include = true)
    public String getOriginalName() {
        return _originalName;
    }

    /**
     * requestUpload takes the old value first, so it must run before the field is overwritten;
     * with the two lines swapped it would receive the same value twice.
     */
    public void setOriginalName(String originalName) {
        requestUpload(_originalName, originalName);
        _originalName = originalName;
    }

    @JSON(include = true)
    public String getUniqueName() {
        return _uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        requestUpload(_uniqueName, uniqueName);
        _uniqueName = uniqueName;
    }

    @JSON(include = true)
    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        requestUpload(_description, description);
        _description = description;
    }

    @JSON(include = true)
    public Date getDateCreated() {
        return _dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        requestUpload(_dateCreated, dateCreated);
        _dateCreated = dateCreated;
    }

    @JSON(include = true)
    public UUID getTypeId() {
        return _typeId;
    }

    @JSON(include = false)
    public BlobType getType() {
        return getDao(BlobType.class).load(_typeId);
    }

    public void setType(BlobType type) {
        // Arguments are evaluated left to right, so the first captures the old id before the
        // assignment in the second stores and passes the new one. A null type throws
        // NullPointerException.
        requestUpload(_typeId, _typeId = type.getId());
    }


    @JSON(include = true)
    public EntityState getState() {
        return _state;
    }

    public void setState(EntityState state) {
        requestUpload(_state, state);
        _state = state;
    }

    @JSON(include = false)
    public SyncState getSyncState() {
        return _syncState;
    }

    /**
     * Unlike the other setters, this one does not call requestUpload.
     */
    public void setSyncState(SyncState syncState) {
        _syncState = syncState;
    }

    @JSON(include = true)
    public long getContentLength() {
        return _contentLength;
    }

    public void setContentLength(long contentLength) {
        requestUpload(_contentLength, contentLength);
        _contentLength = contentLength;
    }

    @JSON(include = true)
    public String getContentType() {
        return _contentType;
    }

    public void setContentType(String contentType) {
        requestUpload(_contentType, contentType);
        _contentType = contentType;
    }

    @JSON(include = true)
    public UUID getParentId() {
        return _parentId;
    }

    @JSON(include = true)
    public String getParentType() {
        return _parentType;
    }

    @JSON(include = false)
    public SfaEntity getParent() {
        // The DAO is picked by the stored server type string, so _parentType must name a type
        // getDao accepts. The empty type left by setParent(null) is passed on unchanged.
        return getDao(_parentType).load(_parentId);
    }

    public void setParent(SfaEntity parentEntity) {
        // A null parent clears the id and sets the type to an empty string. requestUpload is
        // called with no arguments here, unlike the setters that pass old and new values.
        _parentId = parentEntity == null ? null : parentEntity.getId();
        _parentType = parentEntity == null ? "" : parentEntity.getServerType();
        requestUpload();
    }

    @JSON(include = true)
    public UUID getSubTypeId() {
        return _subTypeId;
    }

    public void setSubType(BlobSubType subType) {
        // getNullableId lets a null subtype clear the column, the only nullable UUID column in
        // this class. The same left-to-right evaluation passes the old value, then the new one.
        requestUpload(_subTypeId, _subTypeId = getNullableId(subType));
    }


    @JSON(include = true)
    public BlobContentState getContentState() {
        return _contentState;
    }

    public void setContentState(BlobContentState contentState) {
        requestUpload(_contentState, contentState);
        _contentState = contentState;
    }

    @JSON(include = false)
    public BlobSubType getSubType() {
        return getDao(BlobSubType.class).load(_subTypeId);
    }

    //endregion properties

    //region constructors

    public Blob() {

    }

    /**
     * Fills only the parent link, without calling requestUpload. The other required columns still
     * need values before the first save.
     */
    public Blob(SfaEntity parentEntity) {
        _parentId = parentEntity.getId();
        _parentType = parentEntity.getServerType();
    }

    //endregion constructors

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // Id is required: getString throws JSONException when it is absent, and fromString throws
        // IllegalArgumentException when it is malformed.
        this.setId(UUID.fromString(json.getString("Id")));

        // Every value is read into a local before updateProperties runs. A missing key or bad
        // value therefore throws with the fields unchanged, except for the id that was already
        // set.
        String originalName = json.getString("OriginalName");
        String uniqueName = json.getString("UniqueName");
        String description = json.getString("Description");
        Date dateCreated = DateUtils.getDateFromAspJson(json.getString("DateCreated"));
        UUID typeId = JsonUtility.GetUUID(json, "TypeId", false);
        EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
        // Sync state is not read from the JSON; passing the current value through keeps the local
        // download state across a server refresh.
        SyncState syncState = getSyncState();
        long contentLength = json.getLong("ContentLength");
        String contentType = json.getString("ContentType");
        UUID parentId = UUID.fromString(json.getString("ParentId"));
        String parentType = json.getString("ParentType");
        UUID subTypeId = JsonUtility.GetUUID(json, "SubTypeId", true);
        BlobContentState contentState = JsonUtility.GetEnum(json, "ContentState", false, BlobContentState.class);

        updateProperties(originalName, uniqueName, description, dateCreated, typeId, state, syncState, contentLength, contentType, parentId, parentType, subTypeId, contentState);

    }

    /**
     * Assigns every field directly and bypasses requestUpload, unlike the individual setters,
     * which remain the way to make local edits.
     */
    public void updateProperties(String originalName, String uniqueName, String description, Date dateCreated, UUID typeId, EntityState state, SyncState syncState, long contentLength, String contentType, UUID parentId, String parentType, UUID subTypeId, BlobContentState contentState) {
        _originalName = originalName;
        _uniqueName = uniqueName;
        _description = description;
        _dateCreated = dateCreated;
        _typeId = typeId;
        _state = state;
        _syncState = syncState;
        _contentLength = contentLength;
        _contentType = contentType;
        _parentType = parentType;
        _parentId = parentId;
        _subTypeId = subTypeId;
        _contentState = contentState;
    }


    @Override
    public void finishUpload() {
        // Only a New blob moves on to NeedsUpload; any other sync state is left as it is.
        // setNotChanged then runs in every case.
        if (getSyncState().equals(SyncState.New))
            setSyncState(SyncState.NeedsUpload);
        this.setNotChanged();
    }

    @Override
    public boolean canUpload() throws SQLException {
        // A parent that cannot be loaded, or that is not an UploadableEntity, lets the blob
        // upload. Otherwise the parent's canUpload decides, and that parent may in turn ask its
        // own parent.
        SfaEntity parent = getParent();

        if (parent != null && parent instanceof UploadableEntity)
            return ((UploadableEntity) parent).canUpload();
        else return true;
    }

    /**
     * New and NeedsUpload share one string resource, so their labels read the same even though
     * their codes differ.
     */
    public enum SyncState implements ISfaEnum {

        //@formatter:off
        NotDownloaded   ('X', R.string.sync_state_not_downloaded),
        Downloaded      ('D', R.string.sync_state_downloaded),
        New             ('N', R.string.sync_state_new),
        NeedsUpload     ('U', R.string.sync_state_new),
        Missing         ('M', R.string.sync_state_missing),
        Discarded       ('Q', R.string.sync_state_discarded_file);
        //@formatter:on

        private final char _value;
        private final int _resourceId;

        SyncState(char value, int resourceId) {
            this._value = value;
            this._resourceId = resourceId;
        }

        public char getValue() {
            return _value;
        }

        public int getResourceId() {
            return _resourceId;
        }
    }

    /**
     * Codes are distinct only within each enum: 'N' is NotExist here but New in SyncState, and 'D'
     * is Deleted here but Downloaded there.
     */
    public enum BlobContentState implements ISfaEnum {

        //@formatter:off
        NotSet  ('-', R.string.blob_content_state_not_set),
        Exist   ('E', R.string.blob_content_state_exist),
        NotExist('N', R.string.blob_content_state_not_exist),
        Lost    ('L', R.string.blob_content_state_lost),
        Deleted ('D', R.string.blob_content_state_deleted),
        PendingImport ('I', R.string.blob_content_state_pending_import);
        //@formatter:on

        private final char _value;
        private final int _resourceId;

        BlobContentState(char value, int resourceId) {
            this._value = value;
            this._resourceId = resourceId;
        }

        public char getValue() {
            return _value;
        }

        public int getResourceId() {
            return _resourceId;
        }
    }


}

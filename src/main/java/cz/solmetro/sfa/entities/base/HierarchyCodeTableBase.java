package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.HierarchyUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Code table entry arranged in a tree through parentId, hierarchyPath, hierarchyIndex and
 * hierarchyName; every column except parent_id must be non-null.
 */
public class HierarchyCodeTableBase extends UploadableEntity implements INameProvider {
    private static final long serialVersionUID = -5617517461946693804L;

    @DatabaseField(columnName = Fields.CODE, canBeNull = false)
    private String _code;

    @DatabaseField(columnName = Fields.NAME, canBeNull = false)
    private String _name;

    @DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = false)
    private String _description;

    @DatabaseField(columnName = Fields.STATE, persisterClass = SfaEnumType.class, canBeNull = false)
    private EntityState _state;

    /**
     * Null parent marks a top-level entry.
     */
    @DatabaseField(columnName = Fields.PARENT_ID, canBeNull = true)
    private UUID _parentId;

    @DatabaseField(columnName = Fields.HIERARCHY_INDEX, canBeNull = false)
    private int _hierarchyIndex;

    @DatabaseField(columnName = Fields.HIERARCHY_PATH, canBeNull = false)
    private String _hierarchyPath;

    @DatabaseField(columnName = Fields.HIERARCHY_NAME, canBeNull = false)
    private String _hierarchyName;

    public static class Properties {

        /**
         * The numbers are the maximum lengths of the code and name, 50 and 100 characters.
         */
        public static final StringProperty CODE = new StringProperty(R.string.code, 50);
        public static final StringProperty NAME = new StringProperty(R.string.name, 100);
        public static final StringProperty DESCRIPTION = new StringProperty(R.string.description);
        public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<>(R.string.state,
                new DefaultContextNameFormatter());
    }

    /**
     * Extends SfaEntity.Fields, not UploadableEntity.Fields as FiscalJournalBase does, so it gets
     * only the column names declared there.
     */
    public static class Fields extends SfaEntity.Fields {

        public static final String CODE = "code";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String STATE = "state";
        public static final String PARENT_ID = "parent_id";
        public static final String HIERARCHY_INDEX = "hierarchy_index";
        public static final String HIERARCHY_PATH = "hierarchy_path";
        public static final String HIERARCHY_NAME = "hierarchy_name";
    }

    public static class Json extends SfaEntity.Json {

        public final String code;
        public final String name;
        public final String description;
        public final EntityState state;
        public final UUID parentId;
        public final int hierarchyIndex;
        public final String hierarchyName;
        public final String hierarchyPath;

        public Json(HierarchyCodeTableBase hierarchyCodeTable) {
            super(hierarchyCodeTable);

            code = hierarchyCodeTable.getCode();
            name = hierarchyCodeTable.getName();
            description = hierarchyCodeTable.getDescription();
            state = hierarchyCodeTable.getState();
            parentId = hierarchyCodeTable.getParentId();
            hierarchyIndex = hierarchyCodeTable.getHierarchyIndex();
            hierarchyName = hierarchyCodeTable.getHierarchyName();
            hierarchyPath = hierarchyCodeTable.getHierarchyPath();
        }
    }

    /////// CONSTRUCTORS /////////////////////////////////////////////////////////////////////////

    protected HierarchyCodeTableBase() {
        super();
    }

    /////// VIRTUAL FUNCTIONS ////////////////////////////////////////////////////////////////////////

    @Override
    public void finishUpload() {
    }

    /////// USER FUNCTIONS ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns the value of the '<em><b>Code</b></em>' persistence field.
     *
     * @return the value of the '<em>Code</em>' persistence field.
     */
    public String getCode() {
        return _code;
    }

    /**
     * Sets the '<em>Code</em>' persistence field.
     *
     * @param value
     *            the new value of the '<em>Code</em>' persistence field.
     */
    public void setCode(String value) {
        // The old value is passed before the field is assigned, so the upload request can see what
        // changed.
        requestUpload(_code, value);
        _code = value;
    }

    /**
     * Returns the value of the '<em><b>Name</b></em>' persistence field.
     *
     * @return the value of the '<em>Name</em>' persistence field.
     */
    @Override
    public String getName() {
        return _name;
    }

    /**
     * Sets the '<em>Name</em>' persistence field.
     *
     * @param value
     *            the new value of the '<em>Name</em>' persistence field.
     */
    public void setName(String value) {
        requestUpload(_name, value);
        _name = value;
    }

    /**
     * Returns the value of the '<em><b>Description</b></em>' persistence field.
     *
     * @return the value of the '<em>Description</em>' persistence field.
     */
    public String getDescription() {
        return _description;
    }

    /**
     * Sets the '<em>Description</em>' persistence field.
     *
     * @param value
     *            the new value of the '<em>Description</em>' persistence field.
     */
    public void setDescription(String value) {
        requestUpload(_description, value);
        _description = value;
    }

    /**
     * Returns the value of the '<em><b>State</b></em>' persistence field.
     *
     * @return the value of the '<em>State</em>' persistence field.
     */
    public EntityState getState() {
        return _state;
    }

    /**
     * Sets the '<em>State</em>' persistence field.
     *
     * @param value
     *            the new value of the '<em>State</em>' persistence field.
     */
    public void setState(EntityState value) {
        requestUpload(_state, value);
        _state = value;
    }

    /**
     * Returns the value of the '<em><b>Parent Id</b></em>' persistence field.
     *
     * @return the value of the '<em>Parent Id</em>' persistence field.
     */
    public UUID getParentId() {
        return _parentId;
    }

    /**
     * Sets the '<em>Parent Id</em>' persistence field.
     *
     * @param value
     *            the new value of the '<em>Parent Id</em>' persistence field.
     */
    public void setParentId(UUID value) {
        // The old value is saved first because the field is overwritten before requestUpload is
        // called.
        UUID oldParentId = _parentId;
        _parentId = value;
        requestUpload(oldParentId, value);
    }

    /**
     * Returns the value of the '<em><b>Hierarchy Index</b></em>' persistence field.
     *
     * @return the value of the '<em>Hierarchy Index</em>' persistence field.
     */
    public int getHierarchyIndex() {
        return _hierarchyIndex;
    }

    /**
     * Sets the '<em>Hierarchy Index</em>' persistence field.
     *
     * @param value
     *            the new value of the '<em>Hierarchy Index</em>' persistence field.
     */
    public void setHierarchyIndex(int value) {
        // Boxed as Integer so requestUpload gets objects, with the old value saved before the
        // field is overwritten.
        Integer oldIndex = _hierarchyIndex;
        _hierarchyIndex = value;
        requestUpload(oldIndex, value);
    }

    /**
     * Returns the hierarchy level derived from the hierarchy path.
     *
     * @return the hierarchy level.
     */
    public int getHierarchyLevel() {
        // The level depends only on the path string, so it follows setHierarchyPath and needs no
        // column of its own.
        return HierarchyUtils.getLevelFromHierarchyPath(getHierarchyPath());
    }

    /**
     * Returns the value of the '<em><b>Hierarchy Path</b></em>' persistence field.
     *
     * @return the value of the '<em>Hierarchy Path</em>' persistence field.
     */
    public String getHierarchyPath() {
        return _hierarchyPath;
    }

    /**
     * Sets the '<em>Hierarchy Path</em>' persistence field.
     *
     * @param value
     *            the new value of the '<em>Hierarchy Path</em>' persistence field.
     */
    public void setHierarchyPath(String value) {
        String oldPath = _hierarchyPath;
        _hierarchyPath = value;
        requestUpload(oldPath, value);
    }

    /**
     * Returns the value of the '<em><b>Hierarchy Name</b></em>' persistence field.
     *
     * @return the value of the '<em>Hierarchy Name</em>' persistence field.
     */
    public String getHierarchyName() {
        return _hierarchyName;
    }

    /**
     * Sets the '<em>Hierarchy Name</em>' persistence field.
     *
     * @param value
     *            the new value of the '<em>Hierarchy Name</em>' persistence field.
     */
    public void setHierarchyName(String value) {
        String oldHierarchyName = _hierarchyName;
        _hierarchyName = value;
        requestUpload(oldHierarchyName, value);
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // The id is required in the JSON, while ParentId below may be missing or null for a
        // top-level entry.
        setId(JsonUtility.GetUUID(json, "Id", false));
        // Code, name, description and state are read through JsonUtility, but the hierarchy fields
        // use JSONObject's own getters, which throw JSONException when a key is absent.
        updateProperties(JsonUtility.GetString(json, "Code"), JsonUtility.GetString(json, "Name"),
                JsonUtility.GetString(json, "Description"), JsonUtility.GetEnum(json, "State", false, EntityState.class),
                JsonUtility.GetUUID(json, "ParentId", true), json.getInt("HierarchyIndex"),
                json.getString("HierarchyPath"), json.getString("HierarchyName"));
    }

    /**
     * Sets every field directly without requestUpload, so data loaded this way is not marked for
     * upload again.
     */
    public void updateProperties(String code, String name, String description, EntityState state, UUID parentId,
                                 int hierarchyIndex, String hierarchyPath, String hierarchyName) {
        _code = code;
        _name = name;
        _description = description;
        _state = state;
        _parentId = parentId;
        _hierarchyIndex = hierarchyIndex;
        _hierarchyPath = hierarchyPath;
        _hierarchyName = hierarchyName;
    }

}

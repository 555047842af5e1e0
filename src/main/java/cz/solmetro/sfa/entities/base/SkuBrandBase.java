/*
 * Persists an SKU brand row of tblSkuBrand as an uploadable, hierarchical entity that can be read
 * from server JSON or edited locally. Each setter passes the old and new value to requestUpload
 * before assigning; updateFromJson and updateProperties assign directly without that call.
 * Hierarchy data is stored as index, path and name columns. The level is derived from the path,
 * and children are found by querying active brands whose parent is this brand. Getters marked for
 * flexjson form the serialized view, while the parent and type lookups are excluded because they
 * load other entities through the DAO.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.HierarchyUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.SkuBrandFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuBrandBase extends UploadableEntity implements Serializable, INameProvider, IHierarchyEntity<SkuBrand> {

    private static final long serialVersionUID = -8199492930005682413L;

    public static final String TABLE_NAME = "tblSkuBrand";
    public static final String FIELD_NAME_PARENT_UID = "parent_id";
    public static final String FIELD_NAME_TYPE_UID = "type_id";
    public static final String FIELD_NAME_NAME = "name";
    public static final String FIELD_NAME_DESCRIPTION = "description";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_CODE = "code";
    public static final String FIELD_NAME_HIERARCHY_INDEX = "hierarchy_index";
    public static final String FIELD_NAME_HIERARCHY_PATH = "hierarchy_path";
    public static final String FIELD_NAME_HIERARCHY_NAME = "hierarchy_name";
    /**
     * This column name starts with a capital letter, unlike the other lower-case names. Query code
     * should use the constant rather than retype the name.
     */
    public static final String FIELD_NAME_COLOR = "Color";

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_PARENT_UID)
    private UUID _parentUid;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_TYPE_UID)
    private UUID _typeUid;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
    private String _name;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
    private String _description;

    @DatabaseField(columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
    private EntityState _state;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_COLOR)
    private String _color;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
    private String _code;

    /**
     * index = true makes ORMLite create a database index on this column when it builds the table.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_HIERARCHY_INDEX, index = true)
    private Integer _hierarchyIndex;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_HIERARCHY_PATH)
    private String _hierarchyPath;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_HIERARCHY_NAME)
    private String _hierarchyName;

    @JSON(include = true)
    public String getCode() {
        return _code;
    }

    public void setCode(final String value) {
        // requestUpload must run before the assignment so it receives the previous value. Swapping
        // these two lines would hand it the new value twice. Every setter in this class follows
        // the same order.
        this.requestUpload(_code, value);
        _code = value;
    }

    @Override
    @JSON(include = true)
    public String getName() {
        return _name;
    }

    public void setName(final String value) {
        this.requestUpload(_name, value);
        _name = value;
    }

    @JSON(include = true)
    public String getDescription() {
        return _description;
    }

    public void setDescription(final String value) {
        this.requestUpload(_description, value);
        _description = value;
    }

    @JSON(include = true)
    public EntityState getState() {
        return _state;
    }

    public void setState(final EntityState value) {
        this.requestUpload(_state, value);
        _state = value;
    }

    @JSON(include = true)
    public UUID getParentUid() {
        return _parentUid;
    }

    public void setParentUid(final UUID value) {
        this.requestUpload(_parentUid, value);
        _parentUid = value;
    }

    /**
     * Excluded from JSON output so that serializing a brand does not trigger a DAO load. Each call
     * loads the parent afresh from the stored parent id, which is null for a root brand.
     */
    @JSON(include = false)
    public SkuBrand getParent() {
        return getDao(SkuBrand.class).load(_parentUid);
    }

    @JSON(include = true)
    public UUID getTypeUid() {
        return _typeUid;
    }

    public void setTypeUid(final UUID value) {
        this.requestUpload(_typeUid, value);
        _typeUid = value;
    }

    @JSON(include = false)
    public SkuType getType() {
        return getDao(SkuType.class).load(_typeUid);
    }

    @Override
    @JSON(include = true)
    public int getHierarchyIndex() {
        // Unboxes the stored Integer to int, so it throws NullPointerException if the index was
        // never set.
        return _hierarchyIndex;
    }

    public void setHierarchyIndex(final Integer value) {
        this.requestUpload(_hierarchyIndex, value);
        _hierarchyIndex = value;
    }

    @Override
    @JSON(include = true)
    public String getHierarchyPath() {
        return _hierarchyPath;
    }

    public void setHierarchyPath(final String value) {
        this.requestUpload(_hierarchyPath, value);
        _hierarchyPath = value;
    }

    @Override
    @JSON(include = true)
    public String getHierarchyName() {
        return _hierarchyName;
    }

    @JSON(include = true)
    public String getColor() {
        return _color;
    }

    public void setColor(final String value) {
        this.requestUpload(_color, value);
        _color = value;
    }

    @Override
    public void updateFromJson(final JSONObject json) throws JSONException,
            SQLException, SfaException {
        // The json argument is not checked for null, so a null argument fails at this first
        // getString call.
        this.setId(UUID.fromString(json.getString("Id")));

        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // stores null. A present value must be a valid UUID string, or fromString throws. TypeId
        // below is handled the same way.
        final UUID parentUid = !json.isNull("ParentId") ?
                UUID.fromString(json.getString("ParentId")) : null;

        final UUID typeUid = !json.isNull("TypeId") ?
                UUID.fromString(json.getString("TypeId")) : null;

        // All arguments are evaluated before updateProperties runs. A missing key such as
        // HierarchyName throws JSONException after the id is set but before any other field
        // changes.
        this.updateProperties(json.getString("Code"),
                json.getString("Name"),
                json.getString("Description"),
                JsonUtility.GetEnum(json, "State", false, EntityState.class),
                parentUid,
                typeUid,
                json.getInt("HierarchyIndex"),
                json.getString("HierarchyPath"),
                json.getString("HierarchyName"),
                json.getString("Color")
        );
    }

    /**
     * Assigns all ten columns directly and makes no requestUpload calls, unlike the setters.
     * Values loaded from the server therefore take a different path from local edits.
     */
    public void updateProperties(final String code, final String name,
                                 final String description, final EntityState state, final UUID parentUid, final UUID typeUid,
                                 final Integer hierarchyIndex, final String hierarchyPath,
                                 final String hierarchyName, final String color) {
        _code = code;
        _name = name;
        _description = description;
        _state = state;
        _parentUid = parentUid;
        _typeUid = typeUid;
        _hierarchyIndex = hierarchyIndex;
        _hierarchyPath = hierarchyPath;
        _hierarchyName = hierarchyName;
        _color = color;
    }

    @Override
    public void finishUpload() {
        setNotChanged();
    }

    @Override
    public int getHierarchyLevel() {
        // The level is computed from the stored path on every call rather than kept in its own
        // column, so it always follows the current path.
        return HierarchyUtils.getLevelFromHierarchyPath(getHierarchyPath());
    }

    @Override
    public List<SkuBrand> getHierarchyChildren() {
        // Builds a new filter on each call: only Active brands whose parent id equals this brand's
        // id. Inactive children are left out, and the result is not cached.
        final SkuBrandFilter filter = new SkuBrandFilter();
        filter.state = EntityState.Active;
        filter.parentUid = this.getId();
        return getDao(SkuBrand.class).getByFilter(filter);
    }

}

/*
 * Maps a row of tblSkuHierarchyLevel, a named node in a tree linked by parent id, with a stored
 * path, name and index. Every public setter passes the old and new value to requestUpload so that
 * local edits are tracked for upload. updateFromJson assigns through updateProperties without that
 * tracking, and finishUpload clears the changed state. The tree level is derived from the path,
 * and children are found by querying active rows whose parent is this id.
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
import cz.solmetro.sfa.entities.SkuHierarchyLevel;
import cz.solmetro.sfa.filters.SkuHierarchyLevelFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuHierarchyLevelBase extends UploadableEntity implements Serializable, INameProvider, IHierarchyEntity<SkuHierarchyLevel>
{
	public static final String TABLE_NAME = "tblSkuHierarchyLevel";
	
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_DESCRIPTION = "description";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_PARENT_ID = "parent_id";
	public static final String FIELD_NAME_HIERARCHY_PATH = "hierarchy_path";
	public static final String FIELD_NAME_HIERARCHY_NAME = "hierarchy_name";
	public static final String FIELD_NAME_HIERARCHY_INDEX = "hierarchy_index";
	
	private static final long serialVersionUID = -3632408161688205863L;
	
	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String _name;
	
	@DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
	private String _code;
	
	@DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
	private String _description;
		
	@DatabaseField(columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
	private EntityState _state;
	
	/**
	 * The only nullable relation; updateFromJson reads ParentId with true where Id and State pass
	 * canBeNull as false.
	 */
	@DatabaseField(columnName = FIELD_NAME_PARENT_ID, canBeNull = true)
	private UUID _parentId;
	
	@DatabaseField(columnName = FIELD_NAME_HIERARCHY_PATH, canBeNull = false)
	private String _hierarchyPath;
	
	@DatabaseField(columnName = FIELD_NAME_HIERARCHY_NAME, canBeNull = false)
	private String _hierarchyName;
	
	/**
	 * Indexed column; getHierarchyIndex unboxes it, so an unset index throws NullPointerException.
	 */
	@DatabaseField(columnName = FIELD_NAME_HIERARCHY_INDEX, canBeNull = false, index = true)
	private Integer _hierarchyIndex;	

	
	@JSON(include = true)
	public String getCode() {
		return _code;
	}
	
	public void setCode(String value) {
		// requestUpload is called before assignment, so it still sees the old value in _code.
		requestUpload(_code, value);
		_code = value;
	}

	@Override
	@JSON(include = true)
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		requestUpload(_name, name);
		_name = name;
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
	public EntityState getState() {
		return _state;
	}
	
	public void setState(EntityState state) {
		requestUpload(_state, state);
		_state = state;
	}
		
	@JSON(include = true)
	public UUID getParentId() {
		return _parentId;
	}
	
	public void setParent(SkuHierarchyLevel parent) {
		// Unlike the simple setters, the old id is saved first and the field assigned before
		// requestUpload; both orders pass the same old and new values.
		UUID oldValue = _parentId;
		_parentId = getNullableId(parent);		
		requestUpload(oldValue, _parentId);
	}
	
	public void setParentId(UUID parentUid) {
		UUID oldValue = _parentId;
		_parentId = parentUid;
		requestUpload(oldValue, _parentId);
	}
	
	@Override
	@JSON(include = true)
	public int getHierarchyIndex() {
		return _hierarchyIndex;
	}
	
	@Override
	@JSON(include = true)
	public String getHierarchyPath() {
		return _hierarchyPath;
	}
	
	@Override
	@JSON(include = true)
	public String getHierarchyName() {
		return _hierarchyName;
	}
	
	/**
	 * Excluded from JSON so serialization emits only the parent id and does not trigger a DAO
	 * load.
	 */
	@JSON(include = false)	
	public SkuHierarchyLevel getParent() {
		return getDao(SkuHierarchyLevel.class).load(_parentId);
	}	

	//
	// SfaEntity
	//
	//
	
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// Only Id, State and ParentId go through JsonUtility; the rest use org.json getters, which
		// throw JSONException if a key is missing.
		boolean canBeNull = false;
		setId(JsonUtility.GetUUID(json, "Id", canBeNull));
		String code = json.getString("Code");
		String name = json.getString("Name");
		String description = json.getString("Description");
		EntityState state = JsonUtility.GetEnum(json, "State", canBeNull, EntityState.class);
		UUID parentId = JsonUtility.GetUUID(json, "ParentId", true);
		// getInt makes HierarchyIndex required and numeric; there is no nullable path for it.
		int hierarchyIndex = json.getInt("HierarchyIndex");
		String hierarchyPath = json.getString("HierarchyPath");
		String hierarchyName = json.getString("HierarchyName");
		// Fields are assigned only after every read succeeds, apart from the id set above.
		updateProperties(code, name, description, state, parentId, hierarchyIndex, hierarchyPath, hierarchyName);
	}
	
	public void updateProperties(String code, String name, String description, EntityState state, UUID parentId, int hierarchyIndex, String hierarchyPath, String hierarchyName) {
		// Direct assignments bypass requestUpload, so data coming from the server does not mark
		// the entity as changed.
		_code = code;
		_name = name;
		_description = description;
		_state = state;
		_parentId = parentId;
		_hierarchyIndex = hierarchyIndex;
		_hierarchyPath = hierarchyPath;
		_hierarchyName = hierarchyName;
	}	
	
	@Override
	public void finishUpload() {
		// Called after an upload completes to clear the changes recorded by the setters.
		setNotChanged();
	}
	
	@Override
	public int getHierarchyLevel() {
		return HierarchyUtils.getLevelFromHierarchyPath(getHierarchyPath());
	}

	@Override
	public List<SkuHierarchyLevel> getHierarchyChildren() {
		// Filters on the ParentId field of SkuHierarchyLevelFilter and keeps only active levels;
		// each call runs a new query.
		SkuHierarchyLevelFilter parameters = new SkuHierarchyLevelFilter();		
		parameters.state = EntityState.Active;
		parameters.ParentId = getId();
		return getDao(SkuHierarchyLevel.class).getByFilter(parameters);
	}
}

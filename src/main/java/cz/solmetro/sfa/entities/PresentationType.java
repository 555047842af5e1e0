/*
 * Persists one node of the presentation type tree in an ORMLite table and fills it from server
 * JSON. Server data arrives through updateFromJson, which reads every key and then hands the
 * values to updateProperties, and that method writes the fields without marking anything for
 * upload. Local edits go through the setters, which report the old and new value to requestUpload
 * before assigning. finishUpload then clears the changed state. The tree is stored as a parent id
 * plus a hierarchy path, index and name, and children are fetched by querying active rows whose
 * parent is this row.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.HierarchyUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.filters.PresentationTypeFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = PresentationType.TABLE_NAME)
public class PresentationType extends UploadableEntity implements Serializable, INameProvider, IHierarchyEntity<PresentationType>
{
	private static final long serialVersionUID = 4789483009487341376L;

	public static final String TABLE_NAME = "tblPresentationType";

	public static final String FIELD_NAME_CODE = "code";

	public static final String FIELD_NAME_NAME = "name";

	public static final String FIELD_NAME_DESCRIPTION = "description";

	public static final String FIELD_NAME_STATE = "state";

	public static final String FIELD_NAME_MODE = "mode";

	public static final String FIELD_NAME_PARENT_ID = "parent_id";

	public static final String FIELD_NAME_HIERARCHY_INDEX = "hierarchy_index";

	public static final String FIELD_NAME_HIERARCHY_PATH = "hierarchy_path";

	public static final String FIELD_NAME_HIERARCHY_NAME = "hierarchy_name";

	// Fields

	@DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
	private String _code;

	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String _name;

	@DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
	private String _description;

	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@DatabaseField(columnName = FIELD_NAME_MODE, canBeNull = false, persisterClass = SfaEnumType.class)
	private PresentationMode _mode;

	/**
	 * Only this column may be null; it is null for a node with no parent.
	 */
	@DatabaseField(columnName = FIELD_NAME_PARENT_ID, canBeNull = true)
	private UUID _parentId;

	/**
	 * Indexed, since rows of this table are ordered and looked up by their position in the tree.
	 */
	@DatabaseField(columnName = FIELD_NAME_HIERARCHY_INDEX, canBeNull = false, index = true)
	private int _hierarchyIndex;

	@DatabaseField(columnName = FIELD_NAME_HIERARCHY_PATH, canBeNull = false)
	private String _hierarchyPath;

	@DatabaseField(columnName = FIELD_NAME_HIERARCHY_NAME, canBeNull = false)
	private String _hierarchyName;

	public PresentationType()
	{
	}

	@JSON(include = true)
	public String getCode()
	{
		return _code;
	}

	public void setCode(String code)
	{
		// Called before the assignment because requestUpload needs the previous value to compare
		// with the new one.
		requestUpload(_code, code);

		_code = code;
	}

	@Override
	@JSON(include = true)
	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		requestUpload(_name, name);

		_name = name;
	}

	@JSON(include = true)
	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		requestUpload(_description, description);

		_description = description;
	}

	@JSON(include = true)
	public EntityState getState()
	{
		return _state;
	}

	public void setState(EntityState state)
	{
		requestUpload(_state, state);

		_state = state;
	}

	/**
	 * Excluded from flexjson output, unlike the getters above, and no setter exists, so the mode
	 * changes only through updateProperties.
	 */
	@JSON(include = false)
	public PresentationMode getMode()
	{
		return _mode;
	}

	public UUID getParentId()
	{
		return _parentId;
	}

	@Override
	public int getHierarchyIndex()
	{
		return _hierarchyIndex;
	}

	@Override
	public String getHierarchyPath()
	{
		return _hierarchyPath;
	}

	@Override
	public String getHierarchyName()
	{
		return _hierarchyName;
	}

	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		// UUID.fromString throws IllegalArgumentException if the Id text is not a valid UUID.
		setId(UUID.fromString(json.getString("Id")));

		String code = json.getString("Code");
		// getString and getInt throw JSONException when a key is missing.
		String name = json.getString("Name");
		String description = json.getString("Description");
		EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		PresentationMode mode = JsonUtility.GetEnum(json, "Mode", false, PresentationMode.class);
		UUID parentId = JsonUtility.GetUUID(json, "ParentId", true);
		int hierarchyIndex = json.getInt("HierarchyIndex");
		String hierarchyPath = json.getString("HierarchyPath");
		String hierarchyName = json.getString("HierarchyName");

		// Every value is read before any field is written, so a missing or bad key throws while
		// the object is still unchanged.
		updateProperties(code, name, description, state, mode, parentId, hierarchyIndex, hierarchyPath, hierarchyName);
	}

	/**
	 * Assigns the fields directly and skips requestUpload, so values coming from the server are
	 * not queued for upload.
	 */
	public void updateProperties(String code, String name, String description, EntityState state, PresentationMode mode, UUID parentId, int hierarchyIndex,
			String hierarchyPath, String hierarchyName)
	{
		_code = code;
		_name = name;
		_description = description;
		_state = state;
		_mode = mode;
		_parentId = parentId;
		_hierarchyIndex = hierarchyIndex;
		_hierarchyPath = hierarchyPath;
		_hierarchyName = hierarchyName;
	}

	@Override
	public void finishUpload()
	{
		// Marks the entity as not changed, so later setter calls are compared against a clean
		// state.
		setNotChanged();
	}

	@Override
	public int getHierarchyLevel()
	{
		// The level is worked out from the stored hierarchy path alone and is not stored in a
		// column.
		return HierarchyUtils.getLevelFromHierarchyPath(getHierarchyPath());
	}

	@Override
	public List<PresentationType> getHierarchyChildren()
	{
		PresentationTypeFilter filter = new PresentationTypeFilter();
		// Only active rows are returned, so inactive child types are left out of the tree.
		filter.state = EntityState.Active;
		filter.parentId = getId();
		return getDao(PresentationType.class).getByFilter(filter);
	}
}

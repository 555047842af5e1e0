/*
 * Stores one row of a category tree in its table through ORMLite annotations and exchanges it with
 * the server as JSON. Each setter stores the new value and then passes the matching Properties key
 * with the old and new values to requestUpload. updateFromJson and updateProperties overwrite
 * every field without that call. getJsonData wraps the current fields in a Json snapshot, and
 * finishUpload calls setNotChanged. The tree itself is read two ways: the level is parsed from the
 * stored hierarchy path, and children are queried through the DAO by parent id.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.HierarchyUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessRequestCategory;
import cz.solmetro.sfa.filters.BusinessRequestCategoryFilter;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BusinessRequestCategoryBase extends UploadableEntity
		implements IJsonProvider, IContextNameProvider, IHierarchyEntity<BusinessRequestCategory> {

	public static class Fields extends UploadableEntity.Fields {
		public static final String TABLE_NAME = "tblBusinessRequestCategory";
		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String STATE = "state";
		public static final String PARENT_ID = "parent_id";
		public static final String HIERARCHY_INDEX = "hierarchy_index";
		public static final String HIERARCHY_NAME = "hierarchy_name";
		public static final String HIERARCHY_PATH = "hierarchy_path";
	}

	/**
	 * Descriptors passed by the setters to requestUpload as the key of a change, each labelled by
	 * a string resource; only STATE and PARENT carry a DefaultContextNameFormatter.
	 */
	public static class Properties {
		public static final StringProperty CODE = new StringProperty(R.string.code, 100);
		public static final StringProperty NAME = new StringProperty(R.string.name, 100);
		public static final StringProperty DESCRIPTION = new StringProperty(R.string.description);
		public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(
				R.string.state, new DefaultContextNameFormatter());
		public static final EntityObjectProperty<BusinessRequestCategory> PARENT = new EntityObjectProperty<BusinessRequestCategory>(
				R.string.parent, new DefaultContextNameFormatter());
		public static final IntegerProperty HIERARCHY_INDEX = new IntegerProperty(R.string.hierarchy_index);
		public static final StringProperty HIERARCHY_NAME = new StringProperty(R.string.hierarchy_name);
		public static final StringProperty HIERARCHY_PATH = new StringProperty(R.string.hierarchy_path, 100);
	}

	/**
	 * Final copies of the fields, taken once when the constructor runs, so later setter calls do
	 * not change an existing instance; being nested, it can read the entity's private fields
	 * directly.
	 */
	public static class Json extends SfaEntity.Json {
		public final String code;
		public final String name;
		public final String description;
		public final EntityState state;
		public final UUID parentId;
		public final int hierarchyIndex;
		public final String hierarchyName;
		public final String hierarchyPath;

		public Json(BusinessRequestCategoryBase e) {
			super(e);
			this.code = e._code;
			this.name = e._name;
			this.description = e._description;
			this.state = e._state;
			this.parentId = e._parentId;
			this.hierarchyIndex = e._hierarchyIndex;
			this.hierarchyName = e._hierarchyName;
			this.hierarchyPath = e._hierarchyPath;
		}
	}
	private static final long serialVersionUID = 3616664200718159458L;

	/**
	 * Declared non-null, as are name, description, state, hierarchy index and hierarchy name;
	 * updateFromJson fills it from the Code key.
	 */
	@DatabaseField(columnName = Fields.CODE, canBeNull = false)
	private String _code;

	public String getCode() {
		return _code;
	}

	public void setCode(String value) {
		StringProperty key = Properties.CODE;
		String oldValue = _code;
		_code = value;
		requestUpload(key, oldValue, value);
	}

	@DatabaseField(columnName = Fields.NAME, canBeNull = false)
	private String _name;

	@Override
	public String getName() {
		return _name;
	}

	public void setName(String value) {
		StringProperty key = Properties.NAME;
		String oldValue = _name;
		_name = value;
		requestUpload(key, oldValue, value);
	}

	@DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = false)
	private String _description;

	public String getDescription() {
		return _description;
	}

	public void setDescription(String value) {
		StringProperty key = Properties.DESCRIPTION;
		String oldValue = _description;
		_description = value;
		requestUpload(key, oldValue, value);
	}

	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	public EntityState getState() {
		return _state;
	}

	public void setState(EntityState value) {
		EntityObjectProperty<EntityState> key = Properties.STATE;
		EntityState oldValue = _state;
		_state = value;
		requestUpload(key, oldValue, value);
	}

	/**
	 * Nullable, like hierarchy_path; updateFromJson reads ParentId with the flag true, where the
	 * required Id is read with false.
	 */
	@DatabaseField(columnName = Fields.PARENT_ID, canBeNull = true)
	private UUID _parentId;

	public UUID getParentId() {
		return _parentId;
	}

	public void setParentId(UUID value) {
		// The change is keyed by the PARENT property even though the stored value is a UUID rather
		// than a BusinessRequestCategory.
		EntityObjectProperty<BusinessRequestCategory> key = Properties.PARENT;
		UUID oldValue = _parentId;
		_parentId = value;
		requestUpload(key, oldValue, value);
	}

	@DatabaseField(columnName = Fields.HIERARCHY_INDEX, canBeNull = false)
	private int _hierarchyIndex;

	@Override
	public int getHierarchyIndex() {
		return _hierarchyIndex;
	}

	public void setHierarchyIndex(int value) {
		IntegerProperty key = Properties.HIERARCHY_INDEX;
		// Held as Integer, so the old int is boxed before it goes to requestUpload together with
		// the new value.
		Integer oldValue = _hierarchyIndex;
		_hierarchyIndex = value;
		requestUpload(key, oldValue, value);
	}

	@DatabaseField(columnName = Fields.HIERARCHY_NAME, canBeNull = false)
	private String _hierarchyName;

	@Override
	public String getHierarchyName() {
		return _hierarchyName;
	}

	public void setHierarchyName(String value) {
		StringProperty key = Properties.HIERARCHY_NAME;
		String oldValue = _hierarchyName;
		_hierarchyName = value;
		requestUpload(key, oldValue, value);
	}

	@DatabaseField(columnName = Fields.HIERARCHY_PATH, canBeNull = true)
	private String _hierarchyPath;

	@Override
	public String getHierarchyPath() {
		return _hierarchyPath;
	}

	public void setHierarchyPath(String value) {
		StringProperty key = Properties.HIERARCHY_PATH;
		String oldValue = _hierarchyPath;
		_hierarchyPath = value;
		requestUpload(key, oldValue, value);
	}

	@SuppressWarnings("boxing")
	@Override
	public void updateFromJson(JSONObject o) throws JSONException, SQLException, SfaException {
		// setId runs first, and every remaining JSON read is evaluated as an argument before
		// updateProperties assigns anything; a read that throws therefore leaves the id replaced
		// but all other fields unchanged.
		setId(JsonUtility.GetUUID(o, "Id", false));
		updateProperties(JsonUtility.GetString(o, "Code"), JsonUtility.GetString(o, "Name"),
				JsonUtility.GetString(o, "Description"),
				JsonUtility.GetEnum(o, "State", false, EntityState.class), JsonUtility.GetUUID(o, "ParentId", true),
				JsonUtility.GetInteger(o, "HierarchyIndex", false), JsonUtility.GetString(o, "HierarchyName"),
				JsonUtility.GetString(o, "HierarchyPath"));
	}

	/**
	 * Assigns all eight fields directly and never calls requestUpload, so these writes are not
	 * reported as changes; use the setters when a change must be uploaded.
	 */
	@SuppressWarnings("boxing")
	public void updateProperties(String code, String name, String description, EntityState state, UUID parentId,
			int hierarchyIndex, String hierarchyName, String hierarchyPath) {
		_code = code;
		_name = name;
		_description = description;
		_state = state;
		_parentId = parentId;
		_hierarchyIndex = hierarchyIndex;
		_hierarchyName = hierarchyName;
		_hierarchyPath = hierarchyPath;
	}

	@Override
	public void finishUpload() {
		setNotChanged();
	}

	@Override
	public Object getJsonData() {
		BusinessRequestCategoryBase.Json json = new BusinessRequestCategoryBase.Json(this);
		return json;
	}

	@Override
	public String getName(Context context) {
		return getName();
	}
	
	@Override
	public int getHierarchyLevel() {
		return HierarchyUtils.getLevelFromHierarchyPath(getHierarchyPath());
	}

	@Override
	public List<BusinessRequestCategory> getHierarchyChildren() {
		BusinessRequestCategoryFilter filter = new BusinessRequestCategoryFilter();
		filter.state = EntityState.Active;
		filter.parentId = this.getId();
		return getDao(BusinessRequestCategory.class).getByFilter(filter);
	}

}

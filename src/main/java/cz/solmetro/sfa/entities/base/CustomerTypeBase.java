package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.HierarchyUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.IColorProvider;
import cz.solmetro.sfa.filters.CustomerTypeFilter;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only base for customer types, organized as a hierarchy through parentId and the
 * server-supplied hierarchy index, path and name. There are no setters, and it extends SfaEntity
 * rather than UploadableEntity.
 */
public abstract class CustomerTypeBase extends SfaEntity implements Serializable, INameProvider, IColorProvider, IHierarchyEntity<CustomerType>
{
	
	public static final String FIELD_NAME_NAME = "name";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String _name;
	public static final String FIELD_NAME_CODE = "code";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String _code;
	public static final String FIELD_NAME_DESCRIPTION = "description";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
	private String _description;
	public static final String FIELD_NAME_PARENT_ID = "parent_id";
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_PARENT_ID)
	private UUID _parentId;
	public static final String FIELD_NAME_COLOR = "color";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_COLOR)
	private String _color;
	public static final String FIELD_NAME_HIERARCHY_NAME = "hierarchy_name";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_HIERARCHY_NAME)
	private String _hierarchyName;
	public static final String FIELD_NAME_HIERARCHY_PATH = "hierarchy_path";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_HIERARCHY_PATH)
	private String _hierarchyPath;
	public static final String FIELD_NAME_HIERARCHY_INDEX = "hierarchy_index";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_HIERARCHY_INDEX, index = true)
	private int _hierarchyIndex;
	public static final String FIELD_NAME_STATE = "state";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;
	
	/**
	 * Table name in the database.
	 */
	public static final String TABLE_NAME = "tblCustomerType";
	
	/**
	 * Generated serial version UID for Serializable interface.
	 */
	private static final long serialVersionUID = -173518494880800845L;

	/**
	 * Gets the value of the state property.
	 * 
	 * @return possible object is
	 *         {@link EntityState }
	 *         
	 */
	public EntityState getState() {
		return _state;
	}
	/**
	 * Gets the value of the code property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getCode() {
		return _code;
	}
	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	@Override
	public String getName() {
		return _name;
	}
	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getDescription() {
		return _description;
	}
	/**
	 * Gets the value of the parentId property.
	 * 
	 * @return possible object is
	 *         {@link UUID }
	 *         
	 */
	public UUID getParentId() {
		return _parentId;
	}

	/**
	 * Gets referenced object - Parent.
	 * 
	 * @return possible object is
	 *         {@link CustomerType }
	 *         
	 */
	public CustomerType getParent() {
		// The parentId can be null for a root type, so what this returns for a root depends on how
		// the DAO's load handles a null id.
		return getDao(CustomerType.class).load(_parentId);
	}
    
	/* (non-Javadoc)
	 * @see cz.solmetro.sfa.entities.IColorProvider#getColor()
	 */
	@Override
	public String getColor() {
		return _color;
	}
	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.IHierarchyEntity#getHierarchyIndex()
	 */
	@Override
	public int getHierarchyIndex() {
		return _hierarchyIndex;
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.IHierarchyEntity#getHierarchyPath()
	 */
	@Override
	public String getHierarchyPath() {
		return _hierarchyPath;
	}
	
	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.IHierarchyEntity#getHierarchyName()
	 */
	@Override
	public String getHierarchyName() {
		return _hierarchyName;
	}

	@Override
	public void updateFromJson(JSONObject obj) throws JSONException, SQLException, SfaException {

		this.setId(UUID.fromString(obj.getString("Id")));

		EntityState state = JsonUtility.GetEnum(obj, "State", false, EntityState.class);
		// Unlike the sibling classes, these fields are read through JsonUtility.GetString instead
		// of obj.getString.
		String code = JsonUtility.GetString(obj, "Code");
		String name = JsonUtility.GetString(obj, "Name");
		String description = JsonUtility.GetString(obj, "Description");
		// The true flag matches the nullable parent_id column, since root types have no parent.
		UUID parentId = JsonUtility.GetUUID(obj, "ParentId", true);
		String color = JsonUtility.GetString(obj, "Color", false);
		// The hierarchy values are stored as sent by the server, not computed locally. The index
		// column is database-indexed for ordering.
		int hierarchyIndex = obj.getInt("HierarchyIndex");
		String hierarchyPath = obj.getString("HierarchyPath");
		String hierarchyName = obj.getString("HierarchyName");

		updateProperties(state, code, name, description, parentId, color, hierarchyIndex, hierarchyPath, hierarchyName);
	}

	/**
	 * Prepares the object with data from server.
	 * 
	 * @param state Entity State
	 * @param code Code
	 * @param name Name
	 * @param description Description
	 * @param parentId Parent Id
	 * @param color Color
	 * @param hierarchyIndex Hierarchy Index
	 * @param hierarchyPath Hierarchy Path
	 * @param hierarchyName Hierarchy Name
	 */
	public void updateProperties(EntityState state, String code, String name, String description, UUID parentId, String color, int hierarchyIndex, String hierarchyPath, String hierarchyName)
	{
		// Set the attribute values
		this._state = state;
		this._code = code;
		this._name = name;
		this._description = description;
		this._parentId = parentId;
		this._color = color;
		this._hierarchyIndex = hierarchyIndex;
		this._hierarchyPath = hierarchyPath;
		this._hierarchyName = hierarchyName;
	}
	
	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.IHierarchyEntity#getHierarchyLevel()
	 */
	@Override
	public int getHierarchyLevel() {
		// The level is derived from the stored path on every call instead of being kept as its own
		// column.
		return HierarchyUtils.getLevelFromHierarchyPath(getHierarchyPath());
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.IHierarchyEntity#getHierarchyChildren()
	 */
	@Override
	public List<CustomerType> getHierarchyChildren() {
		
		// Get all active children of the current item
		CustomerTypeFilter childrenFilter = new CustomerTypeFilter();
		// Only direct children in the Active state are returned, so inactive subtrees are left
		// out.
		childrenFilter.state = EntityState.Active;
		childrenFilter.parentId = getId();
		return getDao(CustomerType.class).getByFilter(childrenFilter);
	}
}

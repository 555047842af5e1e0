/*
 * Abstract ORMLite-mapped base for customer segments in tblCustomerSegment, arranged as a tree.
 * Each segment may point to a parent through parentId and stores a hierarchy index, path and name
 * alongside its code, name, description, color and position. There are no setters. updateFromJson
 * reads the server JSON, passes most values to updateProperties and then sets the position on its
 * own. As an IHierarchyEntity, a segment computes its level from the stored path through
 * HierarchyUtils and finds its children by querying the segment DAO.
 */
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
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.IColorProvider;
import cz.solmetro.sfa.filters.CustomerSegmentFilter;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerSegmentBase extends SfaEntity implements Serializable, INameProvider, IColorProvider,
		IHierarchyEntity<CustomerSegment> {
	private static final long serialVersionUID = -185998098286612113L;

	public static final String TABLE_NAME = "tblCustomerSegment";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_NAME = "name";

	public static final String FIELD_NAME_DESCRIPTION = "description";
	public static final String FIELD_NAME_PARENT_ID = "parent_id";
	public static final String FIELD_NAME_COLOR = "color";
	public static final String FIELD_NAME_POSITION = "position";

	public static final String FIELD_NAME_HIERARCHY_INDEX = "hierarchy_index";
	public static final String FIELD_NAME_HIERARCHY_PATH = "hierarchy_path";
	public static final String FIELD_NAME_HIERARCHY_NAME = "hierarchy_name";

	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState state;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String code;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String name;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
	private String description;

	/**
	 * This is the only nullable column. When parentId is null, getParent passes null to the DAO
	 * load.
	 */
	@DatabaseField(columnName = FIELD_NAME_PARENT_ID, canBeNull = true)
	private UUID parentId;

	/**
	 * This is an indexed column, and its value comes only from the HierarchyIndex key in the JSON;
	 * nothing here computes it.
	 */
	@DatabaseField(columnName = FIELD_NAME_HIERARCHY_INDEX, index = true, canBeNull = false)
	private int hierarchy_index;

	@DatabaseField(columnName = FIELD_NAME_HIERARCHY_NAME, canBeNull = false)
	private String hierarchy_name;

	@DatabaseField(columnName = FIELD_NAME_HIERARCHY_PATH, canBeNull = false)
	private String hierarchy_path;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_COLOR)
	private String _color;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_POSITION)
	private int _position;

	public CustomerSegmentBase() {
		super();
	}

	public EntityState getState() {
		return state;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public UUID getParentId() {
		return parentId;
	}

	@Override
	public int getHierarchyIndex() {
		return hierarchy_index;
	}

	@Override
	public String getHierarchyPath() {
		return hierarchy_path;
	}

	@Override
	public String getHierarchyName() {
		return hierarchy_name;
	}

	public CustomerSegment getParent() {
		return getDao(CustomerSegment.class).load(this.parentId);
	}

	@Override
	public String getColor() {
		return _color;
	}

	public int getPosition() {
		return _position;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// Id is parsed first with UUID.fromString. A missing key throws JSONException, and a
		// malformed value throws IllegalArgumentException, before any other field changes.
		setId(UUID.fromString(json.getString("Id")));

		Boolean isRequired = false;
		// Only ParentId receives the nullable flag, which is true; State, Color and Position get
		// isRequired false. HierarchyIndex, HierarchyPath and HierarchyName are read with
		// JSONObject getters, which throw JSONException when a key is missing.
		Boolean nullable = true;
		updateProperties(JsonUtility.GetEnum(json, "State", isRequired, EntityState.class), JsonUtility.GetString(json,
				"Code"), JsonUtility.GetString(json, "Name"), JsonUtility.GetString(json, "Description"), JsonUtility
				.GetUUID(json, "ParentId", nullable), JsonUtility.GetString(json, "Color", isRequired), json
				.getInt("HierarchyIndex"), json.getString("HierarchyPath"), json.getString("HierarchyName"));

		// Position is assigned outside updateProperties, so calling updateProperties on its own
		// leaves the previous position in place.
		_position = JsonUtility.GetInteger(json, "Position", isRequired);
	}

	/**
	 * Assigns nine of the ten persisted fields; _position is not among them.
	 */
	public void updateProperties(EntityState state, String code, String name, String description, UUID parentId,
			String color, int hierarchy_index, String hierarchy_path, String hierarchy_name) {
		this.state = state;
		this.code = code;
		this.name = name;
		this.description = description;
		this.parentId = parentId;
		this._color = color;
		this.hierarchy_index = hierarchy_index;
		this.hierarchy_path = hierarchy_path;
		this.hierarchy_name = hierarchy_name;
	}

	@Override
	public int getHierarchyLevel() {
		// The level is derived from the path string on every call and is never stored, so it is
		// only as correct as hierarchy_path.
		return HierarchyUtils.getLevelFromHierarchyPath(this.getHierarchyPath());
	}

	@Override
	public List<CustomerSegment> getHierarchyChildren() {
		// The filter matches Active segments whose parentId equals this segment's id. As a result
		// only direct children are returned, and inactive children are skipped.
		CustomerSegmentFilter childrenFilter = new CustomerSegmentFilter();
		childrenFilter.state = EntityState.Active;
		childrenFilter.parentId = this.getId();

		return getDao(CustomerSegment.class).getByFilter(childrenFilter);
	}
}

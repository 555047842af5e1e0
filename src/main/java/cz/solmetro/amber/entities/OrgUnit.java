/*
 * Maps an organizational unit row: names, code, description, translations, its place in a tree of
 * units, optional coordinates and three flags about the current user. updateFromJson handles two
 * kinds of payload. One that has IsForCurrentUser sets only the three flags; any other sets the
 * remaining thirteen properties through updateProperties. The id is set in both cases. The tree is
 * navigated through the stored parent id and hierarchy path, and through a filter query that finds
 * active child units.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.filters.OrgUnitFilter;
import cz.solmetro.amber.utils.HierarchyUtils;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = OrgUnit.Fields.TABLE_NAME)
public class OrgUnit extends SfaEntity implements INameProvider, IHierarchyEntity<OrgUnit> {
	private static final long serialVersionUID = 1887955323428495744L;

	/**
	 * Column names for this table, added to the base entity's column names that Fields inherits.
	 */
	public static class Fields extends SfaEntity.Fields {
		public static final String TABLE_NAME = "tblOrgUnit";
		public static final String NAME = "name";
		public static final String CODE = "code";
		public static final String DESCRIPTION = "description";
		public static final String PARENT_ORG_UNIT = "parent_org_unit_id";
		public static final String ORG_UNIT_TYPE_ID = "org_unit_type_id";
		public static final String STATE = "state";
		public static final String HIERARCHY_INDEX = "hierarchy_index";
		public static final String HIERARCHY_PATH = "hierarchy_path";
		public static final String HIERARCHY_NAME = "hierarchy_name";
		public static final String LONGITUDE = "longitude";
		public static final String LATITUDE = "latitude";
		public static final String NAME_TRANSLATED = "name_translated";
		public static final String DESCRIPTION_TRANSLATED = "description_translated";
		public static final String IS_FOR_CURRENT_USER = "is_for_current_user";
		public static final String IS_OCCUPIED_BY_CURRENT_USER = "is_occupied_by_for_current_user";
		public static final String IS_SUBSTITUTED_BY_CURRENT_USER = "is_substituted_by_for_current_user";
	}

	@DatabaseField(canBeNull = false, columnName = Fields.NAME)
	private String _name;

	@DatabaseField(canBeNull = false, columnName = Fields.CODE)
	private String _code;

	@DatabaseField(canBeNull = false, columnName = Fields.DESCRIPTION)
	private String _description;

	/**
	 * Parent, longitude and latitude are the only nullable columns, and they are the only values
	 * updateFromJson reads with true as the third JsonUtility argument.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.PARENT_ORG_UNIT)
	private UUID _parentOrgUnitId;

	@DatabaseField(canBeNull = false, columnName = Fields.ORG_UNIT_TYPE_ID)
	private UUID _orgUnitTypeId;

	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@DatabaseField(canBeNull = false, columnName = Fields.HIERARCHY_INDEX)
	private int _hierarchyIndex;

	@DatabaseField(canBeNull = false, columnName = Fields.HIERARCHY_PATH)
	private String _hierarchyPath;

	@DatabaseField(canBeNull = false, columnName = Fields.HIERARCHY_NAME)
	private String _hierarchyName;

	@DatabaseField(canBeNull = true, columnName = Fields.LONGITUDE)
	private Double _longitude;

	@DatabaseField(canBeNull = true, columnName = Fields.LATITUDE)
	private Double _latitude;

	@DatabaseField(canBeNull = false, columnName = Fields.NAME_TRANSLATED)
	private String _nameTranslated;

	@DatabaseField(canBeNull = false, columnName = Fields.DESCRIPTION_TRANSLATED)
	private String _descriptionTranslated;

	@DatabaseField(canBeNull = false, columnName = Fields.IS_FOR_CURRENT_USER)
	private boolean _isForCurrentUser;

	@DatabaseField(canBeNull = false, columnName = Fields.IS_OCCUPIED_BY_CURRENT_USER)
	private boolean _isOccupiedByCurrentUser;

	@DatabaseField(canBeNull = false, columnName = Fields.IS_SUBSTITUTED_BY_CURRENT_USER)
	private boolean _isSubstitutedByCurrentUser;

	@Override
	public String getName() {
		return _name;
	}

	public String getCode() {
		return _code;
	}

	public String getDescription() {
		return _description;
	}

	public UUID getParentOrgUnitId() {
		return _parentOrgUnitId;
	}

	/**
	 * Calls the DAO every time this is called; the parent is not cached on the instance.
	 */
	public OrgUnit getParentOrgUnit() {
		return getDao(OrgUnit.class).load(_parentOrgUnitId);
	}

	public UUID getOrgUnitTypeId() {
		return _orgUnitTypeId;
	}

	public EntityState getState() {
		return _state;
	}

	@Override
	public int getHierarchyIndex() {
		return _hierarchyIndex;
	}

	@Override
	public String getHierarchyPath() {
		return _hierarchyPath;
	}

	@Override
	public String getHierarchyName() {
		return _hierarchyName;
	}

	public Double getLongitude() {
		return _longitude;
	}

	public Double getLatitude() {
		return _latitude;
	}

	public String getNameTranslated() {
		return _nameTranslated;
	}

	public String getDescriptionTranslated() {
		return _descriptionTranslated;
	}

	public boolean isForCurrentUser() { return _isForCurrentUser; }
	public boolean isOccupiedByCurrentUser() { return _isOccupiedByCurrentUser; }
	public boolean isSubstitutedByCurrentUser() { return _isSubstitutedByCurrentUser; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		setId(JsonUtility.GetUUID(json, "Id", false));

		// The presence of IsForCurrentUser picks the branch. A flags payload leaves name,
		// hierarchy, coordinates and the other properties as they were, and a full payload leaves
		// the three flags unchanged.
		if (json.has("IsForCurrentUser")) {
			_isForCurrentUser = JsonUtility.GetBoolean(json, "IsForCurrentUser", false);
			_isOccupiedByCurrentUser = JsonUtility.GetBoolean(json, "IsOccupiedByCurrentUser", false);
			_isSubstitutedByCurrentUser = JsonUtility.GetBoolean(json, "IsSubstitedByCurrentUser", false);

		}
		else {
			updateProperties(
					JsonUtility.GetString(json, "Name", false),
					JsonUtility.GetString(json, "Code", false),
					JsonUtility.GetString(json, "Description", false),
					JsonUtility.GetUUID(json, "ParentOrgUnitId", true),
					JsonUtility.GetUUID(json, "OrgUnitTypeId", false),
					JsonUtility.GetEnum(json, "State", false, EntityState.class),
					JsonUtility.GetInteger(json, "HierarchyIndex", false),
					JsonUtility.GetString(json, "HierarchyPath", false),
					JsonUtility.GetString(json, "HierarchyName", false),
					JsonUtility.GetDouble(json, "Longitude", true),
					JsonUtility.GetDouble(json, "Latitude", true),
					JsonUtility.GetString(json, "NameTranslated", false),
					JsonUtility.GetString(json, "DescriptionTranslated", false)
			);
		}
	}

	/**
	 * Overwrites all thirteen non-flag properties at once and checks none of them. Callers must
	 * pass non-null values for every field whose column is declared canBeNull = false.
	 */
	public void updateProperties(String name, String code, String description, UUID parentOrgUnitId,
	                             UUID orgUnitTypeId, EntityState state, int hierarchyIndex,
	                             String hierarchyPath, String hierarchyName, Double longitude, Double latitude, String nameTranslated, String descriptionTranslated) {

		_name = name;
		_code = code;
		_description = description;
		_parentOrgUnitId = parentOrgUnitId;
		_orgUnitTypeId = orgUnitTypeId;
		_state = state;
		_hierarchyIndex = hierarchyIndex;
		_hierarchyPath = hierarchyPath;
		_hierarchyName = hierarchyName;
		_longitude = longitude;
		_latitude = latitude;
		_nameTranslated = nameTranslated;
		_descriptionTranslated = descriptionTranslated;
	}

	@Override
	public int getHierarchyLevel() {
		// Computed from the stored hierarchy path on each call rather than kept in a column.
		return HierarchyUtils.getLevelFromHierarchyPath(getHierarchyPath());
	}

	@Override
	public List<OrgUnit> getHierarchyChildren() {
		// Queries with this unit's id as parentId and the state set to Active, so child units in
		// any other state are left out.
		OrgUnitFilter filter = new OrgUnitFilter();
		filter.state = EntityState.Active;
		filter.parentId = getId();
		return getDao(OrgUnit.class).getByFilter(filter);
	}

	/**
	 * The null checks come before the comparisons with 0, because those comparisons unbox the
	 * Double and would throw on null. A coordinate of exactly 0 counts as missing. Example:
	 * longitude 14.42 with latitude 0.0 returns false.
	 */
	public boolean hasPosition() {
		return
			_longitude != null &&
			_longitude != 0 &&
			_latitude != null &&
			_latitude != 0;
	}
}

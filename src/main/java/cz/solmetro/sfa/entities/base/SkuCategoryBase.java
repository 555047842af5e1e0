/*
 * Maps a row of tblSkuCategory to a node in the SKU category tree. It has no setters, so its
 * fields change only through updateFromJson or updateProperties. The parent and type are kept as
 * UUIDs and loaded through the DAO each time getParent or getType is called. Child categories and
 * photo blobs are found by filter queries keyed on this entity's id. isEmpty walks the tree
 * through SkuSelectSkuListData and uses a static counter shared by every instance and call.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.utils.HierarchyUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.SkuSelectSkuListData;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.IPromoActionSkuAssignable;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuCategoryBase extends SfaEntity implements Serializable, INameProvider, IPromoActionSkuAssignable, IHierarchyEntity<SkuCategory> {

	public static final String TABLE_NAME = "tblSkuCategory";
	
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_DESCRIPTION = "description";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_PARENT_ID = "parent_id";
	public static final String FIELD_NAME_TYPE_ID = "type_id";
	public static final String FIELD_NAME_HIERARCHY_PATH = "hierarchy_path";
	public static final String FIELD_NAME_HIERARCHY_NAME = "hierarchy_name";
	public static final String FIELD_NAME_HIERARCHY_INDEX = "hierarchy_index";
	public static final String FIELD_NAME_COLOR = "color";
	public static final String FIELD_NAME_POSITION = "position";
	public static final String FIELD_NAME_IS_FOR_ORDER = "is_for_order";
	public static final String FIELD_NAME_IS_FOR_MOVEMENT = "is_for_movement";
	public static final String FIELD_NAME_IS_FOR_ESHOP = "is_for_eshop";

	private static final long serialVersionUID = -140554929065450989L;
	
	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String _name;
	
	@DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
	private String _code;
	
	@DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
	private String _description;
		
	@DatabaseField(columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
	private EntityState _state;
	
	/**
	 * parent_id is the one relation column allowed to be null; updateFromJson reads ParentId with
	 * the flag that the other UUID reads leave false.
	 */
	@DatabaseField(columnName = FIELD_NAME_PARENT_ID, canBeNull = true)
	private UUID _parentUid;
	
	@DatabaseField(columnName = FIELD_NAME_TYPE_ID, canBeNull = false)
	private UUID _typeUid;
		
	@DatabaseField(columnName = FIELD_NAME_HIERARCHY_PATH, canBeNull = false)
	private String _hierarchyPath;
	
	@DatabaseField(columnName = FIELD_NAME_HIERARCHY_NAME, canBeNull = false)
	private String _hierarchyName;
	
	/**
	 * Stored as Integer but returned as int by getHierarchyIndex, so calling that getter before a
	 * value is set throws NullPointerException on unboxing.
	 */
	@DatabaseField(columnName = FIELD_NAME_HIERARCHY_INDEX, canBeNull = false, index = true)
	private Integer _hierarchyIndex;
	
	@DatabaseField(columnName = FIELD_NAME_COLOR, canBeNull = false)
	private String _color;
	
	/**
	 * updateProperties takes position as Integer, so a null value fails with NullPointerException
	 * when it is unboxed into this int.
	 */
	@DatabaseField(columnName = FIELD_NAME_POSITION, canBeNull = false)
	private int _position;	
	
	@DatabaseField(columnName = FIELD_NAME_IS_FOR_ORDER, canBeNull = false)
	private boolean _isForOrder;	
	
	@DatabaseField(columnName = FIELD_NAME_IS_FOR_MOVEMENT, canBeNull = false)
	private boolean _isForMovement;
	
	@DatabaseField(columnName = FIELD_NAME_IS_FOR_ESHOP, canBeNull = false)
	private boolean _isForEshop;
	
	
	@Override
	public String getCode() {
		return _code;
	}

	@Override
	public String getName() {
		return _name;
	}
	
	public String getDescription() {
		return _description;
	}
	
	public EntityState getState() {
		return _state;
	}
		
	public UUID getParentUid() {
		return _parentUid;
	}
	
	public SkuCategory getParent() {
		// Queries the DAO on every call instead of caching the parent; when there is no parent,
		// load receives a null id.
		return getDao(SkuCategory.class).load(_parentUid);
	}
	
	public UUID getTypeUid() {
		return _typeUid;
	}
	
	public SkuType getType() {
		return getDao(SkuType.class).load(_typeUid);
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
	
	public String getColor() {
		return _color;
	}
	
	public int getPosition() {
		return _position;
	}
	
	public boolean getIsForOrder() {
		return _isForOrder;
	}
	
	public boolean getIsForMovement() {
		return _isForMovement;
	}
	
	public boolean getIsForEshop() {
		return _isForEshop;
	}	
			
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		
		// The Id is parsed before any other field is read, so a missing or malformed Id throws and
		// leaves every field unchanged.
		setId(UUID.fromString(json.getString("Id")));	
		String code = JsonUtility.GetString(json, "Code");
		String name = JsonUtility.GetString(json, "Name");
		String description = JsonUtility.GetString(json, "Description");
		EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		// ParentId is the only UUID read with the third argument set to true, which matches the
		// nullable parent_id column.
		UUID parentId = JsonUtility.GetUUID(json, "ParentId", true);
		UUID typeId = JsonUtility.GetUUID(json, "TypeId", false);
		Integer hierarchyIndex = JsonUtility.GetInteger(json, "HierarchyIndex", false);
		String hierarchyPath = JsonUtility.GetString(json, "HierarchyPath");
		String hierarchyName = JsonUtility.GetString(json, "HierarchyName");
		String color = JsonUtility.GetString(json, "Color");
		int position = JsonUtility.GetInteger(json, "Position", false);
		boolean isForOrder = JsonUtility.GetBoolean(json, "IsForOrder", false);
		boolean isForMovement = JsonUtility.GetBoolean(json, "IsForMovement", false);
		boolean isForEshop = JsonUtility.GetBoolean(json, "IsForEshop", false);
		// All values are gathered into locals first and assigned in one call, so a failed read
		// stops the update before any field apart from the id changes.
		updateProperties(code, name, description, state, parentId, typeId, hierarchyIndex, hierarchyPath, hierarchyName, color, position, isForOrder, isForMovement, isForEshop);	
	}
	
	public void updateProperties(String code, String name, String description, EntityState state, UUID parentId, UUID typeId, Integer hierarchyIndex, String hierarchyPath, String hierarchyName, String color, Integer position, boolean isForOrder, boolean isForMovement, boolean isForEshop)
	{
		// Plain assignments with no change tracking; this entity has no upload bookkeeping like
		// the tag and level entities.
		_code = code;
		_name = name;
		_description = description;
		_state = state;
		_parentUid = parentId;
		_typeUid = typeId;
		_hierarchyIndex = hierarchyIndex;
		_hierarchyPath = hierarchyPath;
		_hierarchyName = hierarchyName;
		_color = color;
		_position = position;
		_isForOrder = isForOrder;
		_isForMovement = isForMovement;
		_isForEshop = isForEshop;
	}	
	
	@Override
	public int getHierarchyLevel() {
		// The level is not stored; it is recomputed from the path string on every call.
		return HierarchyUtils.getLevelFromHierarchyPath(getHierarchyPath());
	}

	@Override
	public List<SkuCategory> getHierarchyChildren() {
		// Only active categories whose parent_id equals this id are returned, and each call runs a
		// new query.
		SkuCategoryFilter parameters = new SkuCategoryFilter();		
		parameters.state = EntityState.Active;
		parameters.parentId = getId();
		return getDao(SkuCategory.class).getByFilter(parameters);
	}
	
	public List<Blob> getPhotos() {
		// Returns active blobs of the category photo type whose parent is this category.
		BlobFilter parameters = new BlobFilter();		
		parameters.state = EntityState.Active;
		parameters.parentId = this.getId();
		parameters.typeId = CatalogContainer.BlobTypes.SKU_CATEGORY_PHOTO;
		return getDao(Blob.class).getByFilter(parameters);
	}
	
	public UUID getFirstPhotoId() {
		List<Blob> list = getPhotos();
		// The first photo is whatever the DAO lists first, e.g. two blobs give the id of element
		// 0; an empty list gives null.
		if(list.size() > 0) {
			return list.get(0).getId();
		} else {
			return null;
		}

	}
	
	// Limits how many categories are examined by isEmpty (shared across calls)
	public static int iteration = 0;
	
	/**
	 * Returns false as soon as SKUs are found for this category or, in category mode, for any
	 * descendant. It returns true when nothing is found or when the shared counter has passed 10.
	 */
	public boolean isEmpty(SkuSelectConfig dataConfig, ISkuSelectable context, SkuSelectCustomFilter filter) {
		// categoryUid is set on the object returned by cloneSafe, not on the caller's filter
		// itself.
		SkuSelectCustomFilter skuCategoryFilter = (SkuSelectCustomFilter)filter.cloneSafe(); 
		skuCategoryFilter.categoryUid = getId();
		List<?> list = SkuSelectSkuListData.getByFilter(dataConfig, context, skuCategoryFilter);
		// A non-empty result returns before the counter is touched, so only empty findings count
		// toward the limit.
		if(list.size() > 0) {
			return false;
		}
		// The counter is static and is never reset here. Example: starting from 0, the eleventh
		// empty finding across any categories makes it 11, and that category is reported empty
		// without its children being checked.
		if(++iteration > 10) {		
			return true;
		}
		// Descends only in category mode; otherwise a category with no SKUs of its own counts as
		// empty.
		if(skuCategoryFilter.categoryMode) {
			SkuCategoryFilter parameters = new SkuCategoryFilter();
			parameters.state = EntityState.Active;
			// Competition-type categories are skipped. Sorting by name descending decides which
			// children are checked first, before the shared cap runs out.
			parameters.exceptTypeId = SkuType.CompetitionTypeUid;
			parameters.parentId = getId();
			parameters.sorting = SkuCategoryFilter.getSortByNameDesc();
			List<SkuCategory> resultArray = SfaApp.getInstance().getDao(SkuCategory.class).getByFilter(parameters);
			for(SkuCategory category : resultArray) {
				// The child receives this clone, and its own cloneSafe call then replaces
				// categoryUid with the child's id.
				if(!category.isEmpty(dataConfig, context, skuCategoryFilter)) {
					return false;
				}
			}
		}
		// Reached when nothing was found here and no child was non-empty, or when category mode is
		// off.
		return true;
	}
}

/*
 * Stores one rule of a product scope: an owner (an id and a type string), optional SKU, category,
 * brand or group references, and flags for exclusion and global scope. updateFromJson checks the
 * "RS" flag first. When it is true, the id and all fields are set. When it is false, the row is
 * only marked for deletion and its fields are left as they were. getSku, getCategory and getBrand
 * each load the referenced entity through the DAO on every call.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCategory;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProductScopeDefinitionBase extends SfaEntity implements
		Serializable {
	private static final long serialVersionUID = 7283794186375108751L;

	public static final String TABLE_NAME = "tblProductScopeDefinition";
	public static final String FIELD_NAME_EXCLUDING = "excluding";
	public static final String FIELD_NAME_OWNER_ID = "owner_id";
	public static final String FIELD_NAME_OWNER_TYPE = "owner_type";
	public static final String FIELD_NAME_SKU_ID = "sku_id";
	public static final String FIELD_NAME_CATEGORY_ID = "category_id";
	public static final String FIELD_NAME_BRAND_ID = "brand_id";
	public static final String FIELD_NAME_GROUP_ID = "group_id";
	public static final String FIELD_NAME_IS_GLOBAL = "is_global";

	/**
	 * A boxed Boolean in a non-null column; getExcluding returns it unchanged.
	 */
	@DatabaseField(columnName = FIELD_NAME_EXCLUDING, canBeNull = false)
	private Boolean _excluding;

	@DatabaseField(columnName = FIELD_NAME_OWNER_ID, canBeNull = false)
	private UUID _ownerId;

	@DatabaseField(columnName = FIELD_NAME_OWNER_TYPE, canBeNull = false)
	private String _ownerType;

	/**
	 * The four reference columns below are nullable, because a rule may point to any subset of
	 * SKU, category, brand and group.
	 */
	@DatabaseField(columnName = FIELD_NAME_SKU_ID, canBeNull = true)
	private UUID _skuId;

	@DatabaseField(columnName = FIELD_NAME_CATEGORY_ID, canBeNull = true)
	private UUID _categoryId;

	@DatabaseField(columnName = FIELD_NAME_BRAND_ID, canBeNull = true)
	private UUID _brandId;

	@DatabaseField(columnName = FIELD_NAME_GROUP_ID, canBeNull = true)
	private UUID _groupId;
	
	/**
	 * A primitive boolean, so a new instance reads false until updateProperties sets it.
	 */
	@DatabaseField(columnName = FIELD_NAME_IS_GLOBAL, canBeNull = false)
	private boolean _isGlobal;
	
	public Boolean getExcluding() {
		return _excluding;
	}

	public UUID getOwnerId() {
		return _ownerId;
	}

	public String getOwnerType() {
		return _ownerType;
	}

	public UUID getSkuId() {
		return _skuId;
	}

	public Sku getSku() {
		Sku result = getDao(Sku.class).load(_skuId);
		return result;
	}

	public UUID getCategoryId() {
		return _categoryId;
	}

	public SkuCategory getCategory() {
		SkuCategory result = getDao(SkuCategory.class).load(_categoryId);
		return result;
	}

	public UUID getBrandId() {
		return _brandId;
	}

	public SkuBrand getBrand() {
		SkuBrand result = getDao(SkuBrand.class).load(_brandId);
		return result;
	}

	public UUID getGroupId() {
		return _groupId;
	}
	
	public boolean getIsGlobal(){
		return _isGlobal;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException,
			SQLException, SfaException {
		// A false "RS" value is treated as a deleted item on the server.
		if (json.getBoolean("RS")) // item not deleted
		{
			// The id is set only in this branch; a deleted item keeps whatever id the object
			// already had.
			setId(UUID.fromString(json.getString("Id")));
			updateProperties(json.getBoolean("Excluding"),
							UUID.fromString(json.getString("OwnerId")),
							json.getString("OwnerType"), 
							!json.isNull("SkuId") ? UUID.fromString(json.getString("SkuId")): null,
							!json.isNull("CategoryId") ? UUID.fromString(json.getString("CategoryId")): null,
							!json.isNull("BrandId") ? UUID.fromString(json.getString("BrandId")): null,
							JsonUtility.GetUUID(json,"GroupId",true),
							JsonUtility.GetBoolean(json,"IsGlobal", false));
		} else {
			// Only the deletion flag changes; all stored fields keep their earlier values.
			setDeleteRequested(true);
		}
	}

	/**
	 * Assigns all eight values without checks. skuId, categoryId, brandId and groupId share one
	 * type, so a caller must keep the argument order exactly.
	 */
	public void updateProperties(Boolean excluding, UUID ownerId,
			String ownerType, UUID skuId, UUID categoryId, UUID brandId, UUID groupId, boolean isGlobal) {
		_excluding = excluding;
		_ownerId = ownerId;
		_ownerType = ownerType;
		_skuId = skuId;
		_categoryId = categoryId;
		_brandId = brandId;
		_groupId = groupId;
		_isGlobal = isGlobal;
	}
}

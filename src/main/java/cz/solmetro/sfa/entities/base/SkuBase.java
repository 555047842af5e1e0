/*
 * Maps one row of the tblSku table through ORMLite annotations and gives the rest of the app a
 * product record. Setters report the previous and the new value to the inherited requestUpload
 * before they overwrite a field. Related records are loaded on demand through getDao using the
 * stored UUIDs, and some of them are cached in fields that are not persisted. updateFromJson fills
 * the record from server JSON by writing the fields directly, without going through the setters,
 * and finishUpload ends an upload with setNotChanged. Helpers for ordering rights, VAT price,
 * stock count and casings, plus static comparators, build on these getters.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.IPromoActionSkuAssignable;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationMode;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCasing;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuHierarchyLevel;
import cz.solmetro.sfa.entities.SkuOptimization;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuPackageUnit;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.EntityTagFilter;
import cz.solmetro.sfa.filters.PresentationFilter;
import cz.solmetro.sfa.filters.SkuCasingFilter;
import cz.solmetro.sfa.filters.SkuOptimizationFilter;
import cz.solmetro.sfa.filters.SkuPackageFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuBase extends UploadableEntity implements Serializable, INameProvider, IPromoActionSkuAssignable {
	private static final long serialVersionUID = -160455213774717781L;
	
	/** Table field name */
	public static final String FIELD_NAME_CODE = "code";
	/** Table field name */
	public static final String FIELD_NAME_NAME = "name";
	/** Table field name */
	public static final String FIELD_NAME_SHORT_NAME = "short_name";
	/** Table field name */
	public static final String FIELD_NAME_EXTERNAL_NAME = "external_name";
	/** Table field name */
	public static final String FIELD_NAME_DESCRIPTION = "description";
	/** Table field name */
	public static final String FIELD_NAME_IS_FOR_DIRECT_ORDER = "is_for_direct_order";
	/** Table field name */
	public static final String FIELD_NAME_IS_FOR_TRANSFER_ORDER = "is_for_transfer_order";
	/** Table field name */
	public static final String FIELD_NAME_POSITION = "position";
	/** Table field name */
	public static final String FIELD_NAME_PRICE_PER_BASIC_UNIT = "price_per_basic_unit";
	/** Table field name */
	public static final String FIELD_NAME_VAT_RATE = "vat_rate";
	/** Table field name */
	public static final String FIELD_NAME_SHELF_LIFE_IN_MONTHS = "shelf_life_in_months";
	/** Table field name */
	public static final String FIELD_NAME_IS_IMPORTANT = "is_important";
	/** Table field name */
	public static final String FIELD_NAME_PRIMARY_PHOTO_UID = "primary_photo_id";
	/** Table field name */
	public static final String FIELD_NAME_STATE = "state";
	/** Table field name */
	public static final String FIELD_NAME_TYPE_UID = "type_id";
	/** Table field name */
	public static final String FIELD_NAME_BASIC_UNIT_UID = "basic_unit_id";
	/** Table field name */
	public static final String FIELD_NAME_CATEGORY_UID = "category_id";
	/** Table field name */
	public static final String FIELD_NAME_PARENT_CATEGORY_UID = "parent_category_id";
	/** Table field name */
	public static final String FIELD_NAME_BRAND_UID = "brand_id";
	/** Table field name */
	public static final String FIELD_NAME_PARENT_BRAND_UID = "parent_brand_id";
	/** Table field name */
	public static final String FIELD_NAME_IS_FOR_POS_ISSUE = "is_for_pos_issue";
	/** Table field name */
	public static final String FIELD_NAME_IS_FOR_COMPENSATION = "is_for_compensation";
	/** Table field name */
	public static final String FIELD_NAME_CAN_BE_COMPENSATED = "can_be_compensated";
	/** Table field name */
	public static final String FIELD_NAME_HIERARCHY_LEVEL_ID = "hierarchy_level_id";
	/** Table field name */
	public static final String FIELD_NAME_PARENT_ID = "parent_id";
	/** Table field name */
	public static final String FIELD_NAME_DEFAULT_ORDERING_ID = "default_ordering_id";
	/** Table field name */
	public static final String FIELD_NAME_IS_NEW = "is_new";
	/** Table field name */
	public static final String FIELD_NAME_CASING_UNIT_ID = "casing_unit_id";
	/** Table field name */
	public static final String FIELD_NAME_MIN_SALE_UNIT_ID = "min_sale_unit_id";
	/** Table field name */
	public static final String FIELD_NAME_RECOMMENDED_RETAIL_PRICE = "recommended_retail_price";
	/** Table field name */
	public static final String FIELD_NAME_VOLUME = "volume";
	/** Table field name */
	public static final String FIELD_NAME_VOLUME_UNIT = "volume_unit";
	/** Table field name */
	public static final String FIELD_NAME_COUNTRY_OF_ORIGIN_ID = "country_of_origin_id";
	/** Table field name */
	public static final String FIELD_NAME_WEB_PAGE_ADDRESS = "web_page_address";
	/** Název tabulky ORM mapovací. */
	public static final String TABLE_NAME = "tblSku";
	
	/** Code */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String _code = "";
	/** Name */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String _name = "";
	/** ShortName */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_SHORT_NAME)
	private String _shortName;
	/** ExternalName */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_EXTERNAL_NAME)
	private String _externalName;
	/** Description */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
	private String _description = "";
	/** IsForDirectOrder */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_FOR_DIRECT_ORDER)
	private Boolean _isForDirectOrder;
	/** IsForTransferOrder */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_FOR_TRANSFER_ORDER)
	private Boolean _isForTransferOrder;
	/** Position */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_POSITION)
	private Integer _position;
	/** PricePerBasicUnit */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_PRICE_PER_BASIC_UNIT, persisterClass = SfaDecimalType.class)
	private SfaDecimal _pricePerBasicUnit;
	/** VatRate */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_VAT_RATE, persisterClass = SfaDecimalType.class)
	private SfaDecimal _vatRate;
	/** ShelfLifeInMonths */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_SHELF_LIFE_IN_MONTHS)
	private Integer _shelfLifeInMonths;
	/** IsImportant */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_IMPORTANT)
	private Boolean _isImportant;
	/** PrimaryPhoto */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_PRIMARY_PHOTO_UID)
	private UUID _primaryPhotoUid;
	/** State */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state = EntityState.Active;
	/** Type */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_TYPE_UID, index = true)
	private UUID _typeUid;
	/** BasicUnit */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_BASIC_UNIT_UID)
	private UUID _basicUnitUid;
	/** Category */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_CATEGORY_UID)
	private UUID _categoryUid;
	/** ParentCategory */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_PARENT_CATEGORY_UID)
	private UUID _parentCategoryUid;
	/** Brand */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_BRAND_UID)
	private UUID _brandUid;
	/** ParentBrand */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_PARENT_BRAND_UID)
	private UUID _parentBrandUid;
	/** Packages */
	private List<SkuPackage> _packages = null;
	/** Photos */
	private List<Blob> _photos = null;
	/** IsForPosIssue */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_FOR_POS_ISSUE, index = true)
	private boolean _isForPosIssue;
	/** Tags */
	private List<EntityTag> _tags = null;
	/** IsForCompensation */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_FOR_COMPENSATION, index = true)
	private boolean _isForCompensation;
	/** CanBeCompensated */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CAN_BE_COMPENSATED)
	private boolean _canBeCompensated;
	/** hierarchyLevelId */
	@DatabaseField(canBeNull = true, columnName = SkuBase.FIELD_NAME_HIERARCHY_LEVEL_ID)
	private UUID _hierarchyLevelId;
	/** ParentId */
	@DatabaseField(canBeNull = true, columnName = SkuBase.FIELD_NAME_PARENT_ID)
	private UUID _parentId;
	/** DefaultOrderingId */
	@DatabaseField(canBeNull = true, columnName = SkuBase.FIELD_NAME_DEFAULT_ORDERING_ID)
	private UUID _defaultOrderingId;
	/** IsNew */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_NEW)
	private boolean _isNew;
	/** SkuOptimization */
	private UUID _skuOptimizationId = null;
	/** CasingUnit */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_CASING_UNIT_ID)
	private UUID _casingUnitId;
	/** MinSaleUnit */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_MIN_SALE_UNIT_ID)
	private UUID _minSaleUnitId;
	/** RecommendedRetailPrice */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_RECOMMENDED_RETAIL_PRICE, persisterClass = SfaDecimalType.class)
	private SfaDecimal _recommendedRetailPrice;
	/** Volume */
	@DatabaseField(canBeNull = true, columnName = "volume", persisterClass = SfaDecimalType.class)
	private SfaDecimal volume;
	/** Volume Unit */
	@DatabaseField(canBeNull = false, columnName = "volume_unit")
	private String volumeUnit;
	/** Country of origin */
	@DatabaseField(canBeNull = true, columnName = "country_of_origin_id")
	private UUID countryOfOriginId;
	/** WebPageAddress */
	@DatabaseField(canBeNull = false, columnName = "web_page_address")
	private String webPageAddress;
	
	/** Child casings for this SKU */
	private EntityCollection<SkuCasing> _casings;

	
	/**
	 * Overrides the interface getter, so whatever name provider or promo-action code uses the SKU
	 * sees the raw stored code.
	 */
	@Override
	@JSON(include = true)
	public String getCode() {
		return _code;
	}
	/**
	 * Every setter below follows one order: call requestUpload with the field's current value and
	 * the incoming value, then assign. Assigning first would pass the new value as both arguments.
	 */
	public void setCode(String p_code) {
		this.requestUpload(this._code, p_code);
		this._code = p_code;
	}

	@Override
	@JSON(include = true)
	public String getName() {
		return _name;
	}
	public void setName(String p_name) {
		this.requestUpload(this._name, p_name);
		this._name = p_name;
	}

	@JSON(include = true)
	public String getShortName() {
		return _shortName;
	}
	public void setShortName(String p_shortName) {
		this.requestUpload(this._shortName, p_shortName);
		this._shortName = p_shortName;
	}

	@JSON(include = true)
	public String getExternalName() {
		return _externalName;
	}
	public void setExternalName(String p_externalName) {
		this.requestUpload(this._externalName, p_externalName);
		this._externalName = p_externalName;
	}

	@JSON(include = true)
	public String getDescription() {
		return _description;
	}
	public void setDescription(String p_description) {
		this.requestUpload(this._description, p_description);
		this._description = p_description;
	}

	@JSON(include = true)
	public Boolean getIsForDirectOrder() {
		return _isForDirectOrder;
	}
	public void setIsForDirectOrder(Boolean p_isForDirectOrder) {
		this.requestUpload(this._isForDirectOrder, p_isForDirectOrder);
		this._isForDirectOrder = p_isForDirectOrder;
	}

	@JSON(include = true)
	public Boolean getIsForTransferOrder() {
		return _isForTransferOrder;
	}
	public void setIsForTransferOrder(Boolean p_isForTransferOrder) {
		this.requestUpload(this._isForTransferOrder, p_isForTransferOrder);
		this._isForTransferOrder = p_isForTransferOrder;
	}

	@JSON(include = true)
	public Integer getPosition() {
		return _position;
	}
	public void setPosition(Integer p_position) {
		this.requestUpload(this._position, p_position);
		this._position = p_position;
	}

	@JSON(include = true)
	public SfaDecimal getPricePerBasicUnit() {
		return _pricePerBasicUnit;
	}
	public void setPricePerBasicUnit(SfaDecimal p_pricePerBasicUnit) {
		this.requestUpload(this._pricePerBasicUnit, p_pricePerBasicUnit);
		this._pricePerBasicUnit = p_pricePerBasicUnit;
	}

	@JSON(include = true)
	public SfaDecimal getVatRate() {
		return _vatRate;
	}
	public void setVatRate(SfaDecimal p_vatRate) {
		this.requestUpload(this._vatRate, p_vatRate);
		this._vatRate = p_vatRate;
	}

	@JSON(include = true)
	public Integer getShelfLifeInMonths() {
		return _shelfLifeInMonths;
	}
	public void setShelfLifeInMonths(Integer p_shelfLifeInMonths) {
		this.requestUpload(this._shelfLifeInMonths, p_shelfLifeInMonths);
		this._shelfLifeInMonths = p_shelfLifeInMonths;
	}

	@JSON(include = true)
	public Boolean getIsImportant() {
		return _isImportant;
	}
	public void setIsImportant(Boolean p_isImportant) {
		this.requestUpload(this._isImportant, p_isImportant);
		this._isImportant = p_isImportant;
	}

	@JSON(include = true)
	public UUID getPrimaryPhotoUid() {
		return _primaryPhotoUid;
	}
	public void setPrimaryPhotoUid(UUID p_primaryPhotoUid) {
		this.requestUpload(this._primaryPhotoUid, p_primaryPhotoUid);
		this._primaryPhotoUid = p_primaryPhotoUid;
	}
	/**
	 * Loads the blob on every call, with no caching. The result for a SKU without a primary photo
	 * is whatever the Blob DAO's load returns for a null id.
	 */
	@JSON(include = false)
	public Blob getPrimaryPhoto() {
		return this.<Blob> getDao(Blob.class).load(this._primaryPhotoUid);
	}

	@JSON(include = true)
	public EntityState getState() {
		return _state;
	}

	public void setState(EntityState p_state) {
		this.requestUpload(this._state, p_state);
		this._state = p_state;
	}
	
	@JSON(include = true)
	public UUID getTypeUid() {
		return _typeUid;
	}
	public void setTypeUid(UUID p_typeUid) {
		this.requestUpload(this._typeUid, p_typeUid);
		this._typeUid = p_typeUid;
	}
	/**
	 * Like the other related-entity getters, this resolves the stored UUID through the DAO on each
	 * call. Repeated calls in one method mean repeated loads.
	 */
	@JSON(include = false)
	public SkuType getType() {
		return this.<SkuType> getDao(SkuType.class).load(this._typeUid);
	}

	@JSON(include = true)
	public UUID getBasicUnitUid() {
		return _basicUnitUid;
	}
	public void setBasicUnitUid(UUID p_basicUnitUid) {
		this.requestUpload(this._basicUnitUid, p_basicUnitUid);
		this._basicUnitUid = p_basicUnitUid;
	}
	@JSON(include = false)
	public SkuPackageUnit getBasicUnit() {
		return this.<SkuPackageUnit> getDao(SkuPackageUnit.class).load(this._basicUnitUid);
	}

	@JSON(include = true)
	public UUID getCategoryUid() {
		return _categoryUid;
	}
	public void setCategoryUid(UUID p_categoryUid) {
		this.requestUpload(this._categoryUid, p_categoryUid);
		this._categoryUid = p_categoryUid;
	}
	@JSON(include = false)
	public SkuCategory getCategory() {
		return this.<SkuCategory> getDao(SkuCategory.class).load(this._categoryUid);
	}

	@JSON(include = true)
	public UUID getParentCategoryUid() {
		return _parentCategoryUid;
	}
	public void setParentCategoryUid(UUID p_parentCategoryUid) {
		this.requestUpload(this._parentCategoryUid, p_parentCategoryUid);
		this._parentCategoryUid = p_parentCategoryUid;
	}
	@JSON(include = false)
	public SkuCategory getParentCategory() {
		return this.<SkuCategory> getDao(SkuCategory.class).load(this._parentCategoryUid);
	}
	
	/**
	 * Returns the category's hierarchy name, or an empty string when no category resolves.
	 * getCategory is called twice, so the category is loaded twice per call.
	 */
	@JSON(include = false)
	public String getCategoryWithParentText() {
		return this.getCategory() != null ? this.getCategory().getHierarchyName() : ""; 
	}
	
	@JSON(include = true)
	public UUID getBrandUid() {
		return _brandUid;
	}
	public void setBrandUid(UUID p_brandUid) {
		this.requestUpload(this._brandUid, p_brandUid);
		this._brandUid = p_brandUid;
	}
	@JSON(include = false)
	public SkuBrand getBrand() {
		return this.<SkuBrand> getDao(SkuBrand.class).load(this._brandUid);
	}

	@JSON(include = true)
	public UUID getParentBrandUid() {
		return _parentBrandUid;
	}
	public void setParentBrandUid(UUID p_parentBrandUid) {
		this.requestUpload(this._parentBrandUid, p_parentBrandUid);
		this._parentBrandUid = p_parentBrandUid;
	}
	@JSON(include = false)
	public SkuBrand getParentBrand() {
		return this.<SkuBrand> getDao(SkuBrand.class).load(this._parentBrandUid);
	}
	
	/**
	 * Lazily queries the packages of this SKU by its id and keeps the list for the life of the
	 * instance. Packages added or removed later are not seen until a new instance is loaded.
	 */
	public List<SkuPackage> getPackages() {
		if (_packages == null) {
			SkuPackageFilter filter = new SkuPackageFilter();
			filter.skuUid = this.getId();

			_packages = this.<SkuPackage> getDao(SkuPackage.class).getByFilter(filter);
		}

		return _packages;
	}

    /**
     * Same lazy pattern as getPackages, filtered to active blobs of the SKU photo type whose
     * parent is this SKU.
     */
    public List<Blob> getPhotos() {
        if (_photos == null) {
            // The SKU photo BlobType must exist in the database. If load returns null, the next
            // line dereferences it.
            BlobType imageType = this.<BlobType> getDao(BlobType.class).load(CatalogContainer.BlobTypes.SKU_PHOTO);

            BlobFilter filter = new BlobFilter();
            filter.typeId = imageType.getId();
            filter.parentId = this.getId();
            filter.state = EntityState.Active;

            _photos = this.<Blob> getDao(Blob.class).getByFilter(filter);
        }
        
        return _photos;
    }
    
    /**
     * Delegates to the static variant so callers holding only an id, such as list adapters, can
     * reuse the same lookup.
     */
    @JSON(include = false)
    public String getPrimaryPhotoUniqueName() {
    	return getPrimaryPhotoUniqueName(this.getPrimaryPhotoUid());
    }
    
    /**
     * Resolves a photo id to the blob's unique name. A null id returns null without touching the
     * database. An id with no stored blob logs a warning and returns null.
     */
    public static String getPrimaryPhotoUniqueName(UUID primaryPhotoUid) {
    	if (primaryPhotoUid == null) {
    		return null;
    	}
    	
    	// Uses the application-wide DAO because a static method has no entity instance to call
    	// getDao on.
    	Blob blob = SfaApp.getInstance().getDao(Blob.class).load(primaryPhotoUid);
    	if (blob == null) {
    		LogMessage.logWarning(String.format("Blob with id %s not found in database", primaryPhotoUid));
    		return null; // this should not happen
    	} else {
			// Any exception from getUniqueName is logged and then rethrown wrapped in a
			// RuntimeException. The unchecked exception propagates to callers, which get no null
			// fallback in this case.
			try {
				return blob.getUniqueName();
			} catch (Exception e) {
				LogMessage.logException(e);
				throw new RuntimeException(e);
			}
    	}
    }
    
    /**
     * Tests only that an id is set. It does not check that the blob exists, so it can be true
     * while getPrimaryPhotoUniqueName returns null.
     */
    @JSON(include = false)
    public boolean hasPrimaryPhoto() {
    	return this._primaryPhotoUid != null;
    }

	/**
	 * These primitive flags have no setters. Only updateFromJson changes them, and it does not
	 * call requestUpload.
	 */
	public boolean getIsForPosIssue() {
		return _isForPosIssue;
	}

	public boolean getIsForCompensation() {
		return _isForCompensation;
	}
	
	public boolean getCanBeCompensated() {
		return _canBeCompensated;
	}
	
	@JSON(include = true)
	public UUID getHierarchyLevelId() {
		return _hierarchyLevelId;
	}
	public void setHierarchyLevel(SkuHierarchyLevel parent) {
		// Java evaluates the arguments left to right, so the first argument reads the old id
		// before the assignment in the second argument stores the new one. requestUpload therefore
		// gets old then new, as in the plain setters. getNullableId is inherited.
		this.requestUpload(this._hierarchyLevelId, _hierarchyLevelId = getNullableId(parent));
	}
	public void setHierarchyLevelId(UUID pParentId) {
		// This local variable is named _parentId, but it only holds the previous hierarchy level
		// id so it can be passed to requestUpload after the field is overwritten.
		UUID _parentId = this._hierarchyLevelId;
		this._hierarchyLevelId = pParentId;
		this.requestUpload(_parentId, pParentId);
	}
	@JSON(include = false)
	public SkuHierarchyLevel getHierarchyLevel() {
		return this.<SkuHierarchyLevel> getDao(SkuHierarchyLevel.class).load(this._hierarchyLevelId);
	}
	
	@JSON(include = true)
	public UUID getParentId() {
		return _parentId;
	}
	public void setParent(Sku parent) {
		// Uses the same left-to-right trick as setHierarchyLevel: old parent id first, then the
		// new id assigned inline.
		this.requestUpload(this._parentId, _parentId = getNullableId(parent));
	}
	public void setParentId(UUID pParentId) {
		// The local _parentId shadows the field. The field is reached only through this._parentId.
		// The local keeps the old value for requestUpload.
		UUID _parentId = this._parentId;
		this._parentId = pParentId;
		this.requestUpload(_parentId, pParentId);
	}
	
	@JSON(include = false)
	public Sku getParent() {
		return this.<Sku> getDao(Sku.class).load(this._parentId);
	}
	
	@JSON(include = true)
	public UUID getDefaultOrderingId() {
		return _defaultOrderingId;
	}
	public void setDefaultOrdering(Sku ordering) {
		// Here the first argument is the bare field name. It still reads the old value because the
		// argument list is evaluated left to right.
		this.requestUpload(_defaultOrderingId, _defaultOrderingId = getNullableId(ordering));
	}
	public void setDefaultOrderingId(UUID pOrderingId) {
		// The local of the same name shadows the field. The explicit this. prefix on the next line
		// writes the field, not the local.
		UUID _defaultOrderingId = this._defaultOrderingId;
		this._defaultOrderingId = pOrderingId;
		this.requestUpload(_defaultOrderingId, pOrderingId);
	}
	@JSON(include = false)
	public Sku getDefaultOrdering() {
		return this.<Sku> getDao(Sku.class).load(this._defaultOrderingId);
	}
	
	public boolean getIsNew() {
		return _isNew;
	}
	
	/**
	 * Cached after the first query, like packages and photos, and excluded from JSON output.
	 */
	@JSON(include = false)
	public List<EntityTag> getTags() {
		if (_tags == null) {
			EntityTagFilter filter = new EntityTagFilter();
			filter.SkuId = this.getId();
			_tags = this.<EntityTag> getDao(EntityTag.class).getByFilter(filter);
		}

		return _tags;
	}

	public UUID getCasingUnitId() {
		return _casingUnitId;
	}
	/**
	 * Falls back to the basic unit when no casing unit is set. Example: casing unit null and basic
	 * unit U gives U. Callers always get a unit id, as long as the basic unit (a non-null column)
	 * is set.
	 */
	@JSON(include = false)
	public UUID getCasingUnitIdSafe() {
		return this.getCasingUnitId() == null ? this.getBasicUnitUid() : this.getCasingUnitId();
	}

	public SkuPackageUnit getCasingUnit() {
		return this.<SkuPackageUnit>getDao(SkuPackageUnit.class).load(this._casingUnitId);
	}
	
	public UUID getMinSaleUnitId() {
		return _minSaleUnitId;
	}
	
	@JSON(include = false)
	public UUID getMinSaleUnitIdSafe() {
		return this.getMinSaleUnitId() == null ? this.getBasicUnitUid() : this.getMinSaleUnitId();
	}
	
	@JSON(include = false)
	public SkuPackageUnit getMinSaleUnit() {
		return this.<SkuPackageUnit>getDao(SkuPackageUnit.class).load(this._minSaleUnitId);
	}
	
	/**
	 * Loads the unit chosen by getMinSaleUnitIdSafe, so it resolves to the basic unit when no
	 * minimum sale unit is stored.
	 */
	@JSON(include = false)
	public SkuPackageUnit getMinSaleUnitSafe() {
		return this.<SkuPackageUnit>getDao(SkuPackageUnit.class).load(this.getMinSaleUnitIdSafe());
	}
	
	@JSON(include = true)
	public SfaDecimal getRecommendedRetailPrice() {
		return _recommendedRetailPrice;
	}
	public void setRecommendedRetailPrice(SfaDecimal p_recommendedRetailPrice) {
		this.requestUpload(this._recommendedRetailPrice, p_recommendedRetailPrice);
		this._recommendedRetailPrice = p_recommendedRetailPrice;
	}
	
	/**
	 * volume, volumeUnit, countryOfOriginId and webPageAddress have no setters. updateFromJson
	 * assigns them outside updateProperties.
	 */
	public SfaDecimal getVolume() {
		return volume;
	}
	
	public String getVolumeUnit() {
		return volumeUnit;
	}
	
	public UUID getCountryOfOriginId() {
		return countryOfOriginId;
	}
	
	public Country getCountryOfOrigin() {
		return this.<Country>getDao(Country.class).load(this.countryOfOriginId);
	}
	
	public String getWebPageAddress() {
		return webPageAddress;
	}

	/**
	 * Overwrites this entity with server data. Id, the primitive flags and the other properties
	 * are all written directly, so requestUpload is never called here.
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// Id is mandatory. json.getString throws JSONException when the key is absent, and
		// UUID.fromString throws IllegalArgumentException on a malformed value.
		this.setId(UUID.fromString(json.getString("Id")));

		final String code = JsonUtility.GetString(json, "Code");
		final String name = JsonUtility.GetString(json, "Name");
		final String shortName = JsonUtility.GetString(json, "ShortName");
		final String externalName = JsonUtility.GetString(json, "ExternalName");
		final String description = JsonUtility.GetString(json, "Description");
		// For each key, the trailing boolean argument is false exactly where the column is
		// declared canBeNull = false, and true where it is nullable. For example,
		// ShelfLifeInMonths and CategoryId use true, while Position and TypeId use false.
		final Boolean isForDirectOrder = JsonUtility.GetBoolean(json, "IsForDirectOrder", false);
		final Boolean isForTransferOrder = JsonUtility.GetBoolean(json, "IsForTransferOrder", false);
		final Integer position = JsonUtility.GetInteger(json, "Position", false);
		final SfaDecimal pricePerBasicUnit = JsonUtility.GetSfaDecimal(json, "PricePerBasicUnit", false);
		final SfaDecimal vatRate = JsonUtility.GetSfaDecimal(json, "VatRate", false);
		final Integer shelfLifeInMonths = JsonUtility.GetInteger(json, "ShelfLifeInMonths", true);
		final Boolean isImportant = JsonUtility.GetBoolean(json, "IsImportant", false);
		final UUID primaryPhotoUid = JsonUtility.GetUUID(json, "PrimaryPhotoId", true);
		final EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);

		final UUID typeUid = JsonUtility.GetUUID(json, "TypeId", false);
		final UUID basicUnitUid = JsonUtility.GetUUID(json, "BasicUnitId", false);
		final UUID categoryUid = JsonUtility.GetUUID(json, "CategoryId", true);
		// Neither parent category nor parent brand is read from the JSON. Both are always stored
		// as null by this method, whatever was there before.
		final UUID parentCategoryUid = null;
		final UUID brandUid = JsonUtility.GetUUID(json, "BrandId", true);
		final UUID parentBrandUid = null;

		final boolean isForPosIssue = JsonUtility.GetBoolean(json, "IsForPosIssue", false);
		final UUID hierarchyLevelId = JsonUtility.GetUUID(json, "HierarchyLevelId", true);
		final UUID parentId = JsonUtility.GetUUID(json, "ParentId", true);
		final UUID orderingId = JsonUtility.GetUUID(json, "DefaultOrderingId", true);
		
		final boolean isForCompensation = JsonUtility.GetBoolean(json, "IsForCompensation", false);
		final boolean canBeCompensated = JsonUtility.GetBoolean(json, "CanBeCompensated", false);
		final boolean isNew = JsonUtility.GetBoolean(json, "IsNew", false);
		final UUID casingUnitId = JsonUtility.GetUUID(json, "CasingUnitId", true);
		final UUID minSaleUnityId = JsonUtility.GetUUID(json, "MinSaleUnitId", true);
		final SfaDecimal recommendedRetailPrice = JsonUtility.GetSfaDecimal(json, "RecommendedRetailPrice", true);
		
		// Passes the values through updateProperties, which assigns the fields in one block
		// instead of calling the setters.
		this.updateProperties(code, name, shortName, externalName, description,
				isForDirectOrder, isForTransferOrder, position, pricePerBasicUnit, vatRate, shelfLifeInMonths, isImportant,
				primaryPhotoUid, state, typeUid, basicUnitUid, categoryUid, parentCategoryUid, brandUid, parentBrandUid,
				isForPosIssue, hierarchyLevelId, parentId, orderingId, isForCompensation, canBeCompensated, isNew,
				casingUnitId, minSaleUnityId, recommendedRetailPrice);
		// These four fields are assigned after updateProperties. They are not part of its
		// parameter list.
		this.volume = JsonUtility.GetSfaDecimal(json, "Volume", true);
		this.volumeUnit = JsonUtility.GetString(json, "VolumeUnit");
		this.countryOfOriginId = JsonUtility.GetUUID(json, "CountryOfOriginId", true);
		this.webPageAddress = JsonUtility.GetString(json, "WebPageAddress");
	}

	/**
	 * Assigns each parameter to its field with no validation and no requestUpload call. Null
	 * arrives unchanged even for columns declared canBeNull = false.
	 */
	private void updateProperties(String code, String name, String shortName, String externalName,
			String description, Boolean isForDirectOrder, Boolean isForTransferOrder, Integer position,
			SfaDecimal pricePerBasicUnit, SfaDecimal vatRate, Integer shelfLifeInMonths, Boolean isImportant,
			UUID primaryPhotoUid, EntityState state, UUID typeUid, UUID basicUnitUid, UUID categoryUid,
			UUID parentCategoryUid, UUID brandUid, UUID parentBrandUid, boolean isForPosIssue,
			UUID hierarchyLevelId, UUID parentId, UUID orderingId, boolean isForCompensation,
			boolean canBeCompensated, boolean isNew, UUID casingUnitId, UUID minSaleUnitId,
			SfaDecimal recommendedRetailPrice) {

		_code = code;
		_name = name;
		_shortName = shortName;
		_externalName = externalName;
		_description = description;
		_isForDirectOrder = isForDirectOrder;
		_isForTransferOrder = isForTransferOrder;
		_position = position;
		_pricePerBasicUnit = pricePerBasicUnit;
		_vatRate = vatRate;
		_shelfLifeInMonths = shelfLifeInMonths;
		_isImportant = isImportant;
		_primaryPhotoUid = primaryPhotoUid;
		_state = state;
		_typeUid = typeUid;
		_basicUnitUid = basicUnitUid;
		_categoryUid = categoryUid;
		_parentCategoryUid = parentCategoryUid;
		_brandUid = brandUid;
		_parentBrandUid = parentBrandUid;
		_isForPosIssue = isForPosIssue;
		_hierarchyLevelId = hierarchyLevelId;
		_parentId = parentId;
		_defaultOrderingId = orderingId;
		_isForCompensation = isForCompensation;
		_canBeCompensated = canBeCompensated;
		_isNew = isNew;
		_casingUnitId = casingUnitId;
		_minSaleUnitId = minSaleUnitId;
		_recommendedRetailPrice = recommendedRetailPrice;
	}

	/**
	 * Called when an upload completes. It resets the inherited change tracking through
	 * setNotChanged.
	 */
	@Override
	public void finishUpload() {
		setNotChanged();
	}

	/**
	 * Not cached: it queries on each call. It returns active presentations of mode PRESENTATION
	 * that are valid today and whose scope includes this SKU.
	 */
	public List<Presentation> getPresentations() {
		PresentationFilter presentationFilter = new PresentationFilter();
		presentationFilter.state = EntityState.Active;
		presentationFilter.mode = PresentationMode.PRESENTATION;
		presentationFilter.date = SfaDate.getToday();
		presentationFilter.skuIdInScope = this.getId();

		List<Presentation> presentations = this.<Presentation> getDao(Presentation.class).getByFilter(presentationFilter);
		// Sorts in place, so the list returned by getByFilter must be modifiable.
		Collections.sort(presentations, Presentation.nameComparator);
		return presentations;
	}
	
	/**
	 * Same query as getPresentations with mode DOCUMENT, giving a separate list of document-type
	 * entries.
	 */
	public List<Presentation> getDocuments() {
		final PresentationFilter documentFilter = new PresentationFilter();
		documentFilter.state = EntityState.Active;
		documentFilter.mode = PresentationMode.DOCUMENT;
		documentFilter.date = SfaDate.getToday();
		documentFilter.skuIdInScope = this.getId();

		List<Presentation> documents = this.<Presentation> getDao(Presentation.class).getByFilter(documentFilter);
		Collections.sort(documents, Presentation.nameComparator);
		return documents;
	}
	
    /**
     * Lazy and cached like getPhotos, but it uses the SKU attachment blob type. The backing field
     * is declared just below the method.
     */
    public List<Blob> getAtachments() {
        if (_attachments == null) {
            BlobType imageType = this.<BlobType> getDao(BlobType.class).load(CatalogContainer.BlobTypes.SKU_ATTACHMENT_TYPE);

            BlobFilter filter = new BlobFilter();
            filter.typeId = imageType.getId();
            filter.parentId = this.getId();
            filter.state = EntityState.Active;

            _attachments = this.<Blob> getDao(Blob.class).getByFilter(filter);
        }
        
        return _attachments;
    }
	private List<Blob> _attachments;
	
	/**
	 * Finds the optimization record for this SKU and caches only its id. The record itself is
	 * reloaded on every call.
	 */
	public SkuOptimization getSkuOptimization() {
		// try get the optimization Id
		if (this._skuOptimizationId == null) {
			SkuOptimizationFilter filter = new SkuOptimizationFilter();
			filter.skuUid = this.getId();

			List<SkuOptimization> skuOptimizations = this.<SkuOptimization> getDao(SkuOptimization.class).getByFilter(filter);
			// The id is cached only when exactly one record matches. With zero or several matches
			// the id stays null, the query runs again on the next call, and load receives null.
			if (skuOptimizations.size() == 1) {
				this._skuOptimizationId = skuOptimizations.get(0).getId();
			}
		}

		// load optimization by Id (either previously determined or just freshly found)
		return this.<SkuOptimization> getDao(SkuOptimization.class).load(this._skuOptimizationId);
	}

	/**
	 * Decides whether the customer can order this SKU. The SKU must be of the sale type, and
	 * either its own direct or transfer flag must match a permission of the customer, or, failing
	 * that, its default-ordering SKU must pass the same test recursively.
	 */
	@JSON(include = false)
	public boolean canOrder(Customer customer) {
		if (!this.getTypeUid().equals(SkuType.SaleTypeUid)) {
			return false;
		}

		// The Boolean flags are unboxed here. Example: isForDirectOrder true and customer direct
		// orders allowed returns true at once, even when the transfer flags are false.
		if ((this.getIsForDirectOrder() && customer.getIsDirectOrderAllowed())
			|| (this.getIsForTransferOrder() && customer.getIsTransferOrderAllowed())) {
			return true;
		}

		// Example: SKU A has neither flag matching but points to B. A is orderable exactly when
		// B's canOrder returns true for the same customer. getDefaultOrdering loads B, and the
		// next line loads it again.
		if (this.getDefaultOrdering() == null) {
			return false;
		}

		return this.getDefaultOrdering().canOrder(customer);
	}

	/**
	 * Returns the gross price per basic unit. A null price gives null. A null VAT rate returns the
	 * net price unchanged and without rescaling.
	 */
	@JSON(include = false)
	public SfaDecimal getPricePerBasicUnitWithVAT() {
		SfaDecimal pricePerBasicUnit = this.getPricePerBasicUnit();
		if (pricePerBasicUnit == null) {
			return null;
		}

		if (this.getVatRate() == null) {
			return pricePerBasicUnit;
		} else {
			// Computes price × (1 + rate / 100) and rounds to the configured price digits.
			// Example: price 100 and VAT 21 give 100 × 1.21 = 121, then setScale applies
			// Setting.getRoundingDigits_Price.
			return pricePerBasicUnit.multiply(new SfaDecimal(1).add(this.getVatRate().divide(100))).setScale(Setting.getRoundingDigits_Price());
		}
	}

	/**
	 * Converts the stocked quantity, held in basic units on the optimization record, into units of
	 * the given package. A null package returns the raw basic-unit count.
	 */
	@JSON(include = false)
	public SfaDecimal getOnStockCount(SkuPackage skuPackage) {
		// A package whose basic unit count is null or zero yields zero before any division, so the
		// division below never divides by zero.
		if (skuPackage != null && (skuPackage.getBasicUnitCount() == null || skuPackage.getBasicUnitCount().equals(SfaDecimal.ZERO))) {
			return SfaDecimal.ZERO;
		}

		// Returns zero when no single optimization record resolves or it has no stock count.
		// getSkuOptimization is called up to three times, each time reloading the record.
		if (this.getSkuOptimization() == null || this.getSkuOptimization().getOnStockCount() == null) {
			return SfaDecimal.ZERO;
		}

		if (skuPackage == null) {
			return this.getSkuOptimization().getOnStockCount();
		} 
		
		// Example: 48 basic units on stock with a package of 12 basic units gives 48 / 12 = 4
		// packages.
		return this.getSkuOptimization().getOnStockCount().divide(skuPackage.getBasicUnitCount());
	}
	
	/**
	 * Returns child casings for this SKU
	 */
	public EntityCollection<SkuCasing> getSkuCasings() {
		// Builds the collection once, for active casings whose sku id is this SKU, and validates
		// it before returning it.
		if (this._casings == null) {
			SkuCasingFilter casingFilter = new SkuCasingFilter();
			casingFilter.skuId = this.getId();
			casingFilter.state = EntityState.Active;			
			this._casings = new EntityCollection<>(SkuCasing.class, casingFilter);
			checkCasings();
		}
		return this._casings;
	}
	
	/**
	 * Rejects a SKU listed as a casing of itself. The cache is cleared before throwing, so the
	 * next getSkuCasings call rebuilds and rechecks the collection instead of returning the
	 * invalid one.
	 */
	private void checkCasings() {
		for (SkuCasing casing : _casings) {
			// Iterating the collection is what runs its query. A casing with a null casing id
			// would fail on equals here.
			if (casing.getCasingId().equals(this.getId())) {
				this._casings = null;
				String message = String.format("The product cannot be packaging for itself (SkuCasingId = '%s')", casing.getId());
				LogMessage.logWarning(message);
				throw new UnsupportedOperationException(message);
			}
		}
	}

	/**
	 * Constant for ordering SKU by Name.
	 */
	public static Comparator<Sku> nameComparator = new Comparator<Sku>() {
		// Uses String.compareTo, an ordinal and case-sensitive comparison, so uppercase letters
		// sort before lowercase and accents are not collated.
		@Override
		public int compare(Sku arg0, Sku arg1) {
			return arg0.getName().compareTo(arg1.getName());
		}
	};

	/**
	 * Constant for ordering SKU by Category and Name.
	 */
	public static Comparator<Sku> categoryAndNameComparator = new Comparator<Sku>() {
		@Override
		public int compare(Sku arg0, Sku arg1) {
			// Category names are compared with the default-locale Collator so that accented names
			// sort naturally. Ties fall back to an ordinal comparison of SKU names. An SKU without
			// a category sorts as if its category name were empty.
			SkuCategory c0 = arg0.getCategory();
			SkuCategory c1 = arg1.getCategory();
			int f = Collator.getInstance().compare(c0 != null ? c0.getName() : "", c1 != null ? c1.getName() : "");

			if (f == 0) {
				return arg0.getName().compareTo(arg1.getName());
			} else {
				return f;
			}
		}
	};

	/**
	 * Constant for ordering SKU by Position.
	 */
	public static Comparator<Sku> positionComparator = new Comparator<Sku>() {
		@Override
		public int compare(Sku arg0, Sku arg1) {
			// Both positions are unboxed, which relies on the non-null position column. Example:
			// positions 3 and 7 give -1, so the SKU at 3 comes first.
			if (arg0.getPosition() < arg1.getPosition()) {
				return -1;
			} else if (arg0.getPosition() > arg1.getPosition()) {
				return 1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * Constant for ordering SKU by Price.
	 */
	public static Comparator<Sku> priceComparator = new Comparator<Sku>() {
		@Override
		public int compare(Sku arg0, Sku arg1) {
			// A null price on the first argument always sorts it first, even when the second price
			// is also null. The second argument's price is passed to compareTo unchecked.
			if (arg0.getPricePerBasicUnit() == null) {
				return -1;
			}

			return arg0.getPricePerBasicUnit().compareTo(arg1.getPricePerBasicUnit());
		}
	};

	/**
	 * Constant for ordering SKU by State.
	 */
	public static Comparator<Sku> stateComparator = new Comparator<Sku>() {
		@Override
		public int compare(Sku arg0, Sku arg1) {
			// Enum compareTo orders by declaration order of EntityState constants, not by name.
			return (arg0.getState()).compareTo(arg1.getState());
		}
	};
	
	/**
	 * Editable property descriptors of SKU.
	 */
	public static class Properties {
		/**
		 * Shared property descriptors. Their labels come from the string resources named here, and
		 * the casing unit property renders its entity with the default name formatter.
		 */
		public static final StringProperty EXTERNAL_NAME = new StringProperty(R.string._none_);
		public static final EntityObjectProperty<SkuPackageUnit> CASING_UNIT = new EntityObjectProperty<>(R.string.casing_unit, new DefaultNameFormatter());
	}

}

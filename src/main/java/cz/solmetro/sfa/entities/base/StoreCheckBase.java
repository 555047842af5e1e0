/*
 * Holds the persisted, uploadable definition of a store check: which attributes a visit collects,
 * its validity window, its mandatory and recurrence rules, and its SKU catalogue type
 * restrictions. Each field maps to a column of the store check table through ORMLite annotations,
 * and getters marked with the JSON annotation control what gets serialized. Server data arrives
 * through updateFromJson, which parses the keys, hands most values to updateProperties, and then
 * sets the last three fields itself. Setters pass the old and new values to requestUpload before
 * assigning, and finishUpload clears the change mark. The remaining methods read related rows
 * through DAOs to decide whether a check may be done again in an activity, whether it is still
 * unfinished, and what it collects.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.SchedulingTriggerPlanItem;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.filters.SchedulingTriggerPlanItemFilter;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.dao.SkuCatalogueTypeCollectionType;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.entities.SchedulingTriggerSfaTrace;
import cz.solmetro.sfa.entities.SkuCatalogueType;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.entities.StoreCheckOrderCreationMode;
import cz.solmetro.sfa.entities.StoreCheckType;
import cz.solmetro.sfa.filters.ActivityStoreCheckFilter;
import cz.solmetro.sfa.filters.SchedulingTriggerSfaTraceFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so only subclasses are instantiated; implementing the name provider interface is
 * satisfied by getName, which returns the stored name column.
 */
public abstract class StoreCheckBase extends UploadableEntity implements Serializable, INameProvider {

    private static final long serialVersionUID = 4611962126516714540L;

    /**
     * Column names used by the annotations below. They are public constants, so other code can
     * build queries on the same strings instead of repeating them.
     */
    public static final String FIELD_NAME_AREA_SCOPES_ID = "area_scopes_id";
    public static final String FIELD_NAME_CODE = "code";
    public static final String FIELD_NAME_NAME = "name";
    public static final String FIELD_NAME_DESCRIPTION = "description";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_VALID_FROM = "valid_from";
    public static final String FIELD_NAME_VALID_TO = "valid_to";
    public static final String FIELD_NAME_COLLECT_PRESENCE = "collect_presence";
    public static final String FIELD_NAME_QUESTIONNAIRE_ID = "questionnaire_id";
    public static final String FIELD_NAME_COLLECT_PRICE_CHECK = "collect_price_check";
    public static final String FIELD_NAME_COLLECT_FACES = "collect_faces";
    public static final String FIELD_NAME_COLLECT_SHELF_SHARE = "collect_shelf_share";
    public static final String FIELD_NAME_COLLECT_STOCK_AMOUNT = "collect_stock_amount";
    public static final String FIELD_NAME_IS_MANDATORY = "is_mandatory";
    public static final String FIELD_NAME_RECURRENCE_MODE = "recurrence_mode";
    public static final String FIELD_NAME_COPY_PREVIOUS_RESULT = "copy_previous_result";
    public static final String FIELD_NAME_RESTRICT_TO_SKU_CATALOGUE_TYPES = "restrict_to_sku_catalogue_types";
    public static final String FIELD_NAME_IS_VISIBLE_IN_ACTIVITY_IF_CHECK_DONE = "is_visible_in_activity_if_check_done";
    public static final String FIELD_NAME_COLLECT_PRICE_PROMO_CHECK = "collect_price_promo_check";
    public static final String FIELD_NAME_COLLECT_SHELF_POSITION = "collect_shelf_position";
    public static final String FIELD_NAME_IS_ORDERING_ALLOWED = "is_ordering_allowed";
    public static final String FIELD_NAME_COLLECT_SALES_VOLUME = "collect_sales_volume";
    public static final String FIELD_NAME_COLLECT_IS_EXPOSED = "collect_is_exposed";
    public static final String FIELD_NAME_COLLECT_IS_IN_MENU = "collect_is_in_menu";
    public static final String FIELD_NAME_COLLECT_IS_SHELF_SHARE_FULFILLED = "collect_is_shelf_share_fulfilled";
    public static final String FIELD_NAME_TYPE = "type";
    public static final String FIELD_NAME_COLLECT_COMMENT = "collect_comment";
    public static final String FIELD_NAME_STORE_CHECK_TO_INSPECT_ID = "store_check_to_inspect_id";
    public static final String FIELD_NAME_ORDER_CREATION_MODE = "order_creation_mode";
    public static final String FIELD_NAME_PHOTO_MAX_RESOLUTION = "photo_max_resolution";
    public static final String FIELD_NAME_IMAGE_QUALITY = "image_quality";
    public static final String FIELD_NAME_IS_MANDATORY_CHECK_RESTRICTED_TO_SKU_CATALOGUE_TYPES =
            "is_mandatory_check_restricted_to_sku_catalogue_types";
    public static final String FIELD_NAME_MANDATORY_CHECK_RESTRICTED_TO_SKU_CATALOGUE_TYPES =
            "mandatory_check_restricted_to_sku_catalogue_types";
    public static final String FIELD_NAME_COLLECT_HEADER_PHOTO = "collect_header_photo";
    public static final String FIELD_NAME_IS_CHECK_ALL_ACTIVITY_SKU_ALLOWED = "is_check_all_activity_sku_allowed";
    public static final String FIELD_NAME_SERVER_SIDE_PHOTO_PROCESSING = "server_side_photo_processing";

    public static final String TABLE_NAME = "tblStoreCheck";

    /**
     * Code, name and description are declared non-null columns, so each must hold a value before
     * the row is written. updateFromJson reads all three as required keys.
     */
    @DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
    private String _code;

    @DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
    private String _name;

    @DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
    private String _description;
    
    /**
     * Stored through the SfaEnumType persister rather than ORMLite's default enum handling, like
     * the other enum columns in this class.
     */
    @DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;

    /**
     * The validity bounds are the only nullable dates here, and updateFromJson reads both as
     * optional keys, so either end of the window may be open.
     */
    @DatabaseField(columnName = FIELD_NAME_VALID_FROM, persisterClass = SfaDateType.class, canBeNull = true)
    private SfaDate _validFrom;

    @DatabaseField(columnName = FIELD_NAME_VALID_TO, persisterClass = SfaDateType.class, canBeNull = true)
    private SfaDate _validTo;

    /**
     * The collect flags are boxed Booleans in non-null columns. getCollectInfo unboxes each of
     * them in an if test, so a null left here would throw a NullPointerException there.
     */
    @DatabaseField(columnName = FIELD_NAME_COLLECT_PRESENCE, canBeNull = false)
    private Boolean _collectPresence;

    @DatabaseField(columnName = FIELD_NAME_COLLECT_PRICE_CHECK, canBeNull = false)
    private Boolean _collectPriceCheck;

    @DatabaseField(columnName = FIELD_NAME_COLLECT_FACES, canBeNull = false)
    private Boolean _collectFaces;

    @DatabaseField(columnName = FIELD_NAME_COLLECT_SHELF_SHARE, canBeNull = false)
    private Boolean _collectShelfShare;

    @DatabaseField(columnName = FIELD_NAME_COLLECT_IS_SHELF_SHARE_FULFILLED, canBeNull = false)
    private Boolean _collectIsShelfShareFulfilled;

    @DatabaseField(columnName = FIELD_NAME_COLLECT_STOCK_AMOUNT, canBeNull = false)
    private Boolean _collectStockAmount;

    @DatabaseField(columnName = FIELD_NAME_COLLECT_IS_EXPOSED, canBeNull = false)
    private Boolean _collectIsExposed;
    
    @DatabaseField(columnName = FIELD_NAME_COLLECT_IS_IN_MENU, canBeNull = false)
    private Boolean _collectIsInMenu;
    
    @DatabaseField(columnName = FIELD_NAME_COLLECT_SHELF_POSITION, canBeNull = false)
    private Boolean _collectShelfPosition;

    @DatabaseField(columnName = FIELD_NAME_COLLECT_PRICE_PROMO_CHECK, canBeNull = false)
    private Boolean _collectPricePromoCheck;
    
    /**
     * Unlike the collect flags, this is a primitive, so an entity that was never filled holds
     * false rather than null.
     */
    @DatabaseField(columnName = FIELD_NAME_IS_MANDATORY, canBeNull = false)
    private boolean _isMandatory;

    /**
     * Selects the branch taken in findIfCanBeChecked; ONE_TIME also lets isUnfinished return early
     * when an earlier activity already ran the check.
     */
    @DatabaseField(columnName = FIELD_NAME_RECURRENCE_MODE, canBeNull = false, persisterClass = SfaEnumType.class)
    private RecurrenceMode _recurrenceMode;

    @DatabaseField(columnName = FIELD_NAME_COPY_PREVIOUS_RESULT, canBeNull = false)
    private boolean _copyPreviousResult;

    /**
     * Optional reference ids; both are read as optional keys and excluded from JSON output by
     * their getters.
     */
    @DatabaseField(columnName = FIELD_NAME_AREA_SCOPES_ID, canBeNull = true)
    private UUID _areaScopesId;

    @DatabaseField(columnName = FIELD_NAME_QUESTIONNAIRE_ID, canBeNull = true)
    private UUID _questionnaireId;

    /**
     * The whole list is kept in one non-null column through SkuCatalogueTypeCollectionType. For
     * that reason updateFromJson replaces a missing list with an empty one.
     */
    @DatabaseField(columnName = FIELD_NAME_RESTRICT_TO_SKU_CATALOGUE_TYPES,
            canBeNull = false, persisterClass = SkuCatalogueTypeCollectionType.class)
    private List<SkuCatalogueType> _restrictToSkuCatalogueTypes;
    
    @DatabaseField(columnName = FIELD_NAME_IS_VISIBLE_IN_ACTIVITY_IF_CHECK_DONE, canBeNull = false)
    private boolean _isVisibleInActivityIfCheckDone;
    
    @DatabaseField(columnName = FIELD_NAME_IS_ORDERING_ALLOWED, canBeNull = false)
    private boolean _isOrderingAllowed;

    @DatabaseField(columnName = FIELD_NAME_COLLECT_SALES_VOLUME, canBeNull = false)
    private boolean _collectSalesVolume;
    
    @DatabaseField(columnName = FIELD_NAME_COLLECT_COMMENT, canBeNull = false)
    private boolean _collectComment;
    
    @DatabaseField(columnName = FIELD_NAME_TYPE, canBeNull = false, persisterClass = SfaEnumType.class)
    private StoreCheckType _type;
    
    /**
     * Id of another store check that this one inspects; getStoreCheckToInspect resolves it through
     * the DAO when called.
     */
    @DatabaseField(columnName = FIELD_NAME_STORE_CHECK_TO_INSPECT_ID, canBeNull = true)
    private UUID _storeCheckToInspectId;
    
    @DatabaseField(columnName = FIELD_NAME_ORDER_CREATION_MODE, canBeNull = false, persisterClass = SfaEnumType.class)
    private StoreCheckOrderCreationMode _orderCreationMode;
    
    /**
     * Nullable photo settings, read as optional keys, so callers must handle null instead of
     * relying on a default.
     */
    @DatabaseField(columnName = FIELD_NAME_PHOTO_MAX_RESOLUTION, canBeNull = true)
    private Integer _photoMaxResolution;
    
    @DatabaseField(columnName = FIELD_NAME_IMAGE_QUALITY, canBeNull = true)
    private Integer _imageQuality;
    
    @DatabaseField(columnName = FIELD_NAME_IS_MANDATORY_CHECK_RESTRICTED_TO_SKU_CATALOGUE_TYPES, canBeNull = false)
    private boolean _isMandatoryCheckRestrictedToSkuCatalogueTypes;
    
    /**
     * Read as a required key in updateFromJson, so, unlike the restriction list above, no empty
     * list is substituted when the key is absent.
     */
    @DatabaseField(columnName = FIELD_NAME_MANDATORY_CHECK_RESTRICTED_TO_SKU_CATALOGUE_TYPES,
            canBeNull = false, persisterClass = SkuCatalogueTypeCollectionType.class)
    private List<SkuCatalogueType> _mandatoryCheckRestrictedToSkuCatalogueTypes;

    /**
     * When this equals MANDATORY, isUnfinished also requires a photo on the matching activity
     * store check.
     */
    @DatabaseField(columnName = FIELD_NAME_COLLECT_HEADER_PHOTO, canBeNull = false, persisterClass = SfaEnumType.class)
    private CollectAttributeSetting _collectHeaderPhoto;

    @DatabaseField(columnName = FIELD_NAME_IS_CHECK_ALL_ACTIVITY_SKU_ALLOWED, canBeNull = false)
    private boolean _isCheckAllActivitySkuAllowed;

    /**
     * Stays false unless the AI module is enabled in SfaConfig; updateFromJson ignores the server
     * value otherwise.
     */
    @DatabaseField(columnName = FIELD_NAME_SERVER_SIDE_PHOTO_PROCESSING, canBeNull = false)
    private boolean _serverSidePhotoProcessing;

    @JSON(include = true)
    public String getCode() {
        return _code;
    }

    public void setCode(String code) {
        // requestUpload gets the old value before the field is overwritten, so it can compare the
        // two; the setters below follow the same order.
        requestUpload(_code, code);
        _code = code;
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
    public SfaDate getValidFrom() {
        return _validFrom;
    }

    public void setValidFrom(SfaDate validFrom) {
        requestUpload(_validFrom, validFrom);
        _validFrom = validFrom;
    }

    @JSON(include = true)
    public SfaDate getValidTo() {
        return _validTo;
    }

    public void setValidTo(SfaDate validTo) {
        requestUpload(_validTo, validTo);
        _validTo = validTo;
    }

    @JSON(include = true)
    public Boolean getCollectPresence() {
        return _collectPresence;
    }

    @JSON(include = true)
    public Boolean getCollectPriceCheck() {
        return _collectPriceCheck;
    }

    @JSON(include = true)
    public Boolean getCollectFaces() {
        return _collectFaces;
    }

    @JSON(include = true)
    public Boolean getCollectShelfShare() {
        return _collectShelfShare;
    }

    @JSON(include = true)
    public Boolean getCollectIsShelfShareFulfilled() {
        return _collectIsShelfShareFulfilled;
    }

    @JSON(include = true)
    public Boolean getCollectStockAmount() {
        return _collectStockAmount;
    }

    @JSON(include = true)
    public Boolean getCollectIsExposed() {
        return _collectIsExposed;
    }

    @JSON(include = true)
    public Boolean getCollectIsInMenu() {
        return _collectIsInMenu;
    }

    @JSON(include = true)
    public Boolean getCollectShelfPosition() {
        return _collectShelfPosition;
    }

    @JSON(include = true)
    public Boolean getCollectPricePromoCheck() {
        return _collectPricePromoCheck;
    }

    @JSON(include = true)
    public boolean getIsMandatory() {
        return _isMandatory;
    }

    public void setIsMandatory(boolean isMandatory) {
    	// The old value is boxed into a local first because the field is overwritten before
    	// requestUpload is called; both values reach requestUpload as Booleans.
    	Boolean oldIsMandatory = _isMandatory;
        _isMandatory = isMandatory;
        requestUpload(oldIsMandatory, Boolean.valueOf(isMandatory));
    }

    @JSON(include = true)
    public RecurrenceMode getRecurrenceMode() {
        return _recurrenceMode;
    }

    @JSON(include = true)
    public boolean getCopyPreviousResult() {
        return _copyPreviousResult;
    }

    /**
     * Excluded from JSON output, as are the questionnaire id and the loaded questionnaire.
     */
    @JSON(include = false)
    public UUID getAreaScopesId() {
        return _areaScopesId;
    }

    @JSON(include = false)
    public UUID getQuestionnaireId() {
        return _questionnaireId;
    }

    @JSON(include = false)
    public Questionnaire getQuestionnaire() {
        // Loads through the DAO on every call; the entity does not cache the result.
        return getDao(Questionnaire.class).load(_questionnaireId);
    }

    public List<SkuCatalogueType> getRestrictToSkuCatalogueTypes() {
        // Builds a new list on each call, so a caller that modifies the result does not change the
        // stored field. Each element is cast back from ISfaEnum.
        List<SkuCatalogueType> restrictToSkuCatalogueTypes = new ArrayList<SkuCatalogueType>();
        for (ISfaEnum skuCatalogueType : _restrictToSkuCatalogueTypes) {
            restrictToSkuCatalogueTypes.add((SkuCatalogueType) skuCatalogueType);
        }
        return restrictToSkuCatalogueTypes;
    }
    
    public boolean getIsVisibleInActivityIfCheckDone() {
        return _isVisibleInActivityIfCheckDone;
    }

    public boolean getIsOrderingAllowed() {
		return _isOrderingAllowed;
	}
    
    public boolean getCollectSalesVolume() {
        return _collectSalesVolume;
    }

	public boolean getCollectComment() {
		return _collectComment;
	}

	public UUID getStoreCheckToInspectId() {
		return _storeCheckToInspectId;
	}

	public StoreCheck getStoreCheckToInspect() {
		// Like getQuestionnaire, this loads through the DAO on each call using the stored id.
		return getDao(StoreCheck.class).load(_storeCheckToInspectId);
	}

	public StoreCheckOrderCreationMode getOrderCreationMode() {
		return _orderCreationMode;
	}

	public Integer getPhotoMaxResolution() {
		return _photoMaxResolution;
	}

	public Integer getImageQuality() {
		return _imageQuality;
	}

	public boolean getIsMandatoryCheckRestrictedToSkuCatalogueTypes() {
		return _isMandatoryCheckRestrictedToSkuCatalogueTypes;
	}

	public List<SkuCatalogueType> getMandatoryCheckRestrictedToSkuCatalogueTypes() {
        // Copies the stored list in the same way as getRestrictToSkuCatalogueTypes, so the result
        // can be modified without touching the entity.
        List<SkuCatalogueType> mandatoryCheckRestrictedToSkuCatalogueTypes = new ArrayList<>();
        for (ISfaEnum skuCatalogueType : _mandatoryCheckRestrictedToSkuCatalogueTypes) {
            mandatoryCheckRestrictedToSkuCatalogueTypes.add((SkuCatalogueType) skuCatalogueType);
        }
        return mandatoryCheckRestrictedToSkuCatalogueTypes;
	}

    public CollectAttributeSetting getCollectHeaderPhoto() {
        return _collectHeaderPhoto;
    }

    public boolean getIsCheckAllActivitySkuAllowed() {
        return _isCheckAllActivitySkuAllowed;
    }

    public boolean getServerSidePhotoProcessing() {
        return _serverSidePhotoProcessing;
    }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // The id is set first and read as a required key; every other value is only gathered into
        // locals until updateProperties assigns them.
        setId(JsonUtility.GetUUID(json, "Id", false));

        String code = JsonUtility.GetString(json, "Code", false);
        String name = JsonUtility.GetString(json, "Name", false);
        String description = JsonUtility.GetString(json, "Description", false);
        EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
        // The third argument marks whether the key may be absent, as the comment on the
        // restriction list below describes. Here the validity dates, the reference ids and the
        // photo settings are optional.
        SfaDate validFrom = JsonUtility.GetSfaDate(json, "ValidFrom", true);
        SfaDate validTo = JsonUtility.GetSfaDate(json, "ValidTo", true);
        Boolean collectPresence = JsonUtility.GetBoolean(json, "CollectPresence", false);
        Boolean collectPriceCheck = JsonUtility.GetBoolean(json, "CollectPriceCheck", false);
        Boolean collectFaces = JsonUtility.GetBoolean(json, "CollectFaces", false);
        Boolean collectShelfShare = JsonUtility.GetBoolean(json, "CollectShelfShare", false);
        Boolean collectIsShelfShareFulfilled = JsonUtility.GetBoolean(json, "CollectIsShelfShareFulfilled", false);
        Boolean collectStockAmount = JsonUtility.GetBoolean(json, "CollectStockAmount", false);
        Boolean collectIsExposed = JsonUtility.GetBoolean(json, "CollectIsExposed", false);
        Boolean collectIsInMenu = JsonUtility.GetBoolean(json, "CollectIsInMenu", false);
        Boolean collectShelfPosition = JsonUtility.GetBoolean(json, "CollectShelfPosition", false);
        Boolean collectPricePromoCheck = JsonUtility.GetBoolean(json, "CollectPricePromoCheck", false);
        // Assigned to a primitive, so the Boolean returned by GetBoolean is unboxed at this line.
        boolean isMandatory = JsonUtility.GetBoolean(json, "IsMandatory", false);
        RecurrenceMode recurrenceMode = JsonUtility.GetEnum(json, "RecurrenceMode", false, RecurrenceMode.class);
        boolean copyPreviousResult = JsonUtility.GetBoolean(json, "CopyPreviousResult", false);
        UUID areaScopesId = JsonUtility.GetUUID(json, "AreaScopesId", true);
        UUID questionnaireId = JsonUtility.GetUUID(json, "QuestionnaireId", true);
        // The restriction list is read as optional but stored in a non-null column. The list
        // getters iterate over the stored list, so a missing list is kept as an empty one.
        List<SkuCatalogueType> restrictToSkuCatalogueTypes = JsonUtility.GetEnumCollection(json, "RestrictToSkuCatalogueTypes", true, SkuCatalogueType.class);
        if (restrictToSkuCatalogueTypes == null) {
            restrictToSkuCatalogueTypes = new ArrayList<SkuCatalogueType>();
        }
        boolean isVisibleInActivityIfCheckDone = JsonUtility.GetBoolean(json, "IsVisibleInActivityIfCheckDone", false);
        boolean isOrderingAllowed = JsonUtility.GetBoolean(json, "IsOrderingAllowed", false);
        StoreCheckType type = JsonUtility.GetEnum(json, "Type", false, StoreCheckType.class);
        boolean collectSalesVolume = JsonUtility.GetBoolean(json, "CollectSalesVolume", false);
        boolean collectComment = JsonUtility.GetBoolean(json, "CollectComment", false);
        UUID storeCheckToInspectId = JsonUtility.GetUUID(json, "StoreCheckToInspectId", true);
        StoreCheckOrderCreationMode orderCreationMode = JsonUtility.GetEnum(json, "OrderCreationMode", false, StoreCheckOrderCreationMode.class);
        Integer photoMaxResolution = JsonUtility.GetInteger(json, "PhotoMaxResolution", true);
        Integer imageQuality = JsonUtility.GetInteger(json, "ImageQuality", true);
        boolean isMandatoryCheckRestrictedToSkuCatalogueTypes = JsonUtility.GetBoolean(json, "IsMandatoryCheckRestrictedToSkuCatalogueTypes", false);
        // Passed on as returned. No empty-list fallback is applied, unlike the restriction list.
        List<SkuCatalogueType> mandatoryCheckRestrictedToSkuCatalogueTypes = JsonUtility.GetEnumCollection(json, "MandatoryCheckRestrictedToSkuCatalogueTypes", false, SkuCatalogueType.class);

        // updateProperties assigns the fields directly and skips requestUpload, so values taken
        // from the server do not mark the entity as changed.
        updateProperties(
                code,
                name,
                description,
                state,
                validFrom,
                validTo,
                collectPresence,
                collectPriceCheck,
                collectFaces,
                collectShelfShare,
                collectIsShelfShareFulfilled,
                collectStockAmount,
                collectIsExposed,
                collectIsInMenu,
                collectShelfPosition,
                collectPricePromoCheck,
                isMandatory,
                recurrenceMode,
                copyPreviousResult,
                areaScopesId,
                questionnaireId,
                restrictToSkuCatalogueTypes,
                isVisibleInActivityIfCheckDone,
                isOrderingAllowed,
                type,
                collectSalesVolume,
                collectComment,
                storeCheckToInspectId,
                orderCreationMode,
                photoMaxResolution,
                imageQuality,
                isMandatoryCheckRestrictedToSkuCatalogueTypes,
                mandatoryCheckRestrictedToSkuCatalogueTypes);

        // These three fields are not parameters of updateProperties, so they are assigned here
        // after it returns.
        _collectHeaderPhoto = JsonUtility.GetEnum(json, "CollectHeaderPhoto", false, CollectAttributeSetting.class);
        _isCheckAllActivitySkuAllowed = JsonUtility.GetBoolean(json, "IsCheckAllActivitySkuAllowed", false);
        // With the AI module disabled, any value the server sends is dropped and the flag is
        // forced to false.
        if (SfaConfig.enabledAIModule) {
            _serverSidePhotoProcessing = JsonUtility.GetBoolean(json, "ServerSidePhotoProcessing", false);
        } else {
            _serverSidePhotoProcessing = false;
        }
    }

    /**
     * Copies all 33 arguments straight into the fields without calling requestUpload and without
     * copying the lists. The header photo setting, the check-all flag and server-side processing
     * are left unchanged.
     */
    public void updateProperties(
            String code,
            String name,
            String description,
            EntityState state,
            SfaDate validFrom,
            SfaDate validTo,
            Boolean collectPresence,
            Boolean collectPriceCheck,
            Boolean collectFaces,
            Boolean collectShelfShare,
            Boolean collectIsShelfShareFulfilled,
            Boolean collectStockAmount,
            Boolean collectIsExposed,
            Boolean collectIsInMenu,
            Boolean collectShelfPosition,
            Boolean collectPricePromoCheck,
            boolean isMandatory,
            RecurrenceMode recurrenceMode,
            boolean copyPreviousResult,
            UUID areaScopesId,
            UUID questionnaireId,
            List<SkuCatalogueType> restrictToSkuCatalogueTypes,
            boolean isVisibleInActivityIfCheckDone,
            boolean isOrderingAllowed,
            StoreCheckType type,
            boolean collectSalesVolume,
            boolean collectComment,
            UUID storeCheckToInspectId,
            StoreCheckOrderCreationMode orderCreationMode,
            Integer photoMaxResolution,
            Integer imageQuality,
            boolean isMandatoryCheckRestrictedToSkuCatalogueTypes,
            List<SkuCatalogueType> mandatoryCheckRestrictedToSkuCatalogueTypes) {
        _code = code;
        _name = name;
        _description = description;
        _state = state;
        _validFrom = validFrom;
        _validTo = validTo;
        _collectPresence = collectPresence;
        _collectPriceCheck = collectPriceCheck;
        _collectFaces = collectFaces;
        _collectShelfShare = collectShelfShare;
        _collectIsShelfShareFulfilled = collectIsShelfShareFulfilled;
        _collectStockAmount = collectStockAmount;
        _collectIsExposed = collectIsExposed;
        _collectIsInMenu = collectIsInMenu;
        _collectShelfPosition = collectShelfPosition;
        _collectPricePromoCheck = collectPricePromoCheck;
        _isMandatory = isMandatory;
        _recurrenceMode = recurrenceMode;
        _copyPreviousResult = copyPreviousResult;
        _areaScopesId = areaScopesId;
        _questionnaireId = questionnaireId;
        _restrictToSkuCatalogueTypes = restrictToSkuCatalogueTypes;
        _isVisibleInActivityIfCheckDone = isVisibleInActivityIfCheckDone;
        _isOrderingAllowed = isOrderingAllowed;
        _type = type;
        _collectSalesVolume = collectSalesVolume;
        _collectComment = collectComment;
        _storeCheckToInspectId = storeCheckToInspectId;
        _orderCreationMode = orderCreationMode;
        _photoMaxResolution = photoMaxResolution;
        _imageQuality = imageQuality;
        _isMandatoryCheckRestrictedToSkuCatalogueTypes = isMandatoryCheckRestrictedToSkuCatalogueTypes;
        _mandatoryCheckRestrictedToSkuCatalogueTypes = mandatoryCheckRestrictedToSkuCatalogueTypes;
    }

    @Override
    public void finishUpload() {
    	// Runs after an upload and clears the change mark that the setters raise through
    	// requestUpload.
    	setNotChanged();
    }
    
    /**
     * Returns a three-way answer: null when this activity has no active link row for this store
     * check, or that row's checked flag when exactly one exists. It throws when the activity,
     * store check and Active state match more than one row.
     */
    public Boolean isActivityStoreCheckChecked(UUID activityId) throws Exception {
        ActivityStoreCheckFilter filter = new ActivityStoreCheckFilter();
        filter.activityId = activityId;
        filter.storeCheckId = getId();
        filter.state = EntityState.Active;
        List<ActivityStoreCheck> ascs = getDao(ActivityStoreCheck.class).getByFilter(filter);
        // No active row means the check has not been linked to the activity yet, which callers see
        // as null rather than false.
        if (ascs.size() == 0) {
            return null;
        }
        // The filter identifies one activity and one store check, so more than one active match is
        // treated as an error instead of picking one.
        if (ascs.size() > 1) {
            throw new Exception("Multipe ActivityStoreChecks found for this activity*StoreCheck");
        }
        return ascs.get(0).getIsChecked();
    }
    
    /**
     * Decides from the recurrence mode and the scheduling traces whether this check may be done in
     * the given activity. EVERY_TIME always allows it, and a check with no related trace has no
     * recorded run, so it is allowed too. With a trace, ONE_TIME forbids it, and RECURRENCE
     * compares the last run with a plan item. Any other mode falls through to true.
     */
    public boolean findIfCanBeChecked(EntityCollection<SchedulingTriggerSfaTrace> schedulingTriggerSfaTraces, UUID activityId) {
        if (getRecurrenceMode().equals(RecurrenceMode.EVERY_TIME)) {
            return true;
        }
        // findRelatedTrace searches the passed collection, so this call makes no database read of
        // its own.
        SchedulingTriggerSfaTrace trace = SchedulingTriggerSfaTrace.findRelatedTrace(schedulingTriggerSfaTraces, this);
        if (trace == null) {
            return true;
        } else {
            Date lastRunDateTime = trace.getLastRunDateTime();
            // For ONE_TIME, the existence of a trace alone means the check has already run, so the
            // last run time is not consulted.
            if (getRecurrenceMode().equals(RecurrenceMode.ONE_TIME)) {
                return false;
            } else if (getRecurrenceMode().equals(RecurrenceMode.RECURRENCE)) {
                // Plan items are limited to this check as parent and to times up to the activity's
                // realization begin, and at most one row is returned.
                SchedulingTriggerPlanItemFilter filter = new SchedulingTriggerPlanItemFilter();
                filter.to = getDao(ActivitySfa.class).load(activityId).getRealizationBegin();
                filter.parentId = getId();
                filter.limitRows = 1L;
                List<SchedulingTriggerPlanItem> planItems = SfaApp.getInstance().getDao(SchedulingTriggerPlanItem.class).getByFilter(filter);
                if (planItems.size() > 0) {
                    // Allowed when the last run is no later than the plan item's time. For
                    // example, last run on day 1 and a planned item on day 5 gives a comparison of
                    // 1 against 5, which is at most zero, so the result is true; a last run on day
                    // 6 gives false.
                    return (lastRunDateTime.compareTo(planItems.get(0).getPlannedDateTime()) <= 0);
                }
                // With no plan item up to the activity's start, a recurring check that has a trace
                // is not allowed.
                return false;
            }
        }
        return true;
    }

    /**
     * Joins localized labels for each enabled collect flag in a fixed order, separated by commas.
     * With only faces and comment enabled, the faces label is appended first and the comment label
     * follows after a comma; with no flags enabled, an empty string is returned.
     */
    public String getCollectInfo() {
        StringBuilder info = new StringBuilder();
        if (getCollectPresence()) {
        	// A separator goes in only once earlier text of more than one character is present, so
        	// the first label gets no leading comma.
        	if (info.length() > 1) info.append(", ");
            info.append(SfaApp.getResString(R.string.sort_presence));
        }
        if (getCollectPriceCheck()) {
            if (info.length() > 1) info.append(", ");
            info.append(SfaApp.getResString(R.string.price));
        }
        if (getCollectFaces()) {
            if (info.length() > 1) info.append(", ");
            info.append(SfaApp.getResString(R.string.faces));
        }
        if (getCollectShelfShare()) {
            if (info.length() > 1) info.append(", ");
            info.append(SfaApp.getResString(R.string.shelf_position_short));
        }
		if (getCollectIsShelfShareFulfilled()) {
			if (info.length() > 1) info.append(", ");
			info.append(SfaApp.getResString(R.string.shelf_state_types));
		}
        if (getCollectStockAmount()) {
            if (info.length() > 1) info.append(", ");
            info.append(SfaApp.getResString(R.string.sku_store));
        }
		if (getCollectIsInMenu()) {
			if (info.length() > 1) info.append(", ");
			info.append(SfaApp.getResString(R.string.is_in_menu));
		}
		if (getCollectIsExposed()) {
			if (info.length() > 1) info.append(", ");
			info.append(SfaApp.getResString(R.string.is_exposed));
		}
		if (getCollectShelfPosition()) {
			if (info.length() > 1) info.append(", ");
			info.append(SfaApp.getResString(R.string.shelf_position));
		}
		if (getCollectPricePromoCheck()) {
			if (info.length() > 1) info.append(", ");
			info.append(SfaApp.getResString(R.string.promo_action));
		}
		if (getCollectSalesVolume()) {
			if (info.length() > 1) info.append(", ");
			info.append(SfaApp.getResString(R.string.sale));
		}
		if (getCollectComment()) {
			if (info.length() > 1) info.append(", ");
			info.append(SfaApp.getResString(R.string.comment));
		}
        return info.toString();
    }

    // Unfinished when a mandatory check is not checked or a mandatory header photo is missing.
    public boolean isUnfinished(ActivitySfa activity) {
        // Only mandatory checks or checks with a mandatory header photo can be unfinished; all
        // others return false at once.
        if (getIsMandatory() || getCollectHeaderPhoto().equals(CollectAttributeSetting.MANDATORY)) {
            // Starts as checked when the check is not mandatory, so only the photo can then make
            // it unfinished. For a mandatory check, it starts unchecked until a matching row says
            // otherwise.
            boolean isChecked = !getIsMandatory();
            boolean hasPhoto = true;
            // A one-time check already recorded for this area and customer counts as finished,
            // whatever the current activity contains.
            if (getRecurrenceMode().equals(RecurrenceMode.ONE_TIME) && hasBeenCheckedInPreviousActivity(activity)) {
                return false;
            }
            // Scans every activity store check. Any matching row that is checked sets isChecked,
            // while hasPhoto takes the value of the last matching row. With no matching row,
            // hasPhoto stays true, so a required photo alone does not mark the check unfinished.
            for (ActivityStoreCheck asc : activity.getActivityStoreChecks()) {
                if (getId().equals(asc.getStoreCheckId())) {
                    if (asc.getIsChecked()) isChecked = true;
                    if (getCollectHeaderPhoto().equals(CollectAttributeSetting.MANDATORY)) {
                        hasPhoto = asc.hasPhoto();
                    }
                }
            }
            // Unfinished unless both conditions hold. For example, a mandatory check whose row is
            // checked but lacks a required header photo gives true && false, so the method returns
            // true.
            return !(isChecked && hasPhoto);
        } else {
            return false;
        }
    }

    /**
     * Counts scheduling traces for this check in the activity's area and customer. It does not
     * filter by activity, so a trace left by any activity with the same area and customer counts.
     */
    private boolean hasBeenCheckedInPreviousActivity(ActivitySfa activity) {
        SchedulingTriggerSfaTraceFilter filter = new SchedulingTriggerSfaTraceFilter();
        filter.parentId = getId();
        filter.areaId = activity.getAreaId();
        filter.customerId = activity.getCustomerId();
        // Only the count is needed, so any value above zero means the check ran before.
        return SfaApp.getInstance().getDao(SchedulingTriggerSfaTrace.class).getCountOf(filter) > 0;
    }
}

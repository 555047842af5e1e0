/*
 * Maps one promo action row of tblPromoAction through ORMLite and fills it from server JSON:
 * updateFromJson reads every value into locals, then hands them all to updateProperties in a
 * single positional call. Related records (action type, promotion mode, questionnaire, creator)
 * are not stored as objects but loaded through the DAO from the stored UUIDs on each call, while
 * SKU lookups, customer chains, distributors and the two date ranges are built on first use and
 * kept on the instance. isValid and isValidForCheck test a date against inclusive bounds, and the
 * two setters report changes through requestUpload until finishUpload calls setNotChanged.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.SfaDateProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.Range;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.PromoActionCustomerChainFilter;
import cz.solmetro.sfa.filters.PromoActionCustomerDistributorFilter;
import cz.solmetro.sfa.filters.PromoActionGiftFilter;
import cz.solmetro.sfa.filters.PromoActionInstanceFilter;
import cz.solmetro.sfa.filters.PromoActionSkuFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table and column names come from the Fields constants, so a column is renamed by changing its
 * constant only.
 */
@DatabaseTable(tableName = PromoAction.Fields.TABLE_NAME)
public class PromoAction extends UploadableEntity implements Serializable, INameProvider {

    private static final long serialVersionUID = -168455213774717781L;

    @DatabaseField(canBeNull = false, columnName = Fields.NAME)
    private String _name;

    @DatabaseField(canBeNull = false, columnName = Fields.CODE)
    private String _code;

    /**
     * Non-null column; isValid, isValidForCheck and getValidRange use _validFrom and _validTo
     * without a null check.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.VALID_FROM, persisterClass = SfaDateType.class)
    private SfaDate _validFrom;

    @DatabaseField(canBeNull = false, columnName = Fields.VALID_TO, persisterClass = SfaDateType.class)
    private SfaDate _validTo;

    @DatabaseField(canBeNull = false, columnName = Fields.ACTION_TYPE_UID)
    private UUID _actionTypeUid;

    @DatabaseField(canBeNull = false, columnName = Fields.COMMENT)
    private String _comment;

    @DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
    private PromoActionState _state;

    /**
     * Optional check window; in isValidForCheck each null end of the action window is replaced by
     * the matching end of the valid window.
     */
    @DatabaseField(canBeNull = true, columnName = Fields.ACTION_FROM, persisterClass = SfaDateType.class)
    private SfaDate _actionFrom;

    @DatabaseField(canBeNull = true, columnName = Fields.ACTION_TO, persisterClass = SfaDateType.class)
    private SfaDate _actionTo;

    @DatabaseField(canBeNull = true, columnName = Fields.VISIBLE_FROM, persisterClass = SfaDateType.class)
    private SfaDate _visibleFrom;

    @DatabaseField(canBeNull = true, columnName = Fields.VISIBLE_TO, persisterClass = SfaDateType.class)
    private SfaDate _visibleTo;

    @DatabaseField(canBeNull = true, columnName = Fields.PROMOTION_MODE_ID)
    private UUID _promotionModeUid;

    @DatabaseField(canBeNull = true, columnName = Fields.SECONDARY_PLACEMENT_CATEGORY_UID)
    private UUID _secondaryPlacementCategoryUid;

    @DatabaseField(canBeNull = true, columnName = Fields.QUESTIONNAIRE_ID)
    private UUID _questionnaireId;

    @DatabaseField(canBeNull = true, columnName = Fields.MAX_ACTIONS_PER_ORDER)
    private Integer _maxActionsPerOrder;

    /**
     * Stored in a non-null column but held as the Boolean wrapper, and getUseSkuBasicPrice returns
     * the wrapper as is.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.USE_SKU_BASIC_PRICE)
    private Boolean _useSkuBasicPrice;

    @DatabaseField(canBeNull = true, columnName = Fields.AREA_SCOPES_ID)
    private UUID _areaScopesId;

    @DatabaseField(canBeNull = false, columnName = Fields.IS_CHECK_MANDATORY)
    private boolean _isCheckMandatory;

    @DatabaseField(canBeNull = false, columnName = Fields.RECURRENCE_MODE, persisterClass = SfaEnumType.class)
    private RecurrenceMode _recurrenceMode;

    @DatabaseField(canBeNull = false, columnName = Fields.CREATED_DATE)
    private Date _createdDate;

    @DatabaseField(canBeNull = false, columnName = Fields.CREATED_BY_ID)
    private UUID _createdById;

    @DatabaseField(canBeNull = false, columnName = Fields.COLLECT_HEADER_STATUS, persisterClass = SfaEnumType.class)
    private CollectAttributeSetting _collectHeaderStatus;

    @DatabaseField(canBeNull = false, columnName = Fields.COLLECT_HEADER_PHOTO, persisterClass = SfaEnumType.class)
    private CollectAttributeSetting _collectHeaderPhoto;

    @DatabaseField(canBeNull = false, columnName = Fields.COLLECT_ITEM_STATUS, persisterClass = SfaEnumType.class)
    private CollectAttributeSetting _collectItemStatus;

    @DatabaseField(canBeNull = false, columnName = Fields.COLLECT_ITEM_ACTION_PRICE, persisterClass = SfaEnumType.class)
    private CollectAttributeSetting _collectItemActionPrice;

    @DatabaseField(canBeNull = false, columnName = Fields.COLLECT_ITEM_DISCOUNT_RATE, persisterClass = SfaEnumType.class)
    private CollectAttributeSetting _collectItemDiscountRate;

    @DatabaseField(canBeNull = false, columnName = Fields.COLLECT_ITEM_PRESENCE, persisterClass = SfaEnumType.class)
    private CollectAttributeSetting _collectItemPresence;

    @DatabaseField(canBeNull = false, columnName = Fields.IS_VISIBLE_IN_ACTIVITY_IF_CHECK_DONE)
    private boolean _isVisibleInActivityIfCheckDone;

    @DatabaseField(canBeNull = false, columnName = Fields.USE_CUSTOMER_INVOICE_RABAT)
    private boolean _useCustomerInvoiceRabat;

    /**
     * Built on the first getValidRange call and set back to null by updateProperties, so the next
     * call rebuilds it from the current dates.
     */
    private Range<SfaDate> _validRange;

    /**
     * Created on the first SKU query from the id the entity has at that moment, then reused by
     * getBySku, getPromoActionSkusIds and containsSku.
     */
    private PromoActionSkuFinder _promoActionSkuFinder = null;

    /**
     * Loaded on the first getPromoActionCustomerChains call and then returned unchanged;
     * updateProperties does not clear it.
     */
    private List<PromoActionCustomerChain> _promoActionCustomerChains = null;

    private List<PromoActionCustomerDistributor> _promoActionCustomerDistributor = null;

    /**
     * Same lazy pattern as _validRange, rebuilt from _actionFrom and _actionTo after
     * updateProperties clears it.
     */
    private Range<SfaDate> _actionRange;

    @Override
    public String getName() {
        return _name;
    }

    public String getCode() {
        return _code;
    }

    public SfaDate getValidFrom() {
        return _validFrom;
    }

    public SfaDate getValidTo() {
        return _validTo;
    }

    public Range<SfaDate> getValidRange() {
        if (_validRange == null) {
            _validRange = new Range<SfaDate>(_validFrom, _validTo);
        }
        return _validRange;
    }

    public UUID getActionTypeUid() {
        return _actionTypeUid;
    }

    /**
     * Each call runs a fresh DAO load by the stored UUID; the result is not cached on this entity.
     */
    public PromoActionType getActionType() {
        return this.<PromoActionType>getDao(PromoActionType.class)
                .load(_actionTypeUid);
    }

    public String getComment() {
        return _comment;
    }

    public PromoActionState getState() {
        return _state;
    }

    public SfaDate getActionFrom() {
        return _actionFrom;
    }

    public SfaDate getActionTo() {
        return _actionTo;
    }

    public Range<SfaDate> getActionRange() {
        if (_actionRange == null) {
            _actionRange = new Range<SfaDate>(_actionFrom, _actionTo);
        }
        return _actionRange;
    }

    public SfaDate getVisibleFrom() {
        return _visibleFrom;
    }

    public SfaDate getVisibleTo() {
        return _visibleTo;
    }

    public UUID getPromotionModeUid() {
        return _promotionModeUid;
    }

    public PromotionMode getPromotionMode() {
        return this.<PromotionMode>getDao(PromotionMode.class)
                .load(_promotionModeUid);
    }

    public UUID getSecondaryPlacementCategoryUid() {
        return _secondaryPlacementCategoryUid;
    }

    public SecondaryPlacementCategory getSecondaryPlacementCategory() {
        return this.<SecondaryPlacementCategory>getDao(SecondaryPlacementCategory.class)
                .load(_secondaryPlacementCategoryUid);
    }

    public UUID getQuestionnaireId() {
        return _questionnaireId;
    }

    public Questionnaire getQuestionnaire() {
        return this.<Questionnaire>getDao(Questionnaire.class)
                .load(_questionnaireId);
    }

    /**
     * Returns the linked questionnaire only when one is found and its canBeAnswered accepts this
     * activity and promo action; both a missing questionnaire and a refusal give null.
     */
    public Questionnaire getQuestionnaire(ActivitySfa sfa) {
        Questionnaire questionnaire = this.getQuestionnaire();
        if (questionnaire == null) {
            return null;
        }
        return questionnaire.canBeAnswered(sfa, this) ? questionnaire : null;
    }

    /**
     * Builds a lazy collection over the DAO of the given subclass, restricted to Active rows that
     * point at this promo action; the caller picks the concrete PromoActionSku type.
     */
    public <T extends PromoActionSku> EntityCollection<T> getPromoActionSkus(Class<T> clazz) {
        PromoActionSkuFilter filter = new PromoActionSkuFilter();
        filter.promoActionId = getId();
        filter.state = EntityState.Active;
        return new EntityCollection<T>(getDao(clazz), filter);
    }

    /**
     * Unlike getPromoActionSkus, this filter sets no state, so rows are matched on promo action id
     * alone.
     */
    public List<PromoActionCustomerChain> getPromoActionCustomerChains() {
        if (_promoActionCustomerChains == null) {
            PromoActionCustomerChainFilter filter = new PromoActionCustomerChainFilter();
            filter.promoActionId = getId();
            _promoActionCustomerChains = getDao(PromoActionCustomerChain.class)
                    .getByFilter(filter);
        }
        return _promoActionCustomerChains;
    }

    public Integer getMaxActionsPerOrder() {
        return _maxActionsPerOrder;
    }

    public Boolean getUseSkuBasicPrice() {
        return _useSkuBasicPrice;
    }

    @JSON(include = false)
    public EntityCollection<Blob> getAtachments() {
        BlobFilter filter = new BlobFilter();
        filter.typeId = CatalogContainer.BlobTypes.PROMO_ACTION_ADMIN_DEFINED_TYPE;
        filter.parentId = getId();
        filter.state = EntityState.Active;
        return new EntityCollection<Blob>(getDao(Blob.class), filter);
    }

    @JSON(include = false)
    public UUID getAreaScopesId() {
        return _areaScopesId;
    }

    public boolean getIsCheckMandatory() {
        return _isCheckMandatory;
    }

    public RecurrenceMode getRecurrenceMode() {
        return _recurrenceMode;
    }

    public Date getCreatedDate() {
        return _createdDate;
    }

    public UUID getCreatedById() {
        return _createdById;
    }

    public User getCreatedBy() {
        return this.<User>getDao(User.class).load(_createdById);
    }

    public CollectAttributeSetting getCollectHeaderStatus() {
        return _collectHeaderStatus;
    }

    public CollectAttributeSetting getCollectHeaderPhoto() {
        return _collectHeaderPhoto;
    }

    public CollectAttributeSetting getCollectItemStatus() {
        return _collectItemStatus;
    }

    public CollectAttributeSetting getCollectItemActionPrice() {
        return _collectItemActionPrice;
    }

    public CollectAttributeSetting getCollectItemDiscountRate() {
        return _collectItemDiscountRate;
    }

    public CollectAttributeSetting getCollectItemPresence() {
        return _collectItemPresence;
    }

    public boolean getIsVisibleInActivityIfCheckDone() {
        return _isVisibleInActivityIfCheckDone;
    }

    public void setIsVisibleInActivityIfCheckDone(boolean value) {
        // The old value is taken before the write so that requestUpload gets both the previous and
        // the new value; reading it after the assignment would pass two equal values.
        Boolean tmpValue = _isVisibleInActivityIfCheckDone;
        _isVisibleInActivityIfCheckDone = value;

        requestUpload(tmpValue, value);
    }

    public boolean getUseCustomerInvoiceRabat() {
        return _useCustomerInvoiceRabat;
    }

    public void setUseCustomerInvoiceRabat(boolean value) {
        Boolean tmpValue = _useCustomerInvoiceRabat;
        _useCustomerInvoiceRabat = value;

        requestUpload(tmpValue, value);
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // These two flags are passed as the third argument of the JsonUtility getters as they
        // stand: fields read with isRequired pass false and those read with isOptional pass true.
        Boolean isRequired = false;
        Boolean isOptional = true;

        // The id is set before any other value is read, so if a later getter throws, the id has
        // changed while every other field keeps its old value.
        setId(JsonUtility.GetUUID(json, "Id", isRequired));

        // Name, Code and Comment use the getter overload without a flag.
        String sName = JsonUtility.GetString(json, "Name");
        String sCode = JsonUtility.GetString(json, "Code");
        SfaDate validFrom = JsonUtility.GetSfaDate(json, "ValidFrom", isRequired);
        SfaDate validTo = JsonUtility.GetSfaDate(json, "ValidTo", isRequired);
        UUID actionTypeUid = JsonUtility.GetUUID(json, "ActionTypeId", isRequired);
        String comment = JsonUtility.GetString(json, "Comment");
        PromoActionState state = JsonUtility.GetEnum(json, "State", isRequired, PromoActionState.class);

        SfaDate actionFrom = JsonUtility.GetSfaDate(json, "ActionFrom", isOptional);
        SfaDate actionTo = JsonUtility.GetSfaDate(json, "ActionTo", isOptional);
        SfaDate visibleFrom = JsonUtility.GetSfaDate(json, "VisibleFrom", isOptional);
        SfaDate visibleTo = JsonUtility.GetSfaDate(json, "VisibleTo", isOptional);
        UUID promotionModeId = JsonUtility.GetUUID(json, "PromotionModeId", isOptional);
        UUID secondaryPlacementId =
                JsonUtility.GetUUID(json, "SecondaryPlacementCategoryId", isOptional);
        Integer maxActionsPerOrder = JsonUtility.GetInteger(json, "MaxActionsPerOrder", isOptional);
        Boolean useSkuBasicPrice = JsonUtility.GetBoolean(json, "UseSkuBasicPrice", isRequired);
        UUID questionnaireId = JsonUtility.GetUUID(json, "QuestionnaireId", isOptional);
        UUID areaScopesId = JsonUtility.GetUUID(json, "AreaScopesId", isOptional);
        boolean isCheckMandatory = JsonUtility.GetBoolean(json, "IsCheckMandatory", isRequired);
        RecurrenceMode reccurenceMode =
                JsonUtility.GetEnum(json, "RecurrenceMode", isRequired, RecurrenceMode.class);
        Date createdDate = JsonUtility.GetDate(json, "CreatedDate", isRequired);
        UUID createdById = JsonUtility.GetUUID(json, "CreatedById", isRequired);
        CollectAttributeSetting collectHeaderStatus =
                JsonUtility.GetEnum(json, "CollectHeaderStatus", isRequired, CollectAttributeSetting.class);
        CollectAttributeSetting collectHeaderPhoto =
                JsonUtility.GetEnum(json, "CollectHeaderPhoto", isRequired, CollectAttributeSetting.class);
        CollectAttributeSetting collectItemStatus =
                JsonUtility.GetEnum(json, "CollectItemStatus", isRequired, CollectAttributeSetting.class);
        CollectAttributeSetting collectItemActionPrice =
                JsonUtility.GetEnum(json, "CollectItemActionPrice", isRequired, CollectAttributeSetting.class);
        CollectAttributeSetting collectItemDiscountRate =
                JsonUtility.GetEnum(json, "CollectItemDiscountRate", isRequired, CollectAttributeSetting.class);
        CollectAttributeSetting collectItemPresence =
                JsonUtility.GetEnum(json, "CollectItemPresence", isRequired, CollectAttributeSetting.class);
        boolean isVisibleInActivityIfCheckDone =
                JsonUtility.GetBoolean(json, "IsVisibleInActivityIfCheckDone", isRequired);
        boolean useCustomerInvoiceRabat =
                JsonUtility.GetBoolean(json, "UseCustomerInvoiceRabat", isRequired);

        // Every value is parsed first and assigned in one call, so a failure while reading leaves
        // the fields as they were, apart from the id set above.
        updateProperties(sName, sCode, validFrom, validTo, actionTypeUid, comment, state, actionFrom, actionTo,
                visibleFrom, visibleTo, promotionModeId, secondaryPlacementId, maxActionsPerOrder, useSkuBasicPrice,
                questionnaireId, areaScopesId, isCheckMandatory, reccurenceMode, createdDate, createdById,
                collectHeaderStatus, collectHeaderPhoto, collectItemStatus, collectItemActionPrice,
                collectItemDiscountRate, collectItemPresence, isVisibleInActivityIfCheckDone, useCustomerInvoiceRabat);
    }

    /**
     * Assigns every column field directly, without requestUpload, unlike the two setters. The
     * arguments are positional and many share a type (UUIDs, SfaDates, CollectAttributeSetting),
     * so swapping two of them still compiles; the order must match the call in updateFromJson.
     */
    public void updateProperties(String name, String code, SfaDate validFrom, SfaDate validTo, UUID actionTypeUid,
            String comment, PromoActionState state, SfaDate actionFrom, SfaDate actionTo, SfaDate visibleFrom,
            SfaDate visibleTo, UUID promotionModeUid, UUID secondaryPlacementCategoryUid, Integer maxActionsPerOrder,
            Boolean useSkuBasicPrice, UUID questionnaireId, UUID areaScopesId, boolean isCheckMandatory,
            RecurrenceMode recurrenceMode, Date createdDate, UUID createdById, CollectAttributeSetting collectHeaderStatus,
            CollectAttributeSetting collectHeaderPhoto, CollectAttributeSetting collectItemStatus,
            CollectAttributeSetting collectItemActionPrice, CollectAttributeSetting collectItemDiscountRate,
            CollectAttributeSetting collectItemPresence, boolean isVisibleInActivityIfCheckDone,
            boolean useCustomerInvoiceRabat) {
        _name = name;
        _code = code;
        _validFrom = validFrom;
        _validTo = validTo;
        // Cleared so that getValidRange rebuilds the range from the new dates instead of returning
        // one built from the old ones.
        _validRange = null;
        _actionTypeUid = actionTypeUid;
        _comment = comment;
        _state = state;
        _actionFrom = actionFrom;
        _actionTo = actionTo;
        // Same reset for the action range.
        _actionRange = null;
        _visibleFrom = visibleFrom;
        _visibleTo = visibleTo;
        _promotionModeUid = promotionModeUid;
        _secondaryPlacementCategoryUid = secondaryPlacementCategoryUid;
        _maxActionsPerOrder = maxActionsPerOrder;
        _useSkuBasicPrice = useSkuBasicPrice;
        _questionnaireId = questionnaireId;
        _areaScopesId = areaScopesId;
        _isCheckMandatory = isCheckMandatory;
        _recurrenceMode = recurrenceMode;
        _createdDate = createdDate;
        _createdById = createdById;
        _collectHeaderStatus = collectHeaderStatus;
        _collectHeaderPhoto = collectHeaderPhoto;
        _collectItemStatus = collectItemStatus;
        _collectItemActionPrice = collectItemActionPrice;
        _collectItemDiscountRate = collectItemDiscountRate;
        _collectItemPresence = collectItemPresence;
        _isVisibleInActivityIfCheckDone = isVisibleInActivityIfCheckDone;
        _useCustomerInvoiceRabat = useCustomerInvoiceRabat;
    }

    /**
     * Ends an upload cycle by marking the entity as not changed through setNotChanged.
     */
    @Override
    public void finishUpload() {
        setNotChanged();
    }

    /**
     * Returns whatever the finder holds for this SKU; containsSku treats a null result as the SKU
     * not being part of the action.
     */
    public PromoActionSkuFinderData getBySku(Sku sku) {
        ensurePromoActionSkuFinderData();
        return _promoActionSkuFinder.getData(sku);
    }

    public Set<UUID> getPromoActionSkusIds() {
        ensurePromoActionSkuFinderData();
        return _promoActionSkuFinder.getSkusIdsInAction();
    }

    /**
     * Uses getId() only on the first call, so the entity needs its id before any SKU query.
     */
    private void ensurePromoActionSkuFinderData() {
        if (_promoActionSkuFinder == null) {
            _promoActionSkuFinder = new PromoActionSkuFinder(getId());
        }
    }

    public boolean containsSku(Sku sku) {
        return getBySku(sku) != null;
    }

    /**
     * Loads every matching instance just to test whether the list is non-empty; true when this
     * promo action has at least one instance recorded for the given activity.
     */
    public boolean hasInstanceForActivity(ActivitySfa sfa) {
        PromoActionInstanceFilter filter = new PromoActionInstanceFilter();
        filter.promoActionId = getId();
        filter.activityId = sfa.getId();

        return getDao(PromoActionInstance.class).getByFilter(filter).size() > 0;
    }

    /**
     * True when the same customer has an instance of this promo action from any activity other
     * than the given one.
     */
    public boolean hasBeenCheckedInPreviousActivity(ActivitySfa sfa) {
        PromoActionInstanceFilter filter = new PromoActionInstanceFilter();
        filter.promoActionId = getId();
        filter.activityIdNot = sfa.getId();
        filter.customerId = sfa.getCustomerId();

        return getDao(PromoActionInstance.class).getByFilter(filter).size() > 0;
    }

    /**
     * Delegates with the activity's realization date; if that date is null, the date overload
     * falls back to today.
     */
    @Deprecated
    public boolean isValid(ActivitySfa sfa) {
        return isValid(sfa.getRealizationDate());
    }

    /**
     * A null date means today. Both bounds are inclusive: for a validity from day 5 to day 9, day
     * 5 and day 9 return true and day 10 returns false.
     */
    public boolean isValid(SfaDate date) {
        if (date == null) {
            date = SfaDate.getToday();
        }

        return _validFrom.compareTo(date) <= 0 && _validTo.compareTo(date) >= 0;
    }

    /**
     * Uses the action window when it is set and the valid window otherwise, with inclusive bounds
     * as in isValid.
     */
    public boolean isValidForCheck(SfaDate date) {
        if (date == null) {
            date = SfaDate.getToday();
        }

        // Each end falls back on its own: with _actionFrom on day 3, _actionTo null and _validTo
        // on day 20, the check window runs from day 3 to day 20.
        SfaDate from = _actionFrom == null ? _validFrom : _actionFrom;
        SfaDate to = _actionTo == null ? _validTo : _actionTo;

        return from.compareTo(date) <= 0 && to.compareTo(date) >= 0;
    }

    @JSON(include = false)
    public EntityCollection<PromoActionGift> getPromoActionGifts() {
        PromoActionGiftFilter filter = new PromoActionGiftFilter();
        filter.promoActionId = getId();
        filter.state = EntityState.Active;
        // Unlike the other collection getters, this one takes its DAO from SfaApp.getInstance()
        // rather than from this entity's getDao.
        return new EntityCollection<PromoActionGift>(SfaApp.getInstance().<PromoActionGift>getDao(PromoActionGift.class),
                filter);
    }

    /**
     * Loaded once on the first call with a filter on promo action id only, then the same list is
     * returned; excluded from flexjson output.
     */
    @JSON(include = false)
    public List<PromoActionCustomerDistributor> getPromoActionCustomerDistributor() {
        if (_promoActionCustomerDistributor == null) {
            PromoActionCustomerDistributorFilter filter = new PromoActionCustomerDistributorFilter();
            filter.promoActionId = getId();
            _promoActionCustomerDistributor =
                    getDao(PromoActionCustomerDistributor.class).getByFilter(filter);
        }

        return _promoActionCustomerDistributor;
    }

    public static class Fields extends UploadableEntity.Fields {

        public static final String TABLE_NAME = "tblPromoAction";

        public static final String NAME = "name";
        public static final String CODE = "code";
        public static final String VALID_FROM = "valid_from";
        public static final String VALID_TO = "valid_to";
        public static final String ACTION_TYPE_UID = "action_type_id";
        public static final String COMMENT = "comment";
        public static final String STATE = "state";
        public static final String ACTION_FROM = "action_from";
        public static final String ACTION_TO = "action_to";
        public static final String VISIBLE_FROM = "visible_from";
        public static final String VISIBLE_TO = "visible_to";
        public static final String PROMOTION_MODE_ID = "promotion_mode_id";
        public static final String SECONDARY_PLACEMENT_CATEGORY_UID = "secondary_placement_category_id";
        public static final String QUESTIONNAIRE_ID = "questionnaire_id";
        public static final String MAX_ACTIONS_PER_ORDER = "max_actions_per_order";
        public static final String USE_SKU_BASIC_PRICE = "use_sku_basic_price";
        public static final String AREA_SCOPES_ID = "area_scopes_id";
        public static final String IS_CHECK_MANDATORY = "is_check_mandatory";
        public static final String RECURRENCE_MODE = "recurrence_mode";
        public static final String CREATED_DATE = "created_date";
        public static final String CREATED_BY_ID = "created_by_id";
        public static final String COLLECT_HEADER_STATUS = "collect_header_status";
        public static final String COLLECT_HEADER_PHOTO = "collect_header_photo";
        public static final String COLLECT_ITEM_STATUS = "collect_item_status";
        public static final String COLLECT_ITEM_ACTION_PRICE = "collect_item_action_price";
        public static final String COLLECT_ITEM_DISCOUNT_RATE = "collect_item_discount_rate";
        public static final String COLLECT_ITEM_PRESENCE = "collect_item_presence";
        public static final String IS_VISIBLE_IN_ACTIVITY_IF_CHECK_DONE = "is_visible_in_activity_if_check_done";
        public static final String USE_CUSTOMER_INVOICE_RABAT = "use_customer_invoice_rabat";

    }

    /**
     * Static display descriptors, each labelled by a string resource; the entity-valued ones pair
     * the label with the formatter used to show the referenced object.
     */
    public static class Properties {
        public static final StringProperty NAME = new StringProperty(R.string.name);
        public static final StringProperty CODE = new StringProperty(R.string.code);
        public static final EntityObjectProperty<PromoActionType> ACTION_TYPE = new EntityObjectProperty<PromoActionType>(
                R.string.action_type,
                new DefaultNameFormatter());
        public static final EntityObjectProperty<PromotionMode> PROMOTION_MODE = new EntityObjectProperty<PromotionMode>(
                R.string.promotion_mode,
                new DefaultNameFormatter(""));
        public static final SfaDateProperty ACTION_FROM = new SfaDateProperty(R.string.action_from);
        public static final SfaDateProperty ACTION_TO = new SfaDateProperty(R.string.action_to);
        public static final SfaDateProperty VALID_FROM = new SfaDateProperty(R.string.valid_from);
        public static final SfaDateProperty VALID_TO = new SfaDateProperty(R.string.valid_to);
        public static final BooleanProperty USE_SKU_BASIC_PRICE = new BooleanProperty(R.string.use_sku_basic_price);
        public static final StringProperty COMMENT = new StringProperty(R.string.comment);
        public static final BooleanProperty IS_CHECK_MANDATORY = new BooleanProperty(R.string.is_check_mandatory);
        public static final EntityObjectProperty<RecurrenceMode> RECURRENCE_MODE =
                new EntityObjectProperty<RecurrenceMode>(R.string.recurrence_mode,
                        new DefaultContextNameFormatter());
        public static final DateProperty CREATED_DATE = new DateProperty(R.string.created_date);
    }
}

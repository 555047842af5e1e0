/*
 * Maps a row of tblInventory, adding inventory-specific columns to those of CodeTableBase, and
 * exposes them through getters. The related store type, creator and questionnaire are loaded
 * through the DAO on every call, while the scheduling triggers are cached after the first query.
 * updateFromJson lets the base class read its fields first, then reads this class's twelve values
 * and passes them to updateProperties. getComplationData combines the current user, org-unit sets,
 * chairs, users or customers, scheduling plan items and traces into a progress summary: how many
 * targets must be checked, how many were checked, and an icon colour.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Chair;
import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.SchedulingTriggerPlanItem;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.ChairFilter;
import cz.solmetro.amber.filters.OrgUnitSetMemberFilter;
import cz.solmetro.amber.filters.SchedulingTriggerPlanItemFilter;
import cz.solmetro.amber.filters.UserFilter;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.SfaDateProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.ActivityInventoryState;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.entities.SchedulingTriggerSfaTrace;
import cz.solmetro.sfa.entities.SkuStoreType;
import cz.solmetro.sfa.filters.ActivityInventoryFilter;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.SchedulingTriggerSfaTraceFilter;
import cz.solmetro.sfa.ui.inventory.InventoryComplationData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InventoryBase extends CodeTableBase {

	private static final long serialVersionUID = -4318871033644769587L;
	
	public static final String CompensatingMovementReasonKind = "InvComp";
	
	/**
	 * Extends CodeTableBase.Fields, so the inherited column names and these inventory columns can
	 * be reached through one class.
	 */
	public static class Fields extends CodeTableBase.Fields {
		public static final String TABLE_NAME = "tblInventory";
        public static final String VALID_FROM = "valid_from";
        public static final String VALID_TO = "valid_to";
        public static final String STORE_TYPE_ID = "store_type_id";
        public static final String IS_MANDATORY = "is_mandatory";
        public static final String RECURRENCE_MODE = "recurrence_mode";
        public static final String IS_VISIBLE_IN_ACTIVITY_IF_CHECK_DONE = "is_visible_in_activity_if_check_done";
        public static final String COLLECT_ITEM_PHOTO = "collect_item_photo";
        public static final String IS_OUT_OF_SCOPE_SKUS_ENABLED = "is_out_of_scope_skus_enabled";
        public static final String IS_SKU_STORE_ITEM_UPDATE_ENABLED = "is_sku_store_item_update_enabled";
        public static final String CREATED_BY_ID = "created_by_id";
        public static final String AREA_SCOPES_ID = "area_scopes_id";
        public static final String QUESTIONNAIRE_ID = "questionnaire_id";
    }

	/**
	 * Display descriptors for the UI, each labelled by a string resource; entity-valued ones also
	 * carry the formatter that turns the value into text.
	 */
	public static class Properties {
    	public static final SfaDateProperty VALID_FROM = new SfaDateProperty(R.string.valid_from);
    	public static final SfaDateProperty VALID_TO = new SfaDateProperty(R.string.valid_to);
    	public static final EntityObjectProperty<SkuStoreType> STORE_TYPE = new EntityObjectProperty<>(R.string.store_type,
    			new DefaultNameFormatter());
    	public static final BooleanProperty IS_MANDATORY = new BooleanProperty(R.string.is_mandatory);
    	public static final EntityObjectProperty<RecurrenceMode> RECURRENCE_MODE = new EntityObjectProperty<>(R.string.recurrence_mode,
    			new DefaultContextNameFormatter());
    	public static final BooleanProperty IS_VISIBLE_IN_ACTIVITY_IF_CHECK_DONE = new BooleanProperty(R.string.is_visible_in_activity_if_check_done);
    	public static final EntityObjectProperty<CollectAttributeSetting> COLLECT_ITEM_PHOTO = new EntityObjectProperty<>(R.string.collect_item_photo,
    			new DefaultNameFormatter());
    	public static final BooleanProperty IS_OUT_OF_SCOPE_SKUS_ENABLED = new BooleanProperty(R.string.is_out_of_scope_skus_enabled);
    	public static final BooleanProperty IS_SKU_STORE_ITEM_UPDATE_ENABLED = new BooleanProperty(R.string.is_sku_store_item_update_enabled);
    	public static final EntityObjectProperty<User> CREATED_BY = new EntityObjectProperty<>(R.string.created_by,
    			new DefaultNameFormatter());
    	public static final EntityObjectProperty<OrgUnit> AREA_SCOPES = new EntityObjectProperty<>(R.string.area_scopes,
    			new DefaultNameFormatter());
	}

    @DatabaseField(columnName = Fields.VALID_FROM, canBeNull = false, persisterClass = SfaDateType.class)
    private SfaDate _validFrom;

    /**
     * Unlike _validFrom, this column may be null, and updateFromJson reads it with the nullable
     * flag set to true.
     */
    @DatabaseField(columnName = Fields.VALID_TO, canBeNull = true, persisterClass = SfaDateType.class)
    private SfaDate _validTo;

	/**
	 * Compared with CatalogContainer.SkuStoreTypes.PERSONAL in isPersonal, and that comparison
	 * decides which count getComplationData uses.
	 */
	@DatabaseField(columnName = Fields.STORE_TYPE_ID, canBeNull = false)
    private UUID _storeTypeId;

    @DatabaseField(columnName = Fields.IS_MANDATORY, canBeNull = false)
    private boolean _isMandatory;

    @DatabaseField(columnName = Fields.RECURRENCE_MODE, canBeNull = false, persisterClass = SfaEnumType.class)
    private RecurrenceMode _recurrenceMode;

    @DatabaseField(columnName = Fields.IS_VISIBLE_IN_ACTIVITY_IF_CHECK_DONE, canBeNull = false)
    private boolean _isVisibleInActivityIfCheckDone;

    @DatabaseField(columnName = Fields.COLLECT_ITEM_PHOTO, canBeNull = false, persisterClass = SfaEnumType.class)
    private CollectAttributeSetting _collectItemPhoto;

    @DatabaseField(columnName = Fields.IS_OUT_OF_SCOPE_SKUS_ENABLED, canBeNull = false)
    private boolean _isOutOfScopeSkusEnabled;

    @DatabaseField(columnName = Fields.IS_SKU_STORE_ITEM_UPDATE_ENABLED, canBeNull = false)
    private boolean _isSkuStoreItemUpdateEnabled;

    @DatabaseField(columnName = Fields.CREATED_BY_ID, canBeNull = false)
    private UUID _createdById;

    /**
     * Used as the entitySetId when getComplationData looks up the org units of a personal
     * inventory.
     */
    @DatabaseField(columnName = Fields.AREA_SCOPES_ID, canBeNull = false)
    private UUID _areaScopesId;

    @DatabaseField(columnName = Fields.QUESTIONNAIRE_ID, canBeNull = true)
    private UUID _questionnaireId;

    /**
     * Not a database column, only a cache filled by getSchedulingTriggers. Neither updateFromJson
     * nor updateProperties resets it, so the first loaded list stays for the object's lifetime.
     */
    private List<SchedulingTriggerPlanItem> _schedulingTriggers;

    public SfaDate getValidFrom() {
    	return _validFrom;
    }

    public SfaDate getValidTo() {
    	return _validTo;
    }

    public UUID getStoreTypeId() {
    	return _storeTypeId;
    }

    /**
     * Runs a DAO load on each call; nothing is cached, unlike getSchedulingTriggers.
     */
    public SkuStoreType getStoreType() {
    	return getDao(SkuStoreType.class).load(_storeTypeId);
    }

    public boolean getIsMandatory() {
    	return _isMandatory;
    }

    public RecurrenceMode getRecurrenceMode() {
    	return _recurrenceMode;
    }

    public boolean getIsVisibleInActivityIfCheckDone() {
    	return _isVisibleInActivityIfCheckDone;
    }

    public CollectAttributeSetting getCollectItemPhoto() {
    	return _collectItemPhoto;
    }

    public boolean getIsOutOfScopeSkusEnabled() {
    	return _isOutOfScopeSkusEnabled;
    }

    public boolean getIsSkuStoreItemUpdateEnabled() {
    	return _isSkuStoreItemUpdateEnabled;
    }

    public UUID getCreatedById() {
    	return _createdById;
    }

    public User getCreatedBy() {
    	return getDao(User.class).load(_createdById);
    }

    public UUID getAreaScopesId() {
    	return _areaScopesId;
    }

    public UUID getQuestionnaireId() {
    	return _questionnaireId;
    }

    public Questionnaire getQuestionnaire() {
    	return getDao(Questionnaire.class).load(_questionnaireId);
    }

    /**
     * Lazily queries plan items whose parent is this inventory's id. After the first non-null
     * result, later calls return the same list without querying again.
     */
    public List<SchedulingTriggerPlanItem> getSchedulingTriggers() {
    	if (_schedulingTriggers == null) {
    		SchedulingTriggerPlanItemFilter filter = new SchedulingTriggerPlanItemFilter();
    		filter.parentId = getId();

    		_schedulingTriggers = getDao(SchedulingTriggerPlanItem.class).getByFilter(filter);
    	}

    	return _schedulingTriggers;
    }

    @Override
    public void updateFromJson(JSONObject jsonEntity) throws JSONException, SQLException, SfaException {
    	// The base-class fields are read first; this class's own values follow.
    	super.updateFromJson(jsonEntity);

    	// Only ValidTo and QuestionnaireId pass true as the nullable flag, matching the two
    	// columns declared with canBeNull = true.
    	updateProperties(
    		JsonUtility.GetSfaDate(jsonEntity, "ValidFrom", false),
    		JsonUtility.GetSfaDate(jsonEntity, "ValidTo", true),
    		JsonUtility.GetUUID(jsonEntity, "StoreTypeId", false),
    		JsonUtility.GetBoolean(jsonEntity, "IsMandatory", false),
    		JsonUtility.GetEnum(jsonEntity, "RecurrenceMode", false, RecurrenceMode.class),
    		JsonUtility.GetBoolean(jsonEntity, "IsVisibleInActivityIfCheckDone", false),
    		JsonUtility.GetEnum(jsonEntity, "CollectItemPhoto", false, CollectAttributeSetting.class),
    		JsonUtility.GetBoolean(jsonEntity, "IsOutOfScopeSkusEnabled", false),
    		JsonUtility.GetBoolean(jsonEntity, "IsSkuStoreItemUpdateEnabled", false),
    		JsonUtility.GetUUID(jsonEntity, "CreatedById", false),
    		JsonUtility.GetUUID(jsonEntity, "AreaScopesId", false),
    		JsonUtility.GetUUID(jsonEntity, "QuestionnaireId", true));
    }

    /**
     * Plain assignment with no validation; none of these values touch the cached scheduling
     * triggers.
     */
    public void updateProperties(
    		SfaDate validFrom,
    		SfaDate validTo,
    		UUID storeTypeId,
    		boolean isMandatory,
    		RecurrenceMode recurrenceMode,
    		boolean isVisibleInActivityIfCheckDone,
    		CollectAttributeSetting collectItemPhoto,
    		boolean isOutOfScopeSkusEnabled,
    		boolean isSkuStoreItemUpdateEnabled,
    		UUID createdById,
    		UUID areaScopesId,
    		UUID questionnaireId) {
    	
    	this._validFrom = validFrom;
    	this._validTo = validTo;
    	this._storeTypeId = storeTypeId;
    	this._isMandatory = isMandatory;
    	this._recurrenceMode = recurrenceMode;
    	this._isVisibleInActivityIfCheckDone = isVisibleInActivityIfCheckDone;
    	this._collectItemPhoto = collectItemPhoto;
    	this._isOutOfScopeSkusEnabled = isOutOfScopeSkusEnabled;
    	this._isSkuStoreItemUpdateEnabled = isSkuStoreItemUpdateEnabled;
    	this._createdById = createdById;
    	this._areaScopesId = areaScopesId;
    	this._questionnaireId = questionnaireId;
	}

	/**
	 * Returns finished activity inventories that belong to realized activities, for this inventory
	 * and the given SKU store. All four conditions are set on the same filter.
	 */
	public List<ActivityInventory> getActivityInventories(UUID skuStoreId) {
    	ActivityInventoryFilter filter = new ActivityInventoryFilter();
    	filter.state = ActivityInventoryState.FINISHED;
    	filter.activityState = ActivityState.REALIZED;
    	filter.inventoryId = this.getId();
    	filter.skuStoreId = skuStoreId;
    	return getDao(ActivityInventory.class).getByFilter(filter);
    }

    /**
     * Relies on _storeTypeId being non-null, as its column requires; calling this before the field
     * is set would throw NullPointerException.
     */
    public boolean isPersonal() {
    	return _storeTypeId.equals(CatalogContainer.SkuStoreTypes.PERSONAL);
    }

    /**
     * Builds the summary in three steps: count the targets, find the start of the current
     * recurrence, then count traces since that start and choose a colour.
     */
    public InventoryComplationData getComplationData() {
    	InventoryComplationData data = new InventoryComplationData();

    	RecurrenceMode recurrenceMode = getRecurrenceMode();
    	
    	List<UUID> chairOrgUnitIds = new ArrayList<>();
    	for (Chair chair : User.getCurrent().getChairs())
    		chairOrgUnitIds.add(chair.getOrgUnitId());
    	
    	// A personal inventory counts active users who occupy active chairs in the area-scope org
    	// units. Any other inventory counts active customers linked to this inventory.
    	int storesToCheck;
    	if (this.isPersonal()) {
    		OrgUnitSetMemberFilter osmFilter = new OrgUnitSetMemberFilter();
    		osmFilter.entitySetId = this.getAreaScopesId();
    		List<UUID> orgUnitIds = new ArrayList<>();
    		for (OrgUnitSetMember osm : SfaApp.getInstance().getDao(OrgUnitSetMember.class).getByFilter(osmFilter)) {
    			orgUnitIds.add(osm.getOrgUnitId());
    		}
    		
    		ChairFilter chairFilter = new ChairFilter();
    		chairFilter.state = EntityState.Active;
    		// When the area-scope set has no members, the chair filter receives null rather than
    		// an empty list.
    		chairFilter.orgUnitIds = orgUnitIds.size() > 0 ? orgUnitIds : null;
    		List<UUID> chairUserIds = new ArrayList<>();
    		for (Chair chair : SfaApp.getInstance().getDao(Chair.class).getByFilter(chairFilter))
    			chairUserIds.addAll(chair.getOccupiedByUserIds());
    		
    		UserFilter userFilter = new UserFilter();
    		userFilter.state = EntityState.Active;
    		userFilter.ids = chairUserIds;
    		
    		// The count is the size of the user query result, so only users that are Active and
    		// whose ids were collected from the chairs contribute.
    		storesToCheck = SfaApp.getInstance().getDao(User.class).getByFilter(userFilter).size();
    	}
    	else {
           	CustomerFilter storeFilter = new CustomerFilter();
           	// Only ACTIVE customers are counted; sortingMode is cleared, since only the result
           	// size is used.
           	storeFilter.states = new ArrayList<>(Arrays.asList(new CustomerState[]{CustomerState.ACTIVE}));
           	storeFilter.inventoryId = this.getId();
           	storeFilter.sortingMode = null;
           	
           	storesToCheck = SfaApp.getInstance().getDao(Customer.class).getByFilter(storeFilter).size();
    	}

    	Date lastRecurrenceOccurence = null;
    	// Only RECURRENCE mode searches for a plan item up to the current time, with at most one
    	// row returned, and takes that item's planned time. Other modes, or an empty result, leave
    	// the date null.
    	if (recurrenceMode.equals(RecurrenceMode.RECURRENCE)) {
    		SchedulingTriggerPlanItemFilter sch_filter = new SchedulingTriggerPlanItemFilter();
    		sch_filter.parentId = getId();
    		sch_filter.to = new Date();
    		sch_filter.limitRows = 1L;
    		List<SchedulingTriggerPlanItem> stpi = SfaApp.getInstance().getDao(SchedulingTriggerPlanItem.class).getByFilter(sch_filter);
    		if (stpi.size() > 0)
    			lastRecurrenceOccurence = stpi.get(0).getPlannedDateTime();
    	}
    	
    	

    	// With a null from value, such as for a non-recurring inventory, the trace filter gets no
    	// start date; otherwise only traces from the last recurrence onward are meant to count.
    	SchedulingTriggerSfaTraceFilter filter = new SchedulingTriggerSfaTraceFilter();
    	filter.parentId = getId();
    	filter.from = lastRecurrenceOccurence;
    	int checkedStores = SfaApp.getInstance().getDao(SchedulingTriggerSfaTrace.class).getByFilter(filter).size();;

    	data.storesToCheck = storesToCheck;
    	data.checkedStores = checkedStores;

        // For example, with 5 stores to check, 5 or more checked gives green; 3 checked gives red
        // when mandatory and light blue otherwise. With nothing to check, 0 >= 0 already gives
        // green.
        if (checkedStores >= storesToCheck)
            data.iconColor = SfaApp.getResString(R.color.sfa_green);
        else {
        	data.iconColor = SfaApp.getResString(this.getIsMandatory() ? R.color.sfa_red : R.color.sfa_blue_light);
		}

        // Stays null unless a recurring inventory found a past plan item.
        data.recurrenceOccuredDate = lastRecurrenceOccurence;
        
        return data;
    }
}

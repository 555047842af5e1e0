/*
 * Keeps one inventory check made during an activity, linking the activity, a SKU store and an
 * inventory definition, with item counts and a state that are sent out as JSON. Setters pass each
 * old and new value to requestUpload, while updateFromJson and updateProperties overwrite fields
 * directly. createInventoryItems builds the counted items, optionally copying questionnaire
 * answers from the latest realized activity. isValid checks those items before confirmation, and
 * createCompensatingMovements turns each counted difference into stock movement items. The
 * SkuStore object is cached beside its id and is dropped whenever the id is replaced in bulk.
 */
package cz.solmetro.sfa.entities.base;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SelectCommand;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.dao.WhereClause.Operator;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.ActivityInventoryItem;
import cz.solmetro.sfa.entities.ActivityInventoryState;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuMovementNextTimeState;
import cz.solmetro.sfa.entities.SkuMovementReason;
import cz.solmetro.sfa.entities.SkuMovementState;
import cz.solmetro.sfa.entities.SkuMovementType;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.filters.ActivityInventoryItemFilter;
import cz.solmetro.sfa.filters.SkuMovementReasonFilter;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * createInventoryItems casts this to ActivityInventory, so any instance that calls it must be of
 * that subclass.
 */
public abstract class ActivityInventoryBase extends UploadableEntity implements IJsonProvider, INameProvider {
	@DatabaseField(canBeNull = false, columnName = Fields.ACTIVITY_ID, index = true)
	private UUID _activityId;
	
	@DatabaseField(canBeNull = false, columnName = Fields.SKU_STORE_ID, index = true)
	private UUID _skuStoreId;
	/**
	 * Not a database column: a cache filled by getSkuStore or setSkuStore and reset to null by
	 * updateProperties, so it must change together with _skuStoreId.
	 */
	private SkuStore _skuStore = null;
	
	@DatabaseField(canBeNull = false, columnName = Fields.SKU_STORE_ITEMS_COUNT)
	private int _skuStoreItemsCount;

	@DatabaseField(canBeNull = false, columnName = Fields.DISCREPANCY_ITEMS_COUNT)
	private int _discrepancyItemsCount;

	@DatabaseField(canBeNull = false, columnName = Fields.VERIFIED_ITEMS_COUNT)
	private int _verifiedItemsCount;

	/**
	 * Starts equal to _skuStoreItemsCount in the constructor; later changes come only through its
	 * setter or bulk updates.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.INVENTORY_ITEMS_COUNT)
	private int _inventoryItemsCount;

	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private ActivityInventoryState _state;

	@DatabaseField(canBeNull = true, columnName = Fields.CASH_REGISTER_ID)
	private UUID _cashRegisterId;
	
	@DatabaseField(canBeNull = true, columnName = Fields.USER_ID)
	private UUID _userId;
	
	@DatabaseField(canBeNull = false, columnName = Fields.INVENTORY_CODE)
	private String _inventoryCode;
	
	@DatabaseField(canBeNull = true, columnName = Fields.INVENTORY_ID)
	private UUID _inventoryId;
	
	private static final long serialVersionUID = -1178505478813513965L;
	
	/**
	 * Column names shared by the field annotations and the raw SQL in createInventoryItems, which
	 * spells the table name out as a literal instead of using TABLE_NAME.
	 */
	public static class Fields extends UploadableEntity.Fields {

		public static final String TABLE_NAME = "tblActivityInventory";

		public static final String ACTIVITY_ID = "activity_id";
		public static final String SKU_STORE_ID = "sku_store_id";
		public static final String SKU_STORE_ITEMS_COUNT = "sku_store_items_count";
		public static final String DISCREPANCY_ITEMS_COUNT = "discrepancy_items_count";
		public static final String VERIFIED_ITEMS_COUNT = "verified_items_count";
		public static final String INVENTORY_ITEMS_COUNT = "inventory_items_count";
		public static final String STATE = "state";
		public static final String CASH_REGISTER_ID = "cash_register_id";
		public static final String USER_ID = "user_id";
		public static final String INVENTORY_CODE = "inventory_code";
		public static final String INVENTORY_ID = "inventory_id";
	}

	/**
	 * Property descriptors passed to requestUpload for count, state and store changes; the
	 * activity, cash register, user, code and inventory id setters use the overload without one.
	 */
	public static class Properties{
		public static final EntityObjectProperty<SkuStore> SKU_STORE = 
				new EntityObjectProperty<SkuStore>(R.string.sku_store, new DefaultNameFormatter());

		public static final IntegerProperty SKU_STORE_ITEMS_COUNT = new IntegerProperty(R.string.sku_store_items_count);

		public static final IntegerProperty DISCREPANCY_ITEMS_COUNT = new IntegerProperty(R.string.discrepancy_items_count);

		public static final IntegerProperty VERIFIED_ITEMS_COUNT = new IntegerProperty(R.string.verified_items_count);
		
		public static final IntegerProperty INVENTORY_ITEMS_COUNT = new IntegerProperty(R.string.inventory_items_count);
		
		public static final EntityObjectProperty<ActivityInventoryState> STATE = 
				new EntityObjectProperty<ActivityInventoryState>(R.string.state, new DefaultContextNameFormatter());

	}

	public ActivityInventoryBase(){}

	/**
	 * Each argument is dereferenced, so none may be null. Counts start from the store's current
	 * item count, with nothing verified or discrepant, and the state is NEW; user and cash
	 * register stay null.
	 */
	public ActivityInventoryBase(ActivitySfa activitySfa, Inventory inventory, SkuStore skuStore){

		_activityId = activitySfa.getId();
		_skuStoreId = skuStore.getId();
		_skuStoreItemsCount = skuStore.getItems().getSize();
		_discrepancyItemsCount = 0;
		_verifiedItemsCount = 0;
		_inventoryItemsCount = _skuStoreItemsCount;
		_state = ActivityInventoryState.NEW;
		_inventoryId = inventory.getId();
		_inventoryCode = inventory.getCode();
	}
	
	public UUID getActivityId() {
		return _activityId;
	}

	/**
	 * Loads the activity from the DAO on every call; unlike getSkuStore nothing is cached.
	 */
	public ActivitySfa getActivity() {
		return getDao(ActivitySfa.class).load(_activityId);
	}


	/**
	 * The id is taken from the given activity and the change is reported without a property
	 * descriptor.
	 */
	public void setActivity(ActivitySfa activity) {
		UUID oldValue = _activityId;
		_activityId = getNullableId(activity);
		requestUpload(oldValue, _activityId);
	}


	public UUID getSkuStoreId() {
		return _skuStoreId;
	}

	/**
	 * A store is loaded only when the cache is empty; if the load yields null nothing is cached
	 * and the next call loads again.
	 */
	public SkuStore getSkuStore() {
		if(_skuStore == null)
			_skuStore = getDao(SkuStore.class).load(_skuStoreId);
		
		return _skuStore;
	}


	/**
	 * The cache is set together with the id, so a following getSkuStore returns this exact object
	 * without a DAO load.
	 */
	public void setSkuStore(SkuStore skuStore) {
		_skuStore = skuStore;
		UUID oldValue = _skuStoreId;
		_skuStoreId = getNullableId(skuStore);
		requestUpload(Properties.SKU_STORE, oldValue, _skuStoreId);
	}


	public int getSkuStoreItemsCount() {
		return _skuStoreItemsCount;
	}


	public void setSkuStoreItemsCount(int skuStoreItemsCount) {		
		// The previous count is captured before the field is overwritten so requestUpload receives
		// both the old and the new value; the other count setters follow the same order.
		Integer oldValue = _skuStoreItemsCount;
		_skuStoreItemsCount = skuStoreItemsCount;
		requestUpload(Properties.SKU_STORE_ITEMS_COUNT, oldValue, skuStoreItemsCount);
	}


	public int getDiscrepancyItemsCount() {
		return _discrepancyItemsCount;
	}


	public void setDiscrepancyItemsCount(int discrepancyItemsCount) {	
		
		Integer oldValue = _discrepancyItemsCount;
		_discrepancyItemsCount = discrepancyItemsCount;
		requestUpload(Properties.DISCREPANCY_ITEMS_COUNT, oldValue, discrepancyItemsCount);
	}


	public int getVerifiedItemsCount() {
		return _verifiedItemsCount;
	}


	public void setVerifiedItemsCount(int verifiedItemsCount) {
		Integer oldValue = _verifiedItemsCount;
		_verifiedItemsCount = verifiedItemsCount;
		requestUpload(Properties.VERIFIED_ITEMS_COUNT, oldValue, verifiedItemsCount);
	}


	public int getInventoryItemsCount() {
		return _inventoryItemsCount;
	}


	public void setInventoryItemsCount(int inventoryItemsCount) {
		Integer oldValue = _inventoryItemsCount;
		_inventoryItemsCount = inventoryItemsCount;
		requestUpload(Properties.INVENTORY_ITEMS_COUNT, oldValue, inventoryItemsCount);
	}


	public ActivityInventoryState getState() {
		return _state;
	}


	/**
	 * State changes go through requestUpload with the STATE descriptor; canUpload later refuses
	 * NEW and CANCELED states.
	 */
	public void setState(ActivityInventoryState state) {
		ActivityInventoryState oldValue = _state;
		_state = state;
		requestUpload(Properties.STATE, oldValue, state);
	}

	public UUID getCashRegisterId() {
		return _cashRegisterId;
	}

	public void setCashRegisterId(UUID cashRegisterId) {
		UUID oldValue = _cashRegisterId;
		_cashRegisterId = cashRegisterId;
		requestUpload(oldValue, _cashRegisterId);
	}

	public UUID getUserId() {
		return _userId;
	}

	public void setUserId(UUID userId) {
		UUID oldValue = _userId;
		_userId = userId;
		requestUpload(oldValue, _userId);
	}

	public String getInventoryCode() {
		return _inventoryCode;
	}

	public void setInventoryCode(String inventoryCode) {
		String oldValue = _inventoryCode;
		_inventoryCode = inventoryCode;
		requestUpload(oldValue, _inventoryCode);
	}
	
	public UUID getInventoryId() {
		return _inventoryId;
	}

	public void setInventoryId(UUID inventoryId) {
		UUID oldValue = _inventoryId;
		_inventoryId = inventoryId;
		requestUpload(oldValue, _inventoryId);
	}

	public Inventory getInventory() {
		return getDao(Inventory.class).load(_inventoryId);
	}

	/**
	 * Sorts newest first: if inventory1's activity was realized earlier, compareTo is negative and
	 * the negation places inventory1 after inventory2. Each comparison loads both activities from
	 * the DAO.
	 */
	public static final Comparator<ActivityInventoryBase> dateComparator = new Comparator<ActivityInventoryBase>() {
		@Override
		public int compare(ActivityInventoryBase inventory1, ActivityInventoryBase inventory2) {
			ActivitySfa activity1 = inventory1.getActivity();
			ActivitySfa activity2 = inventory2.getActivity();
			int result = activity1.getRealizationDate().compareTo(activity2.getRealizationDate());
			return -result;
		}
	};

	/**
	 * Only Active items belonging to this inventory's id are returned; createCompensatingMovements
	 * iterates this list.
	 */
	public List<ActivityInventoryItem> getItems() {
		
		ActivityInventoryItemFilter filter = new ActivityInventoryItemFilter();
		filter.activityInventoryId = this.getId();
		filter.state = EntityState.Active;		
		
		return getDao(ActivityInventoryItem.class).getByFilter(filter);
	}

	@Override
	public String getName() {
		// The inventory's name is preferred whenever an inventory id is set; otherwise the SKU
		// store's name is used.
		return _inventoryId != null ? getInventory().getName() : getSkuStore().getName();
	}

	@Override
	public void updateFromJson(JSONObject jsonData) throws JSONException,
			SQLException, SfaException {
		// The flag is false for the fields up to State and switched to true from CashRegisterId
		// on; InventoryCode is read without a flag.
		Boolean mandatory = false;
		// The id is set on the entity itself, while the remaining values are collected and then
		// applied together through updateProperties.
		this.setId(JsonUtility.GetUUID(jsonData, "Id", mandatory));
		UUID activityId = JsonUtility.GetUUID(jsonData, "ActivityId", mandatory);
		UUID skuStoreId = JsonUtility.GetUUID(jsonData, "SkuStoreId", mandatory);
		int skuStoreItemsCount = JsonUtility.GetInteger(jsonData, "SkuStoreItemsCount", mandatory);
		int discrepancyItemsCount = JsonUtility.GetInteger(jsonData, "DiscrepancyItemsCount", mandatory);
		int verifiedItemsCount = JsonUtility.GetInteger(jsonData, "VerifiedItemsCount", mandatory);
		int inventoryItemsCount = JsonUtility.GetInteger(jsonData, "InventoryItemsCount", mandatory);
		ActivityInventoryState state = JsonUtility.GetEnum(jsonData, "State", mandatory, ActivityInventoryState.class);
		mandatory = true;
		UUID cashRegisterId = JsonUtility.GetUUID(jsonData, "CashRegisterId", mandatory);
		UUID userId = JsonUtility.GetUUID(jsonData, "UserId", mandatory);
		String inventoryCode = JsonUtility.GetString(jsonData, "InventoryCode");
		UUID inventoryId = JsonUtility.GetUUID(jsonData, "InventoryId", mandatory);
		
		updateProperties(activityId, skuStoreId, skuStoreItemsCount, discrepancyItemsCount, 
				verifiedItemsCount, inventoryItemsCount, state, cashRegisterId, userId, inventoryCode, inventoryId);
	}

	/**
	 * Assigns every field directly without calling requestUpload, so no change is reported. The
	 * SkuStore cache is cleared so getSkuStore reloads for the new id.
	 */
	public void updateProperties(UUID activityId, UUID skuStoreId, int skuStoreItemsCount, int discrepancyItemsCount, 
			int verifiedItemsCount, int inventoryItemsCount, ActivityInventoryState state, UUID cashRegisterId, UUID userId, 
			String inventoryCode, UUID inventoryId) {
		_activityId = activityId;
		_skuStore = null;
		_skuStoreId = skuStoreId;
		_skuStoreItemsCount = skuStoreItemsCount;
		_discrepancyItemsCount = discrepancyItemsCount;
		_verifiedItemsCount = verifiedItemsCount;
		_inventoryItemsCount = inventoryItemsCount;
		_state = state;
		_cashRegisterId = cashRegisterId;
		_userId = userId;
		_inventoryCode = inventoryCode;
		_inventoryId = inventoryId;
	}
	
	/**
	 * Snapshot of the persisted fields used as the upload payload; getJsonData creates one per
	 * call.
	 */
	public static class Json extends SfaEntity.Json{

		public final UUID activityId;
		public final UUID skuStoreId;
		public final int skuStoreItemsCount;
		public final int discrepancyItemsCount;
		public final int verifiedItemsCount;
		public final int inventoryItemsCount;
		public final ActivityInventoryState state;
		public final UUID cashRegisterId;
		public final UUID userId;
		public final String inventoryCode;
		public final UUID inventoryId;
		
		public Json(ActivityInventoryBase entity) {
			super(entity);
			activityId = entity._activityId;
			skuStoreId = entity._skuStoreId;
			skuStoreItemsCount = entity._skuStoreItemsCount;
			discrepancyItemsCount = entity._discrepancyItemsCount;
			verifiedItemsCount = entity._verifiedItemsCount;
			inventoryItemsCount = entity._inventoryItemsCount;
			state = entity._state;
			cashRegisterId = entity._cashRegisterId;
			userId = entity._userId;
			inventoryCode = entity._inventoryCode;
			inventoryId = entity._inventoryId;
		}
	}

	/**
	 * Marks the entity as not changed when the upload finishes.
	 */
	@Override
	public void finishUpload() {
		setNotChanged();
	}

	@Override
	public Object getJsonData() {
		return new ActivityInventoryBase.Json(this);
	}

	/**
	 * Upload is refused while the activity does not allow related items to be uploaded, or while
	 * the inventory is still NEW or was CANCELED; only then does the base class decide.
	 */
	@Override
	public boolean canUpload() throws SQLException {
		
		if(!ActivitySfa.canBeRelatedItemsUploaded(getActivity()))
			return false;
		if(getState().equals(ActivityInventoryState.NEW) || getState().equals(ActivityInventoryState.CANCELED))
			return false;
		
		return super.canUpload();
	}
	
	/**
	 * Creates one item per Active SKU store item of this store that is on store and matches this
	 * inventory; all items are saved together at the end, so none is persisted if the loop throws.
	 */
	public void createInventoryItems(){
	
		List<ActivityInventoryItem> items = new ArrayList<ActivityInventoryItem>();
		
		SkuStoreItemFilter filter = new SkuStoreItemFilter();
		filter.SkuStoreId = this.getSkuStoreId();
		filter.State = EntityState.Active;
		filter.IsOnStore = true;
		filter.InventoryId = this.getInventoryId();
		
		for(SkuStoreItem skuStoreItem : getDao(SkuStoreItem.class).getByFilter(filter))
		{
			// The item is built from the store item, which supplies its SKU, purpose and store
			// amount.
			ActivityInventoryItem item = new ActivityInventoryItem((ActivityInventory) this, skuStoreItem);
						
			// Inventory and questionnaire are reloaded for every store item.
			Questionnaire questionnaire = this.getInventory().getQuestionnaire();			
			// Copying happens only when the questionnaire exists, asks to copy previous results
			// and can be answered for this activity and inventory.
			if(questionnaire != null && questionnaire.getCopyPreviousResult() && questionnaire.canBeAnswered(getActivity(), this.getInventory()))
			{
				// Find the latest item of the same SKU from a realized activity to copy its questionnaire answers
				SelectCommand cmd = new SelectCommand();
				// Column 0 is the item id read back from the cursor; realization_end is selected
				// for the ordering.
				cmd.addColumn("tblActivityInventoryItem", "id", "id");
				cmd.addColumn("tblActivitySfa", "realization_end", "realization_end");
				cmd.addJoin("tblActivityInventoryItem");
				cmd.addLeftJoin("tblActivityInventory", "id", "tblActivityInventoryItem", "activity_inventory_id");
				cmd.addLeftJoin("tblInventory", "id", "tblActivityInventory", "inventory_id");
				cmd.addLeftJoin("tblActivitySfa", "id", "tblActivityInventory", "activity_id");
				cmd.addWhere("tblInventory", "id", Operator.EQUAL, this.getInventoryId());
				cmd.addWhere("tblActivitySfa", "customer_id", Operator.EQUAL, this.getActivity().getCustomerId());
				cmd.addWhere("tblActivityInventory", "sku_store_id" , Operator.EQUAL, skuStoreItem.getSkuStoreId());
				
				// For a personal inventory only earlier counts made by the current user are
				// considered.
				if(getInventory().isPersonal())
					cmd.addWhere("tblActivityInventory", "user_id", Operator.EQUAL, User.getCurrentId());
				
				cmd.addWhere("tblActivitySfa", "state", Operator.EQUAL, ActivityState.REALIZED.getValue());
				cmd.addWhere("tblActivityInventoryItem", "sku_id", Operator.EQUAL, skuStoreItem.getSkuId());
				
				// Particular item id narrows the match only when the store item has one; otherwise
				// items of any particular id for the SKU qualify.
				if(skuStoreItem.getParticularItemId() != null)
					cmd.addWhere("tblActivityInventoryItem", "particular_item_id", Operator.EQUAL, skuStoreItem.getParticularItemId());
				
				cmd.addWhere("tblActivityInventoryItem", "purpose_id", Operator.EQUAL, skuStoreItem.getPurposeId());
				
				// Newest realization end first with a limit of one, so at most the latest matching
				// item is returned.
				cmd.addOrder("tblActivitySfa", "realization_end", "DESC");
				cmd.setLimit(1L);
								
				// No bind arguments are passed; all filter values are carried by the query
				// SelectCommand builds.
				Cursor cursor = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(cmd.createQuery(), new String[]{});		
				
				ActivityInventoryItem activityInventoryItem = null;
				// An empty result leaves activityInventoryItem null and nothing is copied for this
				// SKU.
				if(cursor.moveToFirst()){
					 String activityInventoryItemId = cursor.getString(0);				
					 activityInventoryItem = getDao(ActivityInventoryItem.class).load(UUID.fromString(activityInventoryItemId));				 
				}
				// The cursor is closed in every path before the copy step.
				cursor.close();
									   
				// The new questionnaire is built from the previous item's one and saved before its
				// id is stored on the item, so the item refers to an existing record.
				if(activityInventoryItem != null && activityInventoryItem.getActivityQuestionnaire() != null)
				{
					ActivityQuestionnaire activityQuestionnaire = new ActivityQuestionnaire(getActivity(), questionnaire, item, skuStoreItem.getSkuId(), activityInventoryItem.getActivityQuestionnaire());
					activityQuestionnaire.save();
					
					item.setActivityQuestionnaireId(activityQuestionnaire.getId());
				}
			}								
						
			items.add(item);
		}
		
		// Single save of all items collected in the loop; an empty filter result saves an empty
		// list.
		getDao(ActivityInventoryItem.class).save(items);
	}
	
	/**
	 * Checks only Active items of this inventory and stops at the first item that fails.
	 */
	public boolean isValid() {		
		ActivityInventoryItemFilter filter = new ActivityInventoryItemFilter();
		filter.activityInventoryId = this.getId();
		filter.state = EntityState.Active;
		
		// Both flags are false when the inventory cannot be loaded, so only amounts and reasons
		// are checked then.
		boolean photoMandatory = this.getInventory() != null && this.getInventory().getCollectItemPhoto().equals(CollectAttributeSetting.MANDATORY ) ;
		boolean questionnaireMandatory =  this.getInventory() != null && this.getInventory().getQuestionnaire() != null && this.getInventory().getQuestionnaire().canBeAnswered(getActivity(), this.getInventory()) && this.getInventory().getQuestionnaire().isMandatory();   
				
		for(ActivityInventoryItem inventoryItem : this.getDao(ActivityInventoryItem.class).getByFilter(filter))
		{
			// An item fails if it was not counted, or if its count differs from the store amount
			// with no discrepancy reason: store 5, counted 4 and no reason gives false.
			if(inventoryItem.getInventoryAmount() == null || (!inventoryItem.getInventoryAmount().equals(inventoryItem.getStoreAmount()) && inventoryItem.getDiscrepancyReasonId() == null))			
				return false;						
			
			// When photos are mandatory every item needs at least one photo.
			if(photoMandatory && inventoryItem.getPhotos().size() < 1 )
				return false;
			
			// Only this failure shows a toast; the other failures return false silently.
			if( questionnaireMandatory && (inventoryItem.getActivityQuestionnaire() == null || !inventoryItem.getActivityQuestionnaire().getCompletionState().equals(ActivityQuestionnaireCompletionState.COMPLETED))){				
				ScreenUtils.showToast(SfaApp.getContext(), R.string.unable_to_confirm_inventory_due_to_questionnaires);				
				return false;
			}
		}
		
		return true;		
	}

	/**
	 * Each Active item whose count differs from its store amount yields one saved movement item;
	 * items with no count or an equal count are skipped.
	 */
	public void createCompensatingMovements() {
		List<SkuMovement> movements = new ArrayList<SkuMovement>();
		for(ActivityInventoryItem item : getItems())
		{			
			if(item.getInventoryAmount() != null && !item.getInventoryAmount().equals(item.getStoreAmount()))
			{
				// A count above the store amount passes true, making this store the target that
				// receives stock; a count below makes it the source.
				SkuMovement movement = createMovement(item.getPurposeId(), item.getInventoryAmount().moreThan(item.getStoreAmount()));
				
				// Throws when no movement reason matches; movements and items saved for earlier
				// items in this loop remain saved.
				if(movement == null)
				{
					ScreenUtils.showToast(SfaApp.getContext(), SfaApp.getResString(R.string.no_sku_movement_reason_was_found));
					LogMessage.logError("Error crating movement - no appropriate SkuMovementReason was found");
					throw new RuntimeException("Error crating movement - no appropriate SkuMovementReason was found");					
				}
				// Reuse depends on SkuMovement.equals through indexOf: a match takes the already
				// saved movement, otherwise the new one is saved and remembered.
				int index = movements.indexOf(movement);
				if(index == -1)
				{
					// Saved before any item refers to it through setSkuMovement.
					movement.save();
					movements.add(movement);
				}
				else
					movement = movements.get(index);
				
				SkuMovementItem movementItem = new SkuMovementItem();
								
				movementItem.setIsParticularItem(item.getIsParticularItem());
				movementItem.setParticularItemId(item.getParticularItemId());
				
				// Always the absolute difference: store 5 and count 3 gives 2, and store 3 and
				// count 5 also gives 2; the direction comes from the movement.
				movementItem.setAmount(
						item.getInventoryAmount().moreThan(item.getStoreAmount()) ? 
								item.getInventoryAmount().subtract(item.getStoreAmount()) : 
									item.getStoreAmount().subtract(item.getInventoryAmount()));
				movementItem.setSerialNumber(item.getSerialNumber());
				movementItem.setInventoryNumber(item.getInventoryNumber());
				movementItem.setRevisionDate(item.getRevisionDate());
				movementItem.setSkuMovement(movement);
				movementItem.setSkuId(item.getSkuId());
				// The store item id goes only on the side where the movement has a store, so
				// exactly one of source and target store item is set.
				movementItem.setSourceStoreItemId(movement.getSourceStoreId() != null ? item.getSkuStoreItemId() : null);
				movementItem.setTargetStoreItemId(movement.getTargetStoreId() != null ? item.getSkuStoreItemId() : null);
				movementItem.setState(EntityState.Active);
				movementItem.setDescription(item.getDescription());				
								
				movementItem.save();
			}
		}		
	}

	/**
	 * Exactly one of source and target is this store and the other is null; originalAmountIsLess
	 * true means stock is added to this store.
	 */
	private SkuMovement createMovement(UUID purposeId, boolean originalAmountIsLess) {
		
		SkuStore sourceStore = originalAmountIsLess ? null : this.getSkuStore();
		SkuStore targetStore = originalAmountIsLess ? this.getSkuStore() : null;			
		
		SkuMovementReasonFilter filter = new SkuMovementReasonFilter();
		filter.PurposeId = purposeId;
		// The reason must match the purpose and the store type on the filled side, with the other
		// side's type required to be null.
		filter.SourceStoreTypeId = sourceStore != null ? sourceStore.getTypeId() : null;
		filter.TargetStoreTypeId = targetStore != null ? targetStore.getTypeId() : null;
		filter.SourceStoreTypeNull = sourceStore == null;
		filter.TargetStoreTypeNull = targetStore == null;
		// Only active, non-canceling reasons of this internal kind qualify.
		filter.InternalKind = "InvComp";
		filter.state = EntityState.Active;
		filter.IsCanceling = false;			
		
		List<SkuMovementReason> reasons = getDao(SkuMovementReason.class).getByFilter(filter);
		
		// Returns null when nothing matches; the caller turns this into a toast, a log entry and a
		// RuntimeException.
		if(reasons.size() < 1)
		{
			return null;
		}
		
		// The first reason returned by the DAO is used when several match.
		SkuMovementReason reason = reasons.get(0);
		
		SkuMovement movement = new SkuMovement();
		movement.setPurposeId(purposeId);
		movement.setTargetStore(targetStore);
		movement.setSourceStore(sourceStore);
		// Start time is the moment of creation; code and description are empty and the movement
		// starts as NEW.
		movement.setStartDateTime(new Date());					
		movement.setType(SkuMovementType.MOVEMENT);
		movement.setNextTimeState(SkuMovementNextTimeState.NOT_SET);
		movement.setState(SkuMovementState.NEW);
		movement.setDescription("");
		movement.setCode("");
		movement.setReason(reason);
		// Ties the movement to this inventory's activity and to this inventory as parent.
		movement.setCreatedInActivityId(this._activityId);
		movement.setParent(this);

		
		return movement;
	}	
}

/*
 * Stores one store check done during an activity as an ORM-mapped uploadable entity. Its setters
 * report each change through requestUpload, and its getters turn stored UUIDs into entities
 * through DAO loads. Server data comes in through updateFromJson, which writes the fields directly
 * without change tracking, and goes out through getJsonData, which copies the fields into the
 * nested Json class. Around that core it derives related data: it seeds SKU rows from the
 * customer's previous realized check, picks a questionnaire that applies, computes completeness,
 * adds order lines for missing goods and deactivates itself together with its questionnaires.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.utils.CompareUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivitySkuCollection;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.ActivityStoreCheckProcessingMode;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;
import cz.solmetro.sfa.filters.ActivitySkuFilter;
import cz.solmetro.sfa.filters.QuestionnaireFilter;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityStoreCheckBase extends UploadableEntity implements IJsonProvider {

	private static final long serialVersionUID = 9183933094561794075L;


	/**
	 * Column names for the ORM annotations below, added to the inherited base columns; TABLE_NAME
	 * names the table they belong to.
	 */
	public static class Fields extends UploadableEntity.Fields{
        public static final String TABLE_NAME = "tblActivityStoreCheck";
        
        public static final String ACTIVITY_ID = "activity_id";
    	public static final String STORE_CHECK_ID = "store_check_id";
    	public static final String CHECKED_BY_ID = "checked_by_id";
    	
    	public static final String AREA_ID = "area_id";
        public static final String CUSTOMER_ID = "customer_id";
        public static final String CHECKED_DATE = "checked_date";
        public static final String STATE = "state";
        public static final String IS_CHECKED = "is_checked";
        public final static String PROCESSING_MODE = "processing_mode";
        public final static String ORDINAL_NUMBERS_INSPECTED = "ordinal_numbers_inspected";

    }
    
    /**
     * Descriptors the setters pass to requestUpload to name which property changed; each pairs a
     * string resource with a formatter for the value.
     */
    public static class Properties {
        public static final EntityObjectProperty<StoreCheck> STORE_CHECK = new EntityObjectProperty<StoreCheck>(R.string.store_check, new DefaultNameFormatter());
        public static final EntityObjectProperty<User> CHECKED_BY = new EntityObjectProperty<User>(R.string.checked_by, new DefaultNameFormatter());
        public static final EntityObjectProperty<OrgUnit> AREA = new EntityObjectProperty<OrgUnit>(R.string.area, new DefaultNameFormatter());
        public static final EntityObjectProperty<Customer> CUSTOMER = new EntityObjectProperty<Customer>(R.string.customer, new DefaultNameFormatter());
        public static final DateProperty CHECKED_DATE = new DateProperty(R.string.checked_date);
        public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(R.string.state, new DefaultContextNameFormatter());
        public static final BooleanProperty IS_CHECKED = new BooleanProperty(R.string.is_checked);
    }
    
    /**
     * Snapshot returned by getJsonData: it copies the persisted fields at construction, so later
     * setter calls do not alter an instance already built; the isChecked flag is not included.
     */
    public static class Json extends SfaEntity.Json {
        public final UUID activityId;
        public final UUID storeCheckId;
        public final UUID checkedById;
        public final UUID areaId;
        public final UUID customerId;
        public final Date checkedDate;
        public final EntityState state;
        public final ActivityStoreCheckProcessingMode processingMode;
        public final boolean ordinalNumbersInspected;

        public Json(ActivityStoreCheckBase base) {
            super(base);
            activityId = base._activityId;
            storeCheckId = base._storeCheckId;
            checkedById = base._checkedById;
            areaId = base._areaId;
            customerId = base._customerId;
            checkedDate = base._checkedDate;
            state = base._state;
            processingMode = base._processingMode;
            ordinalNumbersInspected = base._ordinalNumbersInspected;
        }
    }
    
    /**
     * Orders store checks by checked date, newest first: both the null helper and the final
     * compareTo get the arguments as (o2, o1), which reverses the natural date order, so a later
     * checked date sorts before an earlier one.
     */
    public final static Comparator<ActivityStoreCheck> checkedDateComparator = new Comparator<ActivityStoreCheck>() {
        @Override
        public int compare(ActivityStoreCheck o1, ActivityStoreCheck o2) {
        	// Null handling is delegated to CompareUtils, first for the entities and then for
        	// their dates; a non-null helper result ends the comparison, so compareTo is reached
        	// only when the helper returned null both times.
        	Integer result = CompareUtils.getCompareResultIfNull(o2, o1);
			if (result != null)
				return result;
			
			result = CompareUtils.getCompareResultIfNull(o2.getCheckedDate() , o1.getCheckedDate());		
			if (result != null)
				return result;
			
			return o2.getCheckedDate().compareTo(o1.getCheckedDate());
        }
    };
    
    /**
     * No-argument constructor for the ORM to instantiate rows, whose fields it fills from the
     * database afterwards.
     */
    public ActivityStoreCheckBase() { }
    

	
	/**
	 * In-memory cache for getQuestionnaire; neither field is persisted. Once _questionnaireChecked
	 * is true, the cached value, including null, is returned without evaluating again.
	 */
	private Questionnaire _questionnaire = null;
	private boolean _questionnaireChecked = false;	
	

	@DatabaseField(columnName = Fields.ACTIVITY_ID, canBeNull = false, index=true)
	private UUID _activityId;

	@DatabaseField(columnName = Fields.CUSTOMER_ID, canBeNull = false, index=true)
	private UUID _customerId;

	@DatabaseField(columnName = Fields.STORE_CHECK_ID, canBeNull = false, index = true)
	private UUID _storeCheckId;

	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@DatabaseField(columnName = Fields.CHECKED_BY_ID, canBeNull = false)
	private UUID _checkedById;

	@DatabaseField(columnName = Fields.AREA_ID, canBeNull = false)
	private UUID _areaId;

	@DatabaseField(columnName = Fields.CHECKED_DATE, canBeNull = false)
	private Date _checkedDate;
	
	@DatabaseField(columnName = Fields.IS_CHECKED, canBeNull = false)
	private boolean _isChecked;
	
	@DatabaseField(columnName = Fields.ORDINAL_NUMBERS_INSPECTED, canBeNull = false)
    private boolean _ordinalNumbersInspected;
	
	@DatabaseField(columnName = Fields.PROCESSING_MODE, canBeNull = false, persisterClass = SfaEnumType.class)
	private ActivityStoreCheckProcessingMode _processingMode;

	
	/**
	 * Creates an active, unchecked record for the current user with the current time as checked
	 * date, taking customer and area from the activity. Processing mode is PROCESS_ON_SERVER only
	 * when the AI module is enabled and the store check asks for server-side photo processing;
	 * with the module off it is MANUALLY_PROCESSED regardless of the store check.
	 */
	public ActivityStoreCheckBase(ActivitySfa activity, StoreCheck storeCheck)
    {        
		_activityId = activity.getId();
		_customerId = activity.getCustomer().getId();
		_storeCheckId = storeCheck.getId();
        _state = EntityState.Active;
        _checkedById = User.getCurrentId();
        _areaId = activity.getAreaId();
        _checkedDate = new Date();
        _isChecked = false;
        _ordinalNumbersInspected = false;

        if (SfaConfig.enabledAIModule) {
            _processingMode = storeCheck.getServerSidePhotoProcessing() ?
                    ActivityStoreCheckProcessingMode.PROCESS_ON_SERVER :
                    ActivityStoreCheckProcessingMode.MANUALLY_PROCESSED;
        } else {
            _processingMode = ActivityStoreCheckProcessingMode.MANUALLY_PROCESSED;
        }
    }

	
    public UUID getActivityId() {
    	return _activityId;
    }
    
    /**
     * Each call does a fresh DAO load by id with nothing cached, and the same holds for the other
     * entity getters here.
     */
    public ActivitySfa getActivity() {
        return getDao(ActivitySfa.class).load(_activityId);
    }
    
    public void setActivity(ActivitySfa activity) {
        // The first argument is read before the assignment inside the second is evaluated, so
        // requestUpload receives the old id and then the new one; the other id setters rely on the
        // same order.
        requestUpload(_activityId, _activityId = getNullableId(activity));
    }
    
    public UUID getStoreCheckId() {
    	return _storeCheckId;
    }
    
    public StoreCheck getStoreCheck() {
        return getDao(StoreCheck.class).load(_storeCheckId);
    }
    
    public void setStoreCheck(StoreCheck storeCheck) {
        requestUpload(Properties.STORE_CHECK, _storeCheckId, _storeCheckId = getNullableId(storeCheck));
    }
    
    public UUID getCheckedById() {
    	return _checkedById;
    }
    
    public User getCheckedBy() {
        return getDao(User.class).load(_checkedById);
    }
 
    public void setCheckedBy(User checkedBy) {
        requestUpload(Properties.CHECKED_BY, _checkedById, _checkedById = getNullableId(checkedBy));
    }
       
    public UUID getAreaId() {
    	return _areaId;
    }
    
    public OrgUnit getArea() {
        return getDao(OrgUnit.class).load(_areaId);
    }
    
    public void setArea(OrgUnit area) {
        requestUpload(Properties.AREA, _areaId, _areaId = getNullableId(area));
    }
    
    public UUID getCustomerId() {
    	return _customerId;
    }
    
    public Customer getCustomer() {
        return getDao(Customer.class).load(_customerId);
    }
    
    public void setCustomer(Customer customer) {
        requestUpload(Properties.CUSTOMER, _customerId, _customerId = getNullableId(customer));
    }
    
    public Date getCheckedDate() {
        return _checkedDate;
    }

    public void setCheckedDate(Date checkedDate) {
        // The old value is saved before assignment so requestUpload can compare the previous and
        // the new date.
        Date oldCheckedDate = _checkedDate;
        _checkedDate = checkedDate;
        requestUpload(Properties.CHECKED_DATE, oldCheckedDate, _checkedDate);
    }

    public EntityState getState() {
        return _state;
    }

    public void setState(EntityState state) {
        EntityState oldState = _state;
        _state = state;
        requestUpload(Properties.STATE, oldState, state);
    }
    
    public boolean getIsChecked() {
        return _isChecked;
    }

    public void setIsChecked(boolean isChecked) {    	
        Boolean oldIsChecked = _isChecked;
        _isChecked = isChecked;
        requestUpload(Properties.IS_CHECKED, oldIsChecked, _isChecked);        
    }

    public ActivityStoreCheckProcessingMode getProcessingMode() {
        return this._processingMode;
    }

    public void setProcessingMode(ActivityStoreCheckProcessingMode processingMode) {
        ActivityStoreCheckProcessingMode oldValue = this._processingMode;
        this._processingMode = processingMode;
        requestUpload(oldValue, this._processingMode);
    }

    public boolean getOrdinalNumbersInspected() {
        return this._ordinalNumbersInspected;
    }

    public void setOrdinalNumbersInspected(boolean ordinalNumbersInspected) {
        Boolean oldValue = this._ordinalNumbersInspected;
        this._ordinalNumbersInspected = ordinalNumbersInspected;
        requestUpload(oldValue, this._ordinalNumbersInspected);
    }

	@Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
    	setId(JsonUtility.GetUUID(json, "Id", false));

    	updateProperties(
            JsonUtility.GetUUID(json, "ActivityId", false),
            JsonUtility.GetUUID(json, "StoreCheckId", false),
    		JsonUtility.GetUUID(json, "CheckedById", false), 
    		JsonUtility.GetUUID(json, "AreaId", false), 
    		JsonUtility.GetUUID(json, "CustomerId", false), 
    		JsonUtility.GetDate(json, "CheckedDate", false), 
    		JsonUtility.GetEnum(json, "State", false, EntityState.class)
    	);

        // With the AI module disabled, the server's ProcessingMode is ignored and manual
        // processing is set, the same rule the constructor applies.
        if (SfaConfig.enabledAIModule) {
            _processingMode = 
                JsonUtility.GetEnum(json, "ProcessingMode", false, ActivityStoreCheckProcessingMode.class);
        } else {
            _processingMode = ActivityStoreCheckProcessingMode.MANUALLY_PROCESSED;
        }

        _ordinalNumbersInspected = JsonUtility.GetBoolean(
            json,
            "OrdinalNumbersInspected",
            false
        );
    }
    
    /**
     * Plain assignment of the server-supplied fields with no change tracking; updateFromJson uses
     * it for the values it reads.
     */
    public void updateProperties(
                    UUID activityId,
                    UUID storeCheckId,
    				UUID checkedById,
    				UUID areaId,
    				UUID customerId,
    				Date checkedDate,
    				EntityState state
    				)
    {
    	_activityId = activityId;
    	_storeCheckId = storeCheckId;
    	_checkedById = checkedById;
    	_areaId = areaId;
    	_customerId = customerId;
    	_checkedDate = checkedDate;
    	_state = state;
    }
    
	@Override
	public void finishUpload() {
		setNotChanged();		
	}

	
	@Override
	public Object getJsonData() {
		return new Json(this);
	}
    

	/**
	 * Builds a unit of work with this record and the deactivation of each ActivityQuestionnaire
	 * matching both this activity id and this store check id. This object's state is set to
	 * Inactive right away while the unit is built; the unit of work itself is not saved here.
	 */
	public UnitOfWork deactivate() {
		UnitOfWork uow = new UnitOfWork();
		uow.add(this.getDao(ActivityStoreCheck.class), this.deactivateThis());
		
    	ActivityQuestionnaireFilter activityQuestionnaireFilter = new ActivityQuestionnaireFilter();
		activityQuestionnaireFilter.activityId = this.getActivityId();	
		activityQuestionnaireFilter.relatedEntityId = this.getStoreCheckId();

		List<ActivityQuestionnaire> activityQuestionnaires = getDao(ActivityQuestionnaire.class).getByFilter(activityQuestionnaireFilter);
		for(ActivityQuestionnaire aq : activityQuestionnaires){
			uow.add(aq.deactivate());
		}
		
		return uow;		
	}
	
	/**
	 * The cast needs the concrete instance to be an ActivityStoreCheck.
	 */
	private ActivityStoreCheck deactivateThis() {
		setState(EntityState.Inactive);								
		return (ActivityStoreCheck)this;
	}


	/**
	 * Returns early once any SKU rows exist, so repeated calls do not duplicate them. New rows
	 * take the customer's last realized check for the same store check as template when one
	 * exists, and a null template otherwise.
	 */
	public void createActivitySkus() throws SQLException {
        if (this.getActivitySkus().getSize() > 0) {
            return;
        }
        ActivityStoreCheckBase previousSurvey = null;

		//zbozi
        if (this.getCustomer() != null) {
            previousSurvey = this.getCustomer().getLastRealizedActivityStoreCheck(this.getStoreCheck());
        }
        if (previousSurvey != null)	{
        	this.getActivitySkus().createBySkus((ActivityStoreCheck)this, previousSurvey.getActivitySkus());
        } else {
        	this.getActivitySkus().createBySkus((ActivityStoreCheck)this, null);
        }        
    }
	
	@JSON(include=false)
	public ActivitySkuCollection getActivitySkus() {
        ActivitySkuFilter filter = new ActivitySkuFilter();
		filter.activityStoreCheckId = getId();
		return new ActivitySkuCollection(getDao(ActivitySku.class).getByFilter(filter));
    }	
	
	@JSON(include=false)
	public Questionnaire getQuestionnaire() {	
		
		if(_questionnaireChecked) {
			return _questionnaire;
		}
		// The flag is set before the checks, so every early return also caches null for later
		// calls.
		_questionnaireChecked = true;
		
		if(getStoreCheck().getQuestionnaireId() == null) { 
			return null;
		}
		
		if(getStoreCheck().getQuestionnaire().getState() != EntityState.Active) {
			return null;
		}
		SfaDate realizationDate = getActivity().getRealizationDate();
		if(realizationDate.before(getStoreCheck().getQuestionnaire().getValidFrom())) {
			return null;
		}
		if((getStoreCheck().getQuestionnaire().getValidTo() != null) && realizationDate.after(getStoreCheck().getQuestionnaire().getValidTo())) {
			return null;
		}
		
		QuestionnaireFilter questionnaireFilter = new QuestionnaireFilter();
		questionnaireFilter.uid = getStoreCheck().getQuestionnaireId();
		questionnaireFilter.customerIdInScope = getCustomerId();

		List<Questionnaire> questionnaires = getDao(Questionnaire.class).getByFilter(questionnaireFilter);
		if(questionnaires.size() == 0){
			return null;
		}
		
		// The value returned is the store check's own questionnaire; the filter result only
		// confirms that it applies to this customer.
		_questionnaire = getStoreCheck().getQuestionnaire(); 
		return _questionnaire;
	}
	
	public void computeIsChecked()
    {
		// A store check that is not mandatory always counts as checked; a mandatory one counts
		// only when all SKU rows are checked. The field is assigned directly, without the upload
		// tracking that setIsChecked does.
		_isChecked = getStoreCheck().getIsMandatory() ? this.getActivitySkus().AreAllChecked() : true;
    }
    
    public String getUncheckedSkuNames() {
    	
    	// Uses _isChecked as last stored, so the result follows the most recent computeIsChecked
    	// call or load.
    	if(_isChecked)
    		return "";
    	
    	return this.getActivitySkus().getUncheckedSkuNames();
    }

	//pro zboží, které na prodejně chybí, přidá položku do objednávky, pokud v ní ještě není
	public void createOrderFromStoreCheck() {
		// For each SKU missing in the store, a line is added only when an order exists for it and
		// holds no item for that SKU yet. The amount is one by default, or else the average
		// basic-unit amount of that SKU across previous delivered orders of the same type, limited
		// by the sync setting. Example: items of 4 and 6 plus one order without the SKU give sum
		// 10, count 2, amount 5.
		for (ActivitySku activitySku : this.getActivitySkus().getNotPresentItems()) {
	        try {
	            Order order =  activitySku.getOrderForSku(this.getActivity(), true);
	            if (order != null && activitySku.getOrderItem(this.getActivity(), true) == null) {
	                SfaDecimal amount = SfaDecimal.ONE;
	                List<Order> orders = order.getPreviousDeliveredOrdersOfTheSameType(Setting.getSyncDownloadActivityMinRowsPerCustomer());
	                if (orders.size() > 0) {
	                    SfaDecimal sum = SfaDecimal.ZERO;
	                    int count = 0;
	                    for (Order prevOrder : orders) {
	                        OrderItem item = prevOrder.getItemBySkuId(activitySku.getSkuUid(), null);
	                        if (item != null) {
	                            sum = sum.add(item.getAmountOfBasicUnits());
	                            count++;
	                        }
	                    }
	                    // Guards the division: when no previous order contains the SKU, or the
	                    // amounts add up to zero, the default amount of one stays.
	                    if (!sum.equals(SfaDecimal.ZERO) && count > 0) {
	                        amount = sum.divide(count);
	                    }
	                }
	                order.addItem(activitySku.getSkuForOrder().getId(), amount, null, null);
	                activitySku.resetOrderItem();
	            }
	        } catch(Exception ex) {
	            LogMessage.logException(ex);
	            ScreenUtils.showToast(SfaApp.getContext(), R.string.unknown_error);
	        }
	    }
	}

    /**
     * True when at least one active blob of the store-check photo type has this record as its
     * parent.
     */
    public boolean hasPhoto() {
        BlobFilter blobFilter = new BlobFilter();
        blobFilter.parentId = this.getId();
        blobFilter.typeId = CatalogContainer.BlobTypes.ACTIVITY_STORE_CHECK_PHOTO;
        blobFilter.state = EntityState.Active;

        return this.getDao(Blob.class).getByFilter(blobFilter).size() > 0;
    }
}

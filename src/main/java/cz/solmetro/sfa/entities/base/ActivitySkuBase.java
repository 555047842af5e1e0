/*
 * Holds one stock-keeping unit's store-check results for one activity as an ORMLite-persisted row
 * of tblActivitySku that also serializes to JSON. Values come in through one of three routes: the
 * constructor, which copies them from a previous record; updateFromJson, which reads a server
 * payload; or the setters and toggle methods, which record changes through the requestUpload
 * overloads of UploadableEntity. Related rows (sku, activity, shelf state, store check,
 * questionnaire) are stored only as UUIDs and loaded through getDao on each access, except for a
 * few that are cached in transient fields. Upload is controlled by canUpload, containsRelevantData
 * and finishUpload, and completeness by isCheckedCompletely against the store check's collection
 * flags.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.data.ActivitySkuHistory;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuCatalogueType;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.filters.ShelfStateTypeFilter;
import cz.solmetro.sfa.ui.storecheck.StoreCheckUtils;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivitySkuBase extends UploadableEntity implements Serializable {

    public static final String TABLE_NAME = "tblActivitySku";
    public static final String FIELD_NAME_SKU_UID = "sku_id";
    public static final String FIELD_NAME_ACTIVITY_UID = "activity_id";
    public static final String FIELD_NAME_ORIGINAL_SHELF_STATE_ID = "original_shelf_state_id";
    public static final String FIELD_NAME_SHELF_STATE_ID = "shelf_state_id";
    public static final String FIELD_NAME_PRICE_CHECK = "price_check";
    public static final String FIELD_NAME_STOCK_AMOUNT = "stock_amount";
    public static final String FIELD_NAME_IS_PRESENT = "is_present";
    public static final String FIELD_NAME_EXPIRATION_DATE = "expiration_date";
    public static final String FIELD_NAME_FACES = "faces";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_SHELF_SHARE = "shelf_share";
    public static final String FIELD_NAME_IS_SHELF_SHARE_FULFILLED = "is_shelf_share_fulfilled";
    public static final String FIELD_NAME_IS_EXPOSED = "is_exposed";
    public static final String FIELD_NAME_IS_IN_MENU = "is_in_menu";
    public static final String FIELD_NAME_SHELF_POSITION = "shelf_position";
    public static final String FIELD_NAME_ACTIVITY_STORE_CHECK_ID = "activity_store_check_id";
    public static final String FIELD_NAME_PRICE_PROMO_CHECK = "price_promo_check";
    public static final String FIELD_NAME_INSPECTION_ORDINAL_NUMBER = "inspection_ordinal_number";
    public static final String FIELD_NAME_ACTIVITY_QUESTIONNAIRE_ID = "activity_questionnaire_id";
    public static final String FIELD_NAME_SALES_VOLUME = "sales_volume";
    public static final String FIELD_NAME_COMMENT = "comment";
    private static final long serialVersionUID = -21527007610024294L;
    public static final int ORDINAL_NUMBER = 10000;

    /**
     * Non-null column written through the SfaEnumType persister; updateFromJson reads it with the
     * nullable flag off.
     */
    @DatabaseField(persisterClass = SfaEnumType.class, canBeNull = false, columnName = FIELD_NAME_STATE)
    private EntityState _state;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_SKU_UID, index = true)
    private UUID _skuUid;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_ACTIVITY_UID, index = true)
    private UUID _activityUid;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_SHELF_STATE_ID, index = true)
    private UUID _shelfStateId;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_PRICE_CHECK)
    private Double _priceCheck;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_STOCK_AMOUNT)
    private Integer _stockAmount;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_IS_PRESENT)
    private Boolean _isPresent;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_EXPIRATION_DATE)
    private Date _expirationDate;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_FACES)
    private Integer _faces;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_SHELF_SHARE)
    private Integer _shelfShare;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_IS_SHELF_SHARE_FULFILLED)
    private Boolean _isShelfShareFulfilled;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_IS_EXPOSED)
    private Boolean _isExposed;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_IS_IN_MENU)
    private Boolean _isInMenu;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_SHELF_POSITION)
    private Integer _shelfPosition;
    
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_PRICE_PROMO_CHECK)
    private Double _pricePromoCheck;   
    
    /**
     * Declared non-null, which is why the copying constructor stores an empty string rather than
     * null when there is no previous record.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_COMMENT)
    private String _comment;

    private UUID _skuIdForOrder = null;
    
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_ACTIVITY_STORE_CHECK_ID, index = true)
    private UUID _activityStoreCheckId;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_ACTIVITY_QUESTIONNAIRE_ID)
    private UUID _activityQuestionnaireId;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_INSPECTION_ORDINAL_NUMBER)
    private Integer _inspectionOrdinalNumber;
    
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_ORIGINAL_SHELF_STATE_ID)
    private UUID _originalShelfStateId;
    
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_SALES_VOLUME, persisterClass = SfaDecimalType.class)
    private SfaDecimal _salesVolume;

    /**
     * Transient caches: history, the order item with a flag saying whether it was already looked
     * up, and the questionnaire object built or loaded for this record.
     */
    private List<ActivitySkuHistory> _history = null;
    private OrderItem _orderItem = null;
    private boolean _orderItemScanned = false;

    private ActivityQuestionnaire _activityQuestionnaire = null;    

    public ActivitySkuBase() {
    }

    /**
     * Seeds a new record from the store check, the sku and the sku's last record. The inspection
     * ordinal is always carried over from lastActivitySku (or 0 without one), but measured values
     * are carried over only when the store check's copy-previous-result flag is set; otherwise
     * every measurement starts null.
     */
    public ActivitySkuBase(ActivityStoreCheck activityStoreCheck,
            Sku sku, ActivitySku lastActivitySku) {

    	if (lastActivitySku != null && lastActivitySku.getInspectionOrdinalNumber() != null)
    		_inspectionOrdinalNumber = lastActivitySku.getInspectionOrdinalNumber();
    	else
    		_inspectionOrdinalNumber = 0;
    	
    	// previous results are reused only when the store check asks for it
    	ActivitySku previousActivitySku = activityStoreCheck.getStoreCheck().getCopyPreviousResult() ? lastActivitySku : null;
    	
        // The state comes from the sku, not the previous record, and the activity questionnaire id
        // is passed as null so that it can be set below only when a matching questionnaire is
        // copied.
        updateProperties(
        		sku.getId()
                ,activityStoreCheck.getActivityId() 
                ,previousActivitySku == null ? null : previousActivitySku.getShelfStateId()
                ,previousActivitySku == null ? null : previousActivitySku.getPriceCheck()
                ,previousActivitySku == null ? null : previousActivitySku.getIsPresent()
                ,previousActivitySku == null ? null : previousActivitySku.getStockAmount()
                ,previousActivitySku == null ? null : previousActivitySku.getExpirationDate()
                ,previousActivitySku == null ? null : previousActivitySku.getFaces()
                ,sku.getState(), previousActivitySku == null ?  null : previousActivitySku.getShelfShare()
                ,previousActivitySku == null ?  null : previousActivitySku.getIsShelfShareFulfilled()
                ,previousActivitySku == null ?  null : previousActivitySku.getIsExposed()
                ,previousActivitySku == null ?  null : previousActivitySku.getIsInMenu()
                ,previousActivitySku == null ?  null : previousActivitySku.getShelfPosition()
                ,previousActivitySku == null ?  null : previousActivitySku.getPricePromoCheck()
                ,activityStoreCheck.getId()                
                ,null  // activity_questionnaire_id
                ,previousActivitySku == null ? null : previousActivitySku.getSalesVolume()
                ,previousActivitySku == null ? "" : previousActivitySku.getComment());
                // updateProperties has no parameter for the original shelf state, so it is copied
                // separately here.
                _originalShelfStateId = previousActivitySku == null ?  null : previousActivitySku.getOriginalShelfStateId();
               
                // This must run after updateProperties, because updateProperties sets
                // _activityQuestionnaire to null and would discard a questionnaire built earlier.
                Questionnaire questionnaire = activityStoreCheck.getQuestionnaire();
                // Previous answers are reused only when four things hold: the store check has a
                // questionnaire, it can be answered for this activity and sku, the previous record
                // has a questionnaire, and that questionnaire was made from the same questionnaire
                // definition (matching ids).
                if(questionnaire != null && questionnaire.canBeAnswered(activityStoreCheck.getActivity(), activityStoreCheck.getStoreCheck(), sku.getId()) &&
                		previousActivitySku != null && previousActivitySku.getActivityQuestionnaireId() != null
                		&& previousActivitySku.getActivityQuestionnaire().getQuestionnaireUid().equals(questionnaire.getId())){
                
                		 // Builds a new questionnaire instance from the previous one's answers. It
                		 // is kept in memory and written by saveRelations when this record is
                		 // saved.
                		 _activityQuestionnaire = new ActivityQuestionnaire(activityStoreCheck.getActivity(), questionnaire, activityStoreCheck.getStoreCheck(), 
                				 															sku.getId(), previousActivitySku.getActivityQuestionnaire());
                		// The copied answers count as finished, so isCheckedCompletely treats the
                		// questionnaire as COMPLETED.
                		_activityQuestionnaire.setCompleted();
                		_activityQuestionnaireId = this._activityQuestionnaire.getId();
                     
                }
        // The no-argument requestUpload runs once after all fields are set directly, in the same
        // way as in switchPresent.
        requestUpload();
    }

    /**
     * Raw ids carry include = true for flexjson, while getters that load related entities through
     * the DAO carry include = false, so serialization outputs only the ids.
     */
    @JSON(include = true)
    public UUID getSkuUid() {
        return _skuUid;
    }

    @JSON(include = false)
    public Sku getSku() {
        return getDao(Sku.class).load(_skuUid);
    }
    
    /**
     * Resolves the sku to order once and caches its id. That is the sku's default ordering sku
     * when it has one, otherwise the sku itself. Each call still loads the sku through the DAO
     * using the cached id.
     */
    @JSON(include = false)
    public Sku getSkuForOrder(){
    	if(_skuIdForOrder == null && _skuUid != null){
    		Sku sku = getSku();
    		if(sku != null && sku.getDefaultOrdering() != null){
    			_skuIdForOrder = sku.getDefaultOrdering().getId();
    		}
    		else{
    			_skuIdForOrder = sku.getId();
    		}
    	}
    	return getDao(Sku.class).load(_skuIdForOrder);
    }
    

    @JSON(include = true)
    public UUID getActivityUid() {
        return _activityUid;
    }

    @JSON(include = false)
    public ActivitySfa getActivity() {
        return getDao(ActivitySfa.class).load(_activityUid);
    }

    @JSON(include = true)
    public UUID getShelfStateId() {
        return _shelfStateId;
    }

    @JSON(include = false)
    public ShelfStateType getShelfState() {
        return getDao(ShelfStateType.class).load(_shelfStateId);
    }

    /**
     * Records the new shelf state id and sets isPresent from the state's own present flag; a null
     * shelfState clears the id but leaves isPresent as it was.
     */
    public void setShelfState(ShelfStateType shelfState) {
        requestUpload(shelfState != null ? shelfState.getId() : null, _shelfStateId);
        _shelfStateId = shelfState != null ? shelfState.getId() : null;
        if(shelfState != null){
	        if (shelfState.isPresent()) {
	            setIsPresent(true);
	        } else {
	            setIsPresent(false);
	        }
        }
        
        // For the store check identified by StoreCheckUtils.forActivityStoreCheck, an item whose
        // ordinal is missing or outside 1..9999 takes the next value of the shared counter.
        // Example: ordinal 0 and lastOrdinalNumber 5 give ordinal 5, and the post-increment leaves
        // the counter at 6 for the next item.
        if (_activityStoreCheckId.equals(StoreCheckUtils.forActivityStoreCheck))
        	if (_inspectionOrdinalNumber == null || 
        		(_inspectionOrdinalNumber != null && (_inspectionOrdinalNumber <= 0 || _inspectionOrdinalNumber >= 10000)))
        		setInspectionOrdinalNumber(StoreCheckUtils.lastOrdinalNumber++);        
    }
    
    @JSON(include = true)
    public UUID getOriginalShelfStateId() {
        return _originalShelfStateId;
    }

    @JSON(include = false)
    public ShelfStateType getOriginalShelfState() {
        return getDao(ShelfStateType.class).load(_originalShelfStateId);
    }

    public void setOriginalShelfState(ShelfStateType originalShelfState) {
        requestUpload(originalShelfState != null ? originalShelfState.getId() : null, _originalShelfStateId);
        _originalShelfStateId = originalShelfState != null ? originalShelfState.getId() : null;
    }

    @JSON(include = true)
    public Double getPriceCheck() {
        return _priceCheck;
    }

    public void setPriceCheck(Double priceCheck) {
        requestUpload(_priceCheck, priceCheck);
        _priceCheck = priceCheck;
    }

    @JSON(include = true)
    public Date getExpirationDate() {
        return _expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        requestUpload(_expirationDate, expirationDate);
        _expirationDate = expirationDate;
    }

    @JSON(include = true)
    public Integer getFaces() {
        return _faces;
    }

    public void setFaces(Integer faces) {
        requestUpload(_faces, faces);
        _faces = faces;
    }

    /**
     * Adds a signed delta to faces, treating null as 0, and clears the value instead of storing a
     * negative. Example: faces 3 with -5 gives -2, which is stored as null; faces null with +2
     * gives 2.
     */
    public void changeFacesValueOf(int facesToChange) {
        Integer actualFaces = this.getFaces();
        Integer newFacesValue = actualFaces != null ? actualFaces + facesToChange : facesToChange;
        this.setFaces(newFacesValue < 0 ? null : newFacesValue);
    }

    @JSON(include = true)
    public EntityState getState() {
        return _state;
    }

    public void setState(EntityState state) {
        requestUpload(_state, state);
        _state = state;
    }

    @JSON(include = false)
    public boolean isDifferentPrice() {
        // Any stored price check, even 0.0, counts as a different price; only null means none.
        return getPriceCheck() != null;
    }

    @JSON(include = false)
    public List<ActivitySkuHistory> getHistory() {
        // Loaded once on first use from the customer, sku, store check, activity id and
        // realization date, then reused for the life of this object.
        if (_history == null) {
            _history = ActivitySkuHistory.getHistory(
                    this.getActivity().getCustomerId(),
                    this.getSkuUid(),
                    this.getActivityStoreCheck().getStoreCheckId(),
                    this.getActivity().getId(),
                    this.getActivity().getRealizationDate());
        }
        return _history;
    }

    @JSON(include = true)
    public Boolean getIsPresent() {
        return _isPresent;
    }

    public void setIsPresent(Boolean isPresent) {
        requestUpload(_isPresent, isPresent);
        _isPresent = isPresent;
    }

    @JSON(include = true)
    public Integer getStockAmount() {
        return _stockAmount;
    }

    public void setStockAmount(Integer stockAmount) {
        requestUpload(this._stockAmount, stockAmount);
        this._stockAmount = stockAmount;
    }

    /**
     * Cycles presence through null, true, false and back to null; going back to null also clears
     * the shelf state. The direct field writes skip the value-comparing requestUpload and the
     * ordinal numbering in setShelfState, so the no-argument requestUpload is called first.
     */
    public void switchPresent() {
        this.requestUpload();

        if (_isPresent == null) {
            _isPresent = true;
        } else if (_isPresent == true) {
            _isPresent = false;
        }else {
            _isPresent = null;            
            _shelfStateId = null;
        }
        // Keeps the shelf state consistent with presence. When the item is present but has no
        // shelf state or one that means absent, it switches to the store check's single active
        // present state. If there is not exactly one such state, the shelf state becomes null.
        if (_isPresent != null && _isPresent && (this.getShelfState() == null || !this.getShelfState().isPresent())) {
            ShelfStateType okState = this.getOkShelfState();
            _shelfStateId = okState == null ? null : okState.getId();
        }
        // Mirrors the block above for absence: a missing shelf state, or one that means present,
        // is replaced by the single active absent state, or null when there is not exactly one.
        if (_isPresent != null && !_isPresent && (this.getShelfState() == null || this.getShelfState().isPresent())) {
            ShelfStateType koState = this.getKoShelfState();
            _shelfStateId = koState == null ? null : koState.getId();
        }
    }

    /**
     * Sets presence to the given value rather than cycling, then applies the same shelf-state
     * alignment as switchPresent(); null clears the shelf state.
     */
    public void switchPresent(Boolean isPresent) {
        this.requestUpload();
        this._isPresent = isPresent;
        if (isPresent == null) {
            _shelfStateId = null;
        }else {
            if (isPresent && (this.getShelfState() == null || !this.getShelfState().isPresent())) {
                ShelfStateType okState = this.getOkShelfState();
                _shelfStateId = okState == null ? null : okState.getId();
            }
            // _isPresent was just assigned from isPresent, so this is the false case of the same
            // argument.
            if (!_isPresent && (this.getShelfState() == null || this.getShelfState().isPresent())) {
                ShelfStateType koState = this.getKoShelfState();
                _shelfStateId = koState == null ? null : koState.getId();
            }
        }
    }

    /**
     * Three-state toggle in the order null, true, false, null, marked for upload before the direct
     * field write.
     */
    public void switchIsExposed() {
        this.requestUpload();
        if (_isExposed == null) {
            _isExposed = true;
        } else if (_isExposed == true) {
            _isExposed = false;
        } else {
            _isExposed = null;            
        }        
    }

    /**
     * Same null, true, false, null cycle as switchIsExposed, applied to the in-menu flag.
     */
    public void switchIsInMenu() {
        this.requestUpload();
        if (_isInMenu == null) {
            _isInMenu = true;
        } else if (_isInMenu == true) {
            _isInMenu = false;
        } else {
            _isInMenu = null;            
        }
    }

     /**
      * Picks the activity's transfer order or its direct order, based on the transfer flag of the
      * sku to order. Creation is allowed only when the caller asks for it and the sku can be
      * ordered for the activity's customer.
      */
     @JSON(include = false)
     public Order getOrderForSku(ActivitySfa activity, boolean createIfMissing) throws Exception {
         return activity.getOrder(this.getDao(OrderType.class).load(getSkuForOrder().getIsForTransferOrder() ? OrderType.TransferTypeUid : OrderType.DirectTypeUid),
                 this.canOrder() && createIfMissing);
     }  

    /**
     * Caches the order item for this record. The scanned flag takes createIfMissing before the
     * lookup, so a plain lookup that finds nothing can be retried later with creation. After a
     * call with creation, the result, even null, is returned until resetOrderItem or setOrderItem.
     */
    @JSON(include = false)
    public OrderItem getOrderItem(ActivitySfa activitySfa, boolean createIfMissing) throws Exception {
        if (!this._orderItemScanned) {
            this._orderItemScanned = createIfMissing;
            Order order = this.getOrderForSku(activitySfa, createIfMissing);            
            if (order != null) {
                // Finds the item by the sku to order, which may be the default ordering sku rather
                // than this record's own sku, with a null second key.
                this._orderItem = order.getItemCollection().get(getSkuForOrder(), (UUID) null);
            }
        }
        return this._orderItem;
    }    

    /**
     * Injecting an item marks it as already looked up, so getOrderItem returns it without querying
     * the order.
     */
    public void setOrderItem(OrderItem orderItem) {
        this._orderItem = orderItem;
        this._orderItemScanned = true;
    }
    
    public void resetOrderItem() {
    	this._orderItem = null;
    	this._orderItemScanned = false;
    }
    
    /**
     * Returns false when the store check is not mandatory, and true when it is mandatory with no
     * catalogue-type restriction. With a restriction, the result depends on whether this one sku
     * passes the filter.
     */
    public boolean isMandatory() {
    	
    	if (this.getActivityStoreCheck().getStoreCheck().getIsMandatory() == true) {
        	
        	if (this.getActivityStoreCheck().getStoreCheck().getIsMandatoryCheckRestrictedToSkuCatalogueTypes() == true) {
            
        		List<SkuCatalogueType> mandatoryCheckRestrictedToSkuCatalogueTypes = this.getActivityStoreCheck().getStoreCheck().getMandatoryCheckRestrictedToSkuCatalogueTypes();
            	
            	// Wraps the single sku in a list so that it can go through the collection-level
            	// catalogue-type filter; a non-empty result means the sku passes.
            	List<Sku> skuFake = new ArrayList<Sku>();
            	
            	skuFake.add(this.getSku());
            	
        		// If the restriction flag is set but the type list is null or empty, the
        		// unfiltered one-element list is used, so the result is true.
        		Collection<Sku> orderableAvaiableItems = (mandatoryCheckRestrictedToSkuCatalogueTypes != null && mandatoryCheckRestrictedToSkuCatalogueTypes.size() > 0) ? 
        				ActivitySkuCollectionBase.RestrictSkusBySkuCatalogueTypes(skuFake, mandatoryCheckRestrictedToSkuCatalogueTypes, this.getActivityStoreCheck().getCustomer()) : skuFake;
        		
        		if (orderableAvaiableItems.size() > 0)
        			return true;
        		else
        			return false;
            }     
        	else
        		return true;
    	}
    	
    	return false;	
    }

    @JSON(include = true)
    public Integer getShelfShare() {
        return _shelfShare;
    }

    public void setShelfShare(Integer shelfShare) {
        requestUpload(_shelfShare, shelfShare);
        _shelfShare = shelfShare;
    }

    @JSON(include = true)
    public Boolean getIsShelfShareFulfilled() {
        return _isShelfShareFulfilled;
    }

    public void setIsShelfShareFulfilled(Boolean isShelfShareFulfilled) {
        requestUpload(_isShelfShareFulfilled, isShelfShareFulfilled);
        _isShelfShareFulfilled = isShelfShareFulfilled;
    }

    @JSON(include = true)
    public Boolean getIsExposed() {
        return _isExposed;
    }

    public void setIsExposed(Boolean isExposed) {
        requestUpload(_isExposed, isExposed);
        _isExposed = isExposed;
    }

    @JSON(include = true)
    public Boolean getIsInMenu() {
        return _isInMenu;
    }

    public void setIsInMenu(Boolean isInMenu) {
        requestUpload(_isInMenu, isInMenu);
        _isInMenu = isInMenu;
    }

    @JSON(include = true)
    public Integer getShelfPosition() {
        return _shelfPosition;
    }

    public void setShelfPosition(Integer shelfPosition) {
        requestUpload(_shelfPosition, shelfPosition);
        _shelfPosition = shelfPosition;
    }
    
    @JSON(include = true)
    public Double getPricePromoCheck() {
		return _pricePromoCheck;
	}

	public void setPricePromoCheck(Double pricePromoCheck) {
		requestUpload(_pricePromoCheck, pricePromoCheck);
		_pricePromoCheck = pricePromoCheck;
	}

	@JSON(include = true)
    public String getComment() {
			return _comment;
	}

	public void setComment(String comment) {
		requestUpload(_comment, comment);
		_comment = comment;
	}  
    
	public UUID getActivityStoreCheckId(){
		return _activityStoreCheckId;
	}
	
	@JSON(include = false)
	public ActivityStoreCheck getActivityStoreCheck(){
		return getDao(ActivityStoreCheck.class).load(_activityStoreCheckId);
	}
	
	/**
	 * Java evaluates arguments left to right, so the first argument reads the old id before the
	 * assignment in the second argument stores and passes the new one.
	 */
	public void setActivityStoreCheck(ActivityStoreCheck activityStoreCheck){
		requestUpload(_activityStoreCheckId, this._activityStoreCheckId = getNullableId(activityStoreCheck));
	}

	@JSON(include = true)
	public UUID getActivityQuestionnaireId() {
		return _activityQuestionnaireId;
	}

	public void setActivityQuestionnaireId(UUID activityQuestionnaireId) {
		requestUpload(_activityQuestionnaireId, activityQuestionnaireId);
        _activityQuestionnaireId = activityQuestionnaireId;
	}

	@JSON(include = false)
	private ShelfStateType getOkShelfState() {
		ShelfStateTypeFilter filter = new ShelfStateTypeFilter();
        filter.state = EntityState.Active;
        filter.isPresent = true;
        filter.storeCheckId = getActivityStoreCheck() == null ? null : getActivityStoreCheck().getStoreCheckId();
        
		List<ShelfStateType> list = getDao(ShelfStateType.class).getByFilter(filter);
        
        return list.size() == 1 ? list.get(0) : null;
	}
	
	@Override
    public void saveRelations() {
    	super.saveRelations();
    	if (_activityQuestionnaire != null)
    		getDao(ActivityQuestionnaire.class).save(_activityQuestionnaire);
    }

	@JSON(include = false)
	private ShelfStateType getKoShelfState() {
		ShelfStateTypeFilter filter = new ShelfStateTypeFilter();
        filter.state = EntityState.Active;
        filter.isPresent = false;
		filter.storeCheckId = getActivityStoreCheck() == null ? null : getActivityStoreCheck().getStoreCheckId();
		
		List<ShelfStateType> list = getDao(ShelfStateType.class).getByFilter(filter);
        
        return list.size() == 1 ? list.get(0) : null;
	}
	
	 @JSON(include = true)
    public Integer getInspectionOrdinalNumber() {
        return _inspectionOrdinalNumber;
    }

	public void setInspectionOrdinalNumber(Integer inspectionOrdinalNum) {
		requestUpload(_inspectionOrdinalNumber, inspectionOrdinalNum);
		_inspectionOrdinalNumber = inspectionOrdinalNum;
	}

	@JSON(include = true)
	public SfaDecimal getSalesVolume() {
		return _salesVolume;
	}

	/**
	 * The old value is saved before the field is overwritten, so requestUpload still gets both
	 * values even though the assignment comes first.
	 */
	public void setSalesVolume(SfaDecimal salesVolume) {
		SfaDecimal salesVolumePrevious = _salesVolume;
		_salesVolume = salesVolume;
		requestUpload(salesVolumePrevious, _salesVolume);
	}
	
    @Override
    public void updateFromJson(JSONObject result) throws JSONException, SQLException, SfaException {
    	this.setId(UUID.fromString(result.getString("Id")));    	
    	updateProperties(
    			UUID.fromString(result.getString("SkuId")),
                UUID.fromString(result.getString("ActivityId")),
                JsonUtility.GetUUID(result, "ShelfStateId", true),
                result.isNull("PriceCheck") ? null : result.getDouble("PriceCheck"),
                result.isNull("IsPresent") ? null : result.getBoolean("IsPresent"),
                result.isNull("StockAmount") ? null : result.getInt("StockAmount"),
                result.isNull("ExpirationDate") ? null : DateUtils.getDateFromAspJson(result.getString("ExpirationDate")),
                JsonUtility.GetInteger(result, "Faces", true),
                JsonUtility.GetEnum(result, "State", false, EntityState.class),
                JsonUtility.GetInteger(result, "ShelfShare", true),
                JsonUtility.GetBoolean(result, "IsShelfShareFulfilled", true),
                JsonUtility.GetBoolean(result, "IsExposed", true),
                JsonUtility.GetBoolean(result, "IsInMenu", true),
                JsonUtility.GetInteger(result, "ShelfPosition", true),
                JsonUtility.GetDouble(result, "PricePromoCheck", true),
    			JsonUtility.GetUUID(result, "ActivityStoreCheckId", true),
    			JsonUtility.GetUUID(result, "ActivityQuestionnaireId", true),
    			JsonUtility.GetSfaDecimal(result, "SalesVolume", true),
    			JsonUtility.GetString(result, "Comment", false));
    	// updateProperties has no parameters for these two values, so they are set after it.
    	// Because of this the server values replace the local ones, including a null ordinal.
    	_originalShelfStateId  = JsonUtility.GetUUID(result, "OriginalShelfStateId", true);
    	_inspectionOrdinalNumber = JsonUtility.GetInteger(result, "InspectionOrdinalNumber", true);    	
    }
	
	/**
	 * Assigns every given value directly, without requestUpload, so loading data this way records
	 * no changes. It does not touch the original shelf state, the inspection ordinal or the
	 * history and order caches.
	 */
	public void updateProperties(UUID skuId, UUID activityId,
			UUID shelfStateId, Double priceCheck, Boolean isPresent,
			Integer stockAmount, Date expirationDate, Integer faces,
			EntityState state, Integer shelfShare,
			Boolean isShelfShareFulfilled, Boolean isExposed,
			Boolean isInMenu, Integer shelfPosition, Double pricePromoCheck, UUID activityStoreCheckUid, UUID activityQuestionnaireId, SfaDecimal salesVolume, String comment) {
		this._skuUid = skuId;
		this._activityUid = activityId;
		this._shelfStateId = shelfStateId;
		this._priceCheck = priceCheck;
		this._isPresent = isPresent;
		this._stockAmount = stockAmount;
		this._expirationDate = expirationDate;
		this._faces = faces;
		this._state = state;
		this._shelfShare = shelfShare;
		this._isShelfShareFulfilled = isShelfShareFulfilled;
		this._isExposed = isExposed;
		this._isInMenu = isInMenu;
		this._shelfPosition = shelfPosition;
		this._pricePromoCheck = pricePromoCheck;		
		this._activityStoreCheckId = activityStoreCheckUid;
		_activityQuestionnaireId = activityQuestionnaireId;
		_salesVolume = salesVolume;
		_comment = comment;
		// Drops the cached questionnaire so getActivityQuestionnaire reloads it using the new id.
		this._activityQuestionnaire = null;
	}
	
	@Override
	public void finishUpload(){
		this.setNotChanged();
	}
	
	@Override
	public boolean canUpload() throws SQLException {
		
		if (ActivitySfa.canBeRelatedItemsUploaded(getActivity()) == false || containsRelevantData() == false){
			
			// A refused record whose activity began before yesterday clears its changed flag and
			// saves itself, so it no longer shows as changed. Example: a realization begin two
			// days ago compares below yesterday and is cleared, while one that began today stays
			// pending.
			if (getActivity().getRealizationBegin() != null 
						&& getActivity().getRealizationBegin().compareTo(DateUtils.getYesterday()) < 0){
				this.setNotChanged();
				this.getDao(ActivitySku.class).save((ActivitySku)this);
			}	
			return false;
		}
			
		return true;
	}
	
	@JSON(include = false)
	public boolean containsRelevantData(){
		return _isPresent != null
		|| _faces != null
		|| _priceCheck != null
		|| _shelfStateId != null
		|| _expirationDate != null
		|| _isExposed != null
		|| _isInMenu != null
		|| _shelfShare != null
		|| _isShelfShareFulfilled != null
		|| _stockAmount != null
		|| _pricePromoCheck != null
		|| _shelfPosition != null
		|| _salesVolume != null
		|| (_comment != null && !_comment.isEmpty());
	}
	
	@JSON(include = false)
	public boolean isCheckedCompletely(){//pokud je skusena pro danou storeCheck nejakou hodnotu
		StoreCheck storeCheck = this.getActivityStoreCheck().getStoreCheck();
		if(storeCheck.getCollectPresence() && (_isPresent != null && !_isPresent)){
			return true;
		}
		if(storeCheck.getCollectPresence() && _isPresent == null){
			return false;
		}
		if(storeCheck.getCollectFaces() && _faces == null){
			return false;
		}
		if(storeCheck.getCollectIsExposed() && _isExposed == null){
			return false;
		}
		if(storeCheck.getCollectIsInMenu() && _isInMenu == null){
			return false;
		}
		if(storeCheck.getCollectIsShelfShareFulfilled() && _isShelfShareFulfilled == null){
			return false;
		}
		if(storeCheck.getCollectPresence() && _isPresent == null){
			return false;
		}
		if(storeCheck.getCollectPriceCheck() && _priceCheck == null){
			return false;
		}
		if(storeCheck.getCollectPricePromoCheck() && _pricePromoCheck == null){
			return false;
		}
		if(storeCheck.getCollectShelfPosition() && _shelfPosition == null){
			return false;
		}
		if(storeCheck.getCollectShelfShare() && _shelfShare == null){
			return false;
		}
		if(storeCheck.getCollectStockAmount() && _stockAmount == null){
			return false;
		}
		// For a mandatory questionnaire, a record without one is complete only when the
		// questionnaire cannot be answered for this sku. A record with one fails unless it is
		// COMPLETED, while a questionnaire that fails to load does not cause a failure here.
		if(storeCheck.getQuestionnaireId() != null && storeCheck.getQuestionnaire().isMandatory()){// pokud je povinny Questionnare
			if(this.getActivityQuestionnaireId() == null){// nebyl ani priserten
				return !storeCheck.getQuestionnaire().canBeAnswered(this.getActivity(), storeCheck, this.getSkuUid());
			}
			else{
				if(this.getActivityQuestionnaire() != null
						&& !this.getActivityQuestionnaire().getCompletionState().equals(ActivityQuestionnaireCompletionState.COMPLETED)){//nebyl vyrizen
					return false;
				}			
			}
		}
		if(storeCheck.getCollectSalesVolume() && _salesVolume == null){
			return false;
		}
		// A comment counts as filled only if it is non-empty, the same rule containsRelevantData
		// uses.
		if(storeCheck.getCollectComment() && _comment.isEmpty()){
			return false;
		}
		return true;
	}
	
	@JSON(include = false)
	public ActivityQuestionnaire getActivityQuestionnaire() {
		if(_activityQuestionnaireId != null && _activityQuestionnaire == null){
			 _activityQuestionnaire  = getDao(ActivityQuestionnaire.class).load(_activityQuestionnaireId);
		}
		return _activityQuestionnaire ;
	}
	
	@JSON(include = false)
	public boolean canOrder(){
		return getSku().canOrder(getActivity().getCustomer());
	}
}

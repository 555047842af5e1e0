/*
 * Persists one secondary placement recorded during an activity and decides whether its collected
 * data is complete. Fields hold ids only, and the related activity, customer, placement, category,
 * size, status, location and checking user are loaded through getDao on each getter call. Setters
 * pass the old and new values to requestUpload, while updateFromJson and updateProperties assign
 * the server's values directly. The four isCollect checks read their rules from the placement, or
 * from the activity's template for permanent placements. setIsCheckedAndValid combines them into
 * the stored flag, which isCheckedAndValid computes and saves only while it is still null.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementCategory;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceOrigin;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSkuCollection;
import cz.solmetro.sfa.entities.SecondaryPlacementLocation;
import cz.solmetro.sfa.entities.SecondaryPlacementOrigin;
import cz.solmetro.sfa.entities.SecondaryPlacementSize;
import cz.solmetro.sfa.entities.SecondaryPlacementStatus;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementInstanceSkuFilter;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SecondaryPlacementInstanceBase extends UploadableEntity {
    public static final String TABLE_NAME = "tblSecondaryPlacementInstance";
    public static final String FIELD_NAME_ACTIVITY_UID = "activity_uid";
    public static final String FIELD_NAME_CATEGORY_UID = "category_uid";
    public static final String FIELD_NAME_CHECKED_BY_ID = "checked_by_id";
    public static final String FIELD_NAME_COMMENT = "comment";
    public static final String FIELD_NAME_CUSTOMER_UID = "customer_uid";
    public static final String FIELD_NAME_ISNEW = "is_new";
    public static final String FIELD_NAME_IS_CHECKED_AND_VALID = "is_checked_and_valid";
    public static final String FIELD_NAME_LOCATION_ID = "location_id";
    public static final String FIELD_NAME_NAME = "name";
    public static final String FIELD_NAME_ORIGIN = "origin";
    public static final String FIELD_NAME_SECONDARY_PLACEMENT_UID = "secondary_placement_uid";
    public static final String FIELD_NAME_SIZE_UID = "size_uid";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_STATUS_UID = "status_uid";

    //region CONSTANTS
    private static final long serialVersionUID = 5939874725581817743L;

    /**
     * Comparator used to order collections - sorting by activity realization date desc.
     */
    public static final Comparator<SecondaryPlacementInstanceBase> dateComparator = new Comparator<SecondaryPlacementInstanceBase>() {
        @Override
        public int compare(SecondaryPlacementInstanceBase lhs, SecondaryPlacementInstanceBase rhs) {
            // Negating the comparison puts the newest realization date first: if lhs is later,
            // compareTo is positive and the result turns negative, so lhs sorts ahead. Each
            // comparison loads both activities through the DAO.
            return (lhs.getActivity().getRealizationDate().compareTo(rhs.getActivity().getRealizationDate())) * -1;
        }

    };
    //endregion

    //region FIELDS

    /**
     * User that performed check
     */
    @DatabaseField(columnName = FIELD_NAME_CHECKED_BY_ID, canBeNull = false)
    private UUID _checkedById;

    /**
     * is valid?
     */
    @DatabaseField(columnName = FIELD_NAME_IS_CHECKED_AND_VALID, canBeNull = true)
    private Boolean _isCheckedAndValid;

    /**
     * Status reference
     */
    @DatabaseField(columnName = FIELD_NAME_STATUS_UID, canBeNull = true)
    private UUID _statusUid;

    /**
     * Activity that SecondaryPlacementInstance belongs to
     */
    @DatabaseField(columnName = FIELD_NAME_ACTIVITY_UID, canBeNull = false)
    private UUID _activityUid;

    /**
     * Customer reference
     */
    @DatabaseField(columnName = FIELD_NAME_CUSTOMER_UID, canBeNull = false)
    private UUID _customerUid;

    /**
     * SecondaryPlacement reference
     */
    @DatabaseField(columnName = FIELD_NAME_SECONDARY_PLACEMENT_UID, canBeNull = true)
    private UUID _secondaryPlacementUid;

    /**
     * SecondaryPlacement category
     */
    @DatabaseField(columnName = FIELD_NAME_CATEGORY_UID, canBeNull = true)
    private UUID _categoryUid;

    /**
     * SecondaryPlacement size
     */
    @DatabaseField(columnName = FIELD_NAME_SIZE_UID, canBeNull = true)
    private UUID _sizeUid;

    /**
     * Whether this placement is new
     */
    @DatabaseField(columnName = FIELD_NAME_ISNEW, canBeNull = true)
    private Boolean _isNew;

    /**
     * Origin of this placement (individual or central)
     */
    @DatabaseField(columnName = FIELD_NAME_ORIGIN, persisterClass = SfaEnumType.class, canBeNull = false)
    private SecondaryPlacementInstanceOrigin _origin;

    /**
     * Comment
     */
    @DatabaseField(columnName = FIELD_NAME_COMMENT, canBeNull = false)
    private String _comment;

    /**
     * State
     */
    @DatabaseField(columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
    private EntityState _state;

    /**
     * Secondary Placement name
     */
    @DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
    private String _name;

    /**
     * Secondary Placement location
     */
    @DatabaseField(columnName = FIELD_NAME_LOCATION_ID, canBeNull = true)
    private UUID _locationId;

    //endregion

    //region CONSTRUCTORS

    /**
     * Default constructor
     */
    public SecondaryPlacementInstanceBase() {
    }

    /**
     * Creates an instance of the secondary placement for the given activity
     */
    public SecondaryPlacementInstanceBase(ActivitySfa activity, SecondaryPlacement secondaryPlacement) {
        // The customer comes from the activity, not from the placement, so a new instance belongs
        // to the activity's customer.
        _activityUid = activity.getId();
        _customerUid = activity.getCustomer().getId();

        // Category, size, name and location are copied from the placement as starting values,
        // which the setters can later change without touching the placement.
        _secondaryPlacementUid = secondaryPlacement.getId();
        _categoryUid = secondaryPlacement.getCategoryId();
        _sizeUid = secondaryPlacement.getSizeId();
        // Left null so that a MANDATORY is-new setting fails isCollectHeaderValid until setIsNew
        // is called; the status id is also left null here.
        _isNew = null;
        // Only a CENTRAL placement origin gives a CENTRAL instance; any other origin, including
        // null, maps to INDIVIDUAL.
        _origin = (secondaryPlacement.getOrigin() == SecondaryPlacementOrigin.CENTRAL ? SecondaryPlacementInstanceOrigin.CENTRAL : SecondaryPlacementInstanceOrigin.INDIVIDUAL);
        // A permanent placement carries its comment over; for any other placement the comment
        // starts empty, because the column cannot be null.
        _comment = secondaryPlacement.isPernament() ? secondaryPlacement.getComment() : "";
        _state = EntityState.Active;
        _name = secondaryPlacement.getName();
        _locationId = secondaryPlacement.getLocationId();

        // Goes through setCheckedBy, so requestUpload receives null as the previous value and the
        // current user's id as the new one.
        setCheckedBy(User.getCurrent());
    }

    //endregion

    //region PROPERTIES

    @JSON(include = true)
    public UUID getActivityUid() {
        return this._activityUid;
    }


    @JSON(include = false)
    public ActivitySfa getActivity() {
        return getDao(ActivitySfa.class).load(_activityUid);
    }

    @JSON(include = true)
    public UUID getCustomerUid() {
        return this._customerUid;
    }


    @JSON(include = false)
    public Customer getCustomer() {
        return getDao(Customer.class).load(_customerUid);
    }

    @JSON(include = true)
    public UUID getSecondaryPlacementUid() {
        return this._secondaryPlacementUid;
    }


    @JSON(include = false)
    public SecondaryPlacement getSecondaryPlacement() {
        return getDao(SecondaryPlacement.class).load(_secondaryPlacementUid);
    }


    @JSON(include = false)
    public SecondaryPlacement getSecondaryPlacementOrTemplate() {
        SecondaryPlacement secondaryPlacement = this.getSecondaryPlacement();
        // A permanent placement is replaced by the activity's secondary placement template when
        // the activity has one; a null or non-permanent placement is returned as loaded. For
        // example, a permanent placement under an activity with a template yields the template, so
        // every isCollect check then uses the template's collect settings. The activity is loaded
        // once for the test and again for the swap.
        if(secondaryPlacement != null && secondaryPlacement.isPernament() && getActivity().getSecondaryPlacementTemplate() != null) {
            secondaryPlacement = getActivity().getSecondaryPlacementTemplate();
        }
        return secondaryPlacement;
    }

    @JSON(include = true)
    public UUID getCategoryUid() {
        return _categoryUid;
    }

    @JSON(include = false)
    public SecondaryPlacementCategory getCategory() {
        return getDao(SecondaryPlacementCategory.class).load(_categoryUid);
    }

    public void setCategory(SecondaryPlacementCategory category) {
        // Java evaluates arguments left to right, so requestUpload gets the old category id first
        // and the new id from the assignment second. A null category stores a null id through
        // getNullableId.
        requestUpload(_categoryUid, _categoryUid = getNullableId(category));
    }

    @JSON(include = true)
    public UUID getSizeUid() {
        return _sizeUid;
    }

    @JSON(include = false)
    public SecondaryPlacementSize getSize() {
        return getDao(SecondaryPlacementSize.class).load(_sizeUid);
    }

    public void setSize(SecondaryPlacementSize size) {
        // Same old-then-new argument order as setCategory.
        requestUpload(this._sizeUid, this._sizeUid = getNullableId(size));
    }

    @JSON(include = true)
    public Boolean getIsNew() {
        return _isNew;
    }

    public void setIsNew(Boolean isNew) {
        // Here the old value is read before the field is assigned on the next line; the arguments
        // reach requestUpload in the same old-then-new order as in the id setters.
        requestUpload(this._isNew, isNew);
        this._isNew = isNew;
    }

    @JSON(include = true)
    public SecondaryPlacementInstanceOrigin getOrigin() {
        return _origin;
    }

    public void setOrigin(SecondaryPlacementInstanceOrigin origin) {
        requestUpload(this._origin, origin);
        this._origin = origin;
    }
    @JSON(include = true)
    public UUID getStatusUid() {
        return _statusUid;
    }

    @JSON(include = false)
    public SecondaryPlacementStatus getStatus() {
        return getDao(SecondaryPlacementStatus.class).load(_statusUid);
    }

    public void setStatus(SecondaryPlacementStatus status) {
        // Same old-then-new argument order as setCategory; a null status clears the id.
        requestUpload(_statusUid, _statusUid = getNullableId(status));
    }


    @JSON(include = true)
    public String getComment() {
        return this._comment;
    }

    public void setComment(String comment) {
        requestUpload(this._comment, comment);
        this._comment = comment;
    }

    @JSON(include = true)
    public EntityState getState() {
        return _state;
    }

    public void setState(EntityState state) {
        requestUpload(this._state, state);
        this._state = state;
    }

    @JSON(include = true)
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        requestUpload(this._name, name);
        this._name = name;
    }

    public void setLocation(SecondaryPlacementLocation location) {
        // getNullableId is called once for requestUpload and once for the field, so both receive
        // the id of the same location.
        requestUpload(this._locationId, getNullableId(location));
        this._locationId = getNullableId(location);
    }

    public void setLocationId(UUID locationId) {
        requestUpload(this._locationId, locationId);
        this._locationId = locationId;
    }

    @JSON(include = true)
    public UUID getLocationId() {
        return _locationId;
    }

    @JSON(include = false)
    public SecondaryPlacementLocation getLocation() {
        return getDao(SecondaryPlacementLocation.class).load(_locationId);
    }

    @JSON(include = false)
    public Boolean isCheckedAndValid() {
        // The flag is computed lazily. A null column triggers a full validation and a save, while
        // a stored true or false is returned as is, even if photos, items or answers have changed
        // since. Only setIsCheckedAndValid recomputes it.
        if(_isCheckedAndValid == null) {
            setIsCheckedAndValid();
            this.save();
        }
        return _isCheckedAndValid;
    }

    public void setIsCheckedAndValid()  {
        // The && chain stops at the first failing check, so later checks and their database
        // queries run only while the earlier ones pass. The flag is only assigned here: it is not
        // saved and not passed to requestUpload.
        _isCheckedAndValid = this.isCollectHeaderValid() && this.isCollectPhotoValid() && this.isCollectSkuValid() && this.isCollectQuestionnaireValid();
    }


    /**
     * Collection containing all active items
     */
    @JSON(include = false)
    public SecondaryPlacementInstanceSkuCollection getItems() {
        // Builds a new filter-backed collection on each call, limited to active items of this
        // instance, so nothing is cached between calls.
        SecondaryPlacementInstanceSkuFilter filter = new SecondaryPlacementInstanceSkuFilter();
        filter.state = EntityState.Active;
        filter.secondaryPlacementInstanceUid = getId();
        return new SecondaryPlacementInstanceSkuCollection(filter);
    }

    /**
     * ID of user that checked this SecondaryPlacementInstance
     */
    @JSON(include = true)
    public UUID getCheckedById() {
        return _checkedById;
    }

    /**
     * Sets user that performed check
     */
    public void setCheckedBy(User user) {
        // Same old-then-new argument order as setCategory; a null user clears the id.
        requestUpload(_checkedById, _checkedById = getNullableId(user));
    }
    /**
     * Sets user that performed check
     */
    public void setCheckedById(UUID userId) {
        // Keeps the old id before overwriting the field, so requestUpload still receives the old
        // and new ids in the same order as in setCheckedBy.
        UUID current = this._checkedById;
        this._checkedById = userId;
        requestUpload(current, this._checkedById);
    }

    /**
     * User that performed check
     */
    @JSON(include = false)
    public User getCheckedBy() {
        return getDao(User.class).load(_checkedById);
    }

    @JSON(include = true)
    public List<String> getSkuIds() {
        List<String> ids = new ArrayList<String>();
        // Each call queries the active items, and because the getter is JSON-included, this query
        // also runs whenever the entity is serialized.
        for(SecondaryPlacementInstanceSku sku : getItems()) {
            ids.add(sku.getSkuUid().toString());
        }
        return ids;
    }

    //endregion

    //region OVERRIDES
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // The id is set before anything else. Id, ActivityId, CustomerId and Comment are read with
        // getString, so a missing key throws JSONException after setId and before updateProperties
        // assigns any field.
        setId(UUID.fromString(json.getString("Id")));
        // A JSON null SecondaryPlacementId becomes a null id instead of failing UUID parsing. The
        // checked-and-valid flag is not in the payload and keeps its local value.
        updateProperties(
                UUID.fromString(json.getString("ActivityId")),
                UUID.fromString(json.getString("CustomerId")),
                json.isNull("SecondaryPlacementId") ? null : UUID.fromString(json.getString("SecondaryPlacementId")),
                JsonUtility.GetUUID(json, "CategoryId", true),
                JsonUtility.GetUUID(json, "SizeId", true),
                JsonUtility.GetBoolean(json, "IsNew", true),
                JsonUtility.GetEnum(json, "Origin", false, SecondaryPlacementInstanceOrigin.class),
                JsonUtility.GetUUID(json, "StatusId", true),
                json.getString("Comment"),
                JsonUtility.GetEnum(json, "State", false, EntityState.class),
                JsonUtility.GetUUID(json, "CheckedById", false),
                JsonUtility.GetString(json, "Name"),
                JsonUtility.GetUUID(json, "LocationId", true)
        );
    }

    public void updateProperties(UUID activityId, UUID customerId, UUID secondaryPlacementId, UUID categoryUid, UUID sizeUid, Boolean isNew, SecondaryPlacementInstanceOrigin origin, UUID statusUid, String comment, EntityState state, UUID checkedById, String name, UUID locationId) {
        // Assigns every field directly, bypassing the setters and their requestUpload calls.
        _activityUid = activityId;
        _customerUid = customerId;
        _secondaryPlacementUid = secondaryPlacementId;
        _categoryUid = categoryUid;
        _sizeUid = sizeUid;
        _isNew = isNew;
        _origin = origin;
        _statusUid = statusUid;
        _comment = comment;
        _state = state;
        _name = name;
        _checkedById = checkedById;
        _locationId = locationId;
    }
    @Override
    public void finishUpload() {
        setNotChanged();
    }

    @Override
    public boolean canUpload() throws SQLException {
        // Upload depends on the owning activity: the instance is held back whenever
        // ActivitySfa.canBeRelatedItemsUploaded rejects the loaded activity.
        if (!ActivitySfa.canBeRelatedItemsUploaded(getActivity())) return false;
        return true;
    }

    //endregion

    //region VALIDATION

    /**
     * All active photos, newest first
     */
    public List<Blob> getPhotos() {
        // Only blobs whose parent id is this instance are returned, so photos attached to
        // questionnaire answers are not counted here, unlike in SecondaryPlacementInstancePhotos.
        BlobFilter photoFilter = new BlobFilter();
        photoFilter.state = EntityState.Active;
        photoFilter.parentId = getId();
        photoFilter.sorting = BlobFilter.getSortingByCreatedDateDesc();
        return getDao(Blob.class).getByFilter(photoFilter);
    }

    /**
     * Validation of basic collect props
     * @return true = complete, false otherwise
     */
    public boolean isCollectHeaderValid() {
        SecondaryPlacement secondaryPlacement = getSecondaryPlacementOrTemplate();
        // With no placement or template there are no collect rules, so each isCollect check treats
        // the instance as valid.
        if(secondaryPlacement == null) return true;
        // Each of the five attributes fails only when its loaded entity or value is missing and
        // its setting is MANDATORY. Calling equals on the constant keeps a null setting from
        // throwing. For example, a null size under a MANDATORY size setting makes the result
        // false, while a null size under any other setting passes.
        return !(
                      (getIsNew() == null && CollectAttributeSetting.MANDATORY.equals(secondaryPlacement.getCollectHeaderIsNew()))
                      || (getCategory() == null && CollectAttributeSetting.MANDATORY.equals(secondaryPlacement.getCollectHeaderCategory()))
                      || (getSize() == null && CollectAttributeSetting.MANDATORY.equals(secondaryPlacement.getCollectHeaderSize()))
                      || (getStatus() == null && CollectAttributeSetting.MANDATORY.equals(secondaryPlacement.getCollectHeaderStatus()))
                      || (getLocation() == null && CollectAttributeSetting.MANDATORY.equals(secondaryPlacement.getCollectHeaderLocation()))
               );
    }

    /**
     * Validation of photos
     * @return true = complete, false otherwise
     */
    public boolean isCollectPhotoValid() {
        SecondaryPlacement secondaryPlacement = getSecondaryPlacementOrTemplate();
        if(secondaryPlacement == null) return true;
        // Photos matter only under a MANDATORY photo setting; then one active photo of this
        // instance is enough.
        if(!CollectAttributeSetting.MANDATORY.equals(secondaryPlacement.getCollectHeaderPhoto())) return true;

        return getPhotos().size() >= 1; //at least one photo
    }

    /**
     * Validation of skus
     * @return true = complete, false otherwise
     */
    public boolean isCollectSkuValid() {
        SecondaryPlacement secondaryPlacement = getSecondaryPlacementOrTemplate();
        if(secondaryPlacement == null) return true;
        // Counts active items through getItems, so items in any other state do not satisfy a
        // MANDATORY sku setting.
        if(!CollectAttributeSetting.MANDATORY.equals(secondaryPlacement.getCollectSkus())) return true;
        return getItems().size() >= 1; //at least one sku
    }

    /**
     * Questionnaire completed?
     * @return true = completed, false otherwise
     */
    public boolean isCollectQuestionnaireValid() {
        SecondaryPlacement secondaryPlacement = getSecondaryPlacementOrTemplate();
        if(secondaryPlacement == null) return true;
        if(secondaryPlacement.getInstanceQuestionnaireId() == null) return true; //questionnaire not available = ok
        // getInstanceQuestionnaire loads the questionnaire, and its mandatory flag decides whether
        // a completed answer is needed at all.
        if(!secondaryPlacement.getInstanceQuestionnaire().isMandatory()) return true; //not mandatory = ok

        // A matching record must belong to this activity and questionnaire and point back to this
        // instance by server type and id, so answers filed for other instances of the same
        // placement do not count.
        ActivityQuestionnaireFilter filter = new ActivityQuestionnaireFilter();
        filter.activityId = this.getActivityUid();
        filter.questionnaireId = secondaryPlacement.getInstanceQuestionnaireId();
        filter.relatedEntityType = getServerType(this);
        filter.relatedEntityId = this.getId();

        List<ActivityQuestionnaire> activityQuestionnaires = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).getByFilter(filter);
        // Only the first match is checked, and it must be COMPLETED. With no match, a mandatory
        // questionnaire was never started for this instance, and validation fails.
        if(activityQuestionnaires.size() > 0) {
            ActivityQuestionnaire activityQuestionnaire = activityQuestionnaires.get(0);
            return activityQuestionnaire.getCompletionState() == ActivityQuestionnaireCompletionState.COMPLETED;
        }

        return false;
    }
    //endregion
}

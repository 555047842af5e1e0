/*
 * Stores one promo action check made during an activity for a customer, as a database row of
 * foreign-key ids that are looked up through DAOs each time they are needed. The status and
 * comment setters pass both the old and new value to requestUpload. All other fields are filled
 * only by the constructor, updateProperties or deactivation. The data goes out through the nested
 * Json snapshot and comes in through updateFromJson, which delegates to updateProperties. The
 * validation methods compare the row, its active SKU rows and its active photo blobs with the
 * collect settings of the parent promo action.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.collections.CollectionPerformer;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.formatters.BooleanFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.formatters.NullableStringFormatterBase;
import cz.solmetro.amber.formatters.PersonNameFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.CompareUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionInstanceSku;
import cz.solmetro.sfa.entities.PromoActionSku;
import cz.solmetro.sfa.entities.PromoActionStatus;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.filters.PromoActionInstanceSkuFilter;

import flexjson.JSON;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoActionInstanceBase extends UploadableEntity implements IJsonProvider {

    private static final long serialVersionUID = -1082142388401428270L;
    /**
     * Orders instances by the valid range of their promo actions. A non-null result from
     * CompareUtils ends the comparison early, so compareTo is reached only when neither side's
     * instance or promo action is null. Each getPromoAction call loads again through the DAO.
     */
    public static final Comparator<PromoActionInstance> validFromToComparator = new Comparator<PromoActionInstance>() {

        @Override
        public int compare(PromoActionInstance lhs, PromoActionInstance rhs) {
            Integer result = CompareUtils.getCompareResultIfNull(lhs, rhs);
            if (result != null)
                return result;
            result = CompareUtils.getCompareResultIfNull(lhs.getPromoAction(), rhs.getPromoAction());
            if (result != null)
                return result;
            return lhs.getPromoAction().getValidRange().compareTo(rhs.getPromoAction().getValidRange());
        }
    };


    /**
     * Indexed, non-null link to the owning activity, set once by the constructor or by
     * updateProperties.
     */
    @DatabaseField(columnName = Fields.ACTIVITY_ID, index = true, canBeNull = false)
    private UUID _activityId;

    public UUID getActivityId() {
        return _activityId;
    }

    /**
     * Loads through the DAO on every call; nothing is cached on the entity.
     */
    public ActivitySfa getActivity() {
        return getDao(ActivitySfa.class).load(_activityId);
    }


    @DatabaseField(columnName = Fields.PROMO_ACTION_ID, index = true, canBeNull = false)
    private UUID _promoActionId;

    public UUID getPromoActionId() {
        return _promoActionId;
    }

    public PromoAction getPromoAction() {
        return getDao(PromoAction.class).load(_promoActionId);
    }


    /**
     * The only nullable id column. A missing status is what isCollectHeaderValid rejects when the
     * header status is mandatory.
     */
    @DatabaseField(columnName = Fields.STATUS_ID, canBeNull = true)
    private UUID _statusId;

    public UUID getStatusId() {
        return _statusId;
    }

    public PromoActionStatus getStatus() {
        return getDao(PromoActionStatus.class).load(_statusId);
    }

    public void setStatus(PromoActionStatus value) {
        // Java evaluates arguments left to right, so the old _statusId is passed before the
        // assignment inside the third argument replaces it.
        requestUpload(Properties.STATUS, _statusId, _statusId = getNullableId(value));
    }


    @DatabaseField(columnName = Fields.COMMENT, canBeNull = false)
    private String _comment;

    public String getComment() {
        return _comment;
    }

    public void setComment(String value) {
        // Uses the same old-then-new argument order as setStatus, so requestUpload sees both
        // values of the comment.
        requestUpload(Properties.COMMENT, _comment, _comment = value);
    }

    /**
     * Written through the SfaEnumType persister. There is no public setter; only the constructor,
     * updateProperties and deactivateThis change it.
     */
    @DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;

    public EntityState getState() {
        return _state;
    }


    /**
     * Set to User.getCurrentId() when created locally, otherwise taken from incoming JSON.
     */
    @DatabaseField(columnName = Fields.CHECKED_BY_ID, canBeNull = false)
    private UUID _checkedById;

    public UUID getCheckedById() {
        return _checkedById;
    }

    public User getCheckedBy() {
        return getDao(User.class).load(_checkedById);
    }


    @DatabaseField(columnName = Fields.CUSTOMER_ID, index = true, canBeNull = false)
    private UUID _customerId;

    public UUID getCustomerId() {
        return _customerId;
    }

    public Customer getCustomer() {
        // Loads through the DAO of the SfaApp singleton rather than through getDao like the other
        // lookups.
        return SfaApp.getInstance().getDao(Customer.class).load(_customerId);
    }


    /**
     * Local-only flag: it is left out of JSON output, absent from Json and updateFromJson, and its
     * setter skips requestUpload.
     */
    @DatabaseField(columnName = Fields.IS_CHECKED_AND_VALID, canBeNull = true)
    private Boolean _isCheckedAndValid;

    @JSON(include = false)
    public Boolean isCheckedAndValid() {
        return _isCheckedAndValid;
    }

    public void setIsCheckedAndValid(Boolean value) {
        _isCheckedAndValid = value;
    }


    // Entity

    public EntityCollection<PromoActionInstanceSku> getSkus() {
        // Each call builds a new collection over the active SKU rows whose instance id is this
        // entity's id.
        PromoActionInstanceSkuFilter filter = new PromoActionInstanceSkuFilter();
        filter.state = EntityState.Active;
        filter.promoActionInstanceId = getId();
        return new EntityCollection<PromoActionInstanceSku>(getDao(PromoActionInstanceSku.class), filter);
    }

    public EntityCollection<Blob> getPhotos() {
        BlobFilter filter = new BlobFilter();
        filter.state = EntityState.Active;
        filter.typeId = CatalogContainer.BlobTypes.PROMO_ACTION_INSTANCE_BLOB_TYPE;
        filter.parentId = getId();
        // Newest photos come first.
        filter.sorting = BlobFilter.getSortingByCreatedDateDesc();
        return new EntityCollection<Blob>(getDao(Blob.class), filter);
    }

    public boolean hasPhoto() {
        // Builds the full photo collection just to test for at least one element.
        return getPhotos().size() > 0;
    }

    // Construction

    public PromoActionInstanceBase() {
    }

    /**
     * Creates a new active instance for an activity. The customer is copied from the activity, and
     * the comment starts empty because its column cannot be null.
     */
    public PromoActionInstanceBase(ActivitySfa activity, PromoAction promoAction) {
        this._activityId = activity.getId();
        this._comment = "";
        this._customerId = activity.getCustomer().getId();
        this._promoActionId = promoAction.getId();
        this._state = EntityState.Active;
        this._checkedById = User.getCurrentId();
    }

    // Json

    public static class Json {
        public UUID id;
        public UUID activityId;
        public UUID promoActionId;
        public UUID statusId;
        public String comment;
        public EntityState state;
        public UUID checkedById;
        public UUID customerId;
        /**
         * Private, but exposed to flexjson through the getter marked include=true, so the SKUs are
         * serialized with the public fields.
         */
        private List<PromoActionInstanceSku.Json> skus;

        @JSON(include = true)
        public List<PromoActionInstanceSku.Json> getSkus() {
            return skus;
        }

        public Json(PromoActionInstanceBase instance) {
            this.id = instance.getId();
            this.activityId = instance._activityId;
            this.promoActionId = instance._promoActionId;
            this.statusId = instance._statusId;
            this.comment = instance._comment;
            this.state = instance._state;
            this.checkedById = instance._checkedById;
            this.customerId = instance._customerId;

            // Snapshots the instance's active SKUs at construction time, each wrapped in its own
            // Json form.
            this.skus = new ArrayList<>();
            for (PromoActionInstanceSku sku : instance.getSkus())
                this.skus.add(new PromoActionInstanceSku.Json(sku));
        }
    }

    @Override
    public Object getJsonData() {
        return new PromoActionInstanceBase.Json(this);
    }

    @Override
    public void updateFromJson(JSONObject jsonData) throws JSONException, SQLException, SfaException {
        // The boolean flags follow column nullability: StatusId, the only nullable id, is the only
        // one read with true.
        setId(JsonUtility.GetUUID(jsonData, "Id", false));
        updateProperties(
                JsonUtility.GetUUID(jsonData, "ActivityId", false),
                JsonUtility.GetUUID(jsonData, "PromoActionId", false),
                JsonUtility.GetUUID(jsonData, "StatusId", true),
                JsonUtility.GetString(jsonData, "Comment"),
                JsonUtility.GetEnum(jsonData, "State", false, EntityState.class),
                JsonUtility.GetUUID(jsonData, "CheckedById", false),
                JsonUtility.GetUUID(jsonData, "CustomerId", false)
        );
    }

    /**
     * Assigns every field directly, without requestUpload, unlike setStatus and setComment.
     * isCheckedAndValid and the SKUs are not touched.
     */
    public void updateProperties(
            UUID activityId,
            UUID promoActionId,
            UUID statusId,
            String comment,
            EntityState state,
            UUID checkedById,
            UUID customerId
    ) {
        this._activityId = activityId;
        this._promoActionId = promoActionId;
        this._statusId = statusId;
        this._comment = comment;
        this._state = state;
        this._checkedById = checkedById;
        this._customerId = customerId;
    }

    // Upload

    @Override
    public boolean canUpload() throws SQLException {
        // An instance cannot upload until ActivitySfa allows related items of its activity to go
        // up. After that the base class rules decide.
        if (!ActivitySfa.canBeRelatedItemsUploaded(getActivity()))
            return false;

        return super.canUpload();
    }

    /**
     * Returns true only when the promo action exists, has a questionnaire for this activity, that
     * questionnaire is mandatory, and the activity does not yet contain a completed copy for this
     * promo action.
     */
    public boolean isQuestionnaireRequired(ActivitySfa activity) {
        PromoAction promoAction = getPromoAction();
        if (promoAction == null)
            return false;
        Questionnaire questionnaire = promoAction.getQuestionnaire(activity);
        if (questionnaire == null || !questionnaire.isMandatory())
            return false;
        return !activity.containsCompletedQuestionnaire(questionnaire, promoAction);
    }

    @Override
    public void finishUpload() {
        // Marks the entity as not changed once the upload has finished.
        setNotChanged();
    }

    // Deactivation

    public UnitOfWork deactivate() {
        // Marks this instance and its photo blobs inactive in memory and returns a UnitOfWork that
        // pairs each with its DAO.
        UnitOfWork work = new UnitOfWork();
        work.add(getDao(PromoActionInstance.class), deactivateThis());
        work.add(getDao(Blob.class), deactivateBlobs());
        return work;
    }

    private PromoActionInstance deactivateThis() {
        // Changes the state directly instead of through requestUpload.
        _state = EntityState.Inactive;
        // The cast holds only when the runtime object is a PromoActionInstance.
        return (PromoActionInstance) this;
    }

    /**
     * Uses the same filter as getPhotos but without sorting, since order does not matter when
     * every match is deactivated.
     */
    private List<Blob> deactivateBlobs() {
        BlobFilter blobFilter = new BlobFilter();
        blobFilter.state = EntityState.Active;
        blobFilter.typeId = CatalogContainer.BlobTypes.PROMO_ACTION_INSTANCE_BLOB_TYPE;
        blobFilter.parentId = getId();
        EntityCollection<Blob> blobCollection = new EntityCollection<Blob>(getDao(Blob.class), blobFilter);
        // No parameter is needed, so null is passed as the shared argument to every apply call.
        blobCollection.foreach(null, new CollectionPerformer<Blob, Void>() {
            @Override
            public void apply(Blob item, Void param) {
                item.setState(EntityState.Inactive);
            }
        });
        // The same collection whose items were just marked inactive is handed to the UnitOfWork as
        // the blob list.
        return blobCollection;
    }

    // Validation

    public boolean isCollectHeaderValid() {
        // Valid when there is no promo action, a status is chosen, or header status is not
        // mandatory. For example, a mandatory header status with a null status fails.
        PromoAction promoAction = getPromoAction();
        return promoAction == null ||
            getStatus() != null ||
            !CollectAttributeSetting.MANDATORY.equals(promoAction.getCollectHeaderStatus());
    }

    /**
     * Valid when there is no promo action, the header photo is not mandatory, or at least one
     * active photo exists.
     */
    public boolean isCollectPhotoValid() {
        PromoAction promoAction = getPromoAction();
        return promoAction == null ||
            !CollectAttributeSetting.MANDATORY.equals(promoAction.getCollectHeaderPhoto()) ||
            getPhotos().size() >= 1;
    }

    /**
     * Returns true when there is no promo action. Otherwise it applies a count check and then a
     * check of each SKU.
     */
    public boolean isCollectSkuValid() {
        PromoAction promoAction = getPromoAction();
        if (promoAction != null) {
            // If any item attribute is mandatory, presence included, the instance needs at least
            // as many active SKUs as the promo action defines. For example, 3 defined and 2
            // recorded returns false.
            if (CollectAttributeSetting.MANDATORY.equals(promoAction.getCollectItemStatus()) ||
                    CollectAttributeSetting.MANDATORY.equals(promoAction.getCollectItemPresence()) ||
                    CollectAttributeSetting.MANDATORY.equals(promoAction.getCollectItemDiscountRate()) ||
                    CollectAttributeSetting.MANDATORY.equals(promoAction.getCollectItemActionPrice())
                    ) {
                if (promoAction.getPromoActionSkus(PromoActionSku.class).size() > getSkus().size())
                    return false;
            }

            // Presence is not checked per SKU. Status, discount rate check and action price check
            // each fail a SKU only when that value is null and its setting is mandatory.
            for (PromoActionInstanceSku sku : getSkus()) {
                if (sku.getStatusId() == null && CollectAttributeSetting.MANDATORY.equals(promoAction.getCollectItemStatus()))
                    return false;
                if (sku.getDiscountRateCheck() == null && CollectAttributeSetting.MANDATORY.equals(promoAction.getCollectItemDiscountRate()))
                    return false;
                if (sku.getActionPriceCheck() == null && CollectAttributeSetting.MANDATORY.equals(promoAction.getCollectItemActionPrice()))
                    return false;
            }

        }
        return true;
    }

    public static class Properties {

        /**
         * Shows the activity's realization date with the default locale date format.
         */
        public static final EntityObjectProperty<ActivitySfa> ACTIVITY = new EntityObjectProperty<ActivitySfa>(R.string.date, new NullableStringFormatterBase<ActivitySfa>("???") {
            @Override
            public String getString(Context context, ActivitySfa data) {

                Date dateVal = data.getRealizationDate().toDate();
                DateFormat dateFormat = DateFormat.getDateInstance();
                String date = dateFormat.format(dateVal);

                return date;
            }
        });

        public static final EntityObjectProperty<PromoAction> PROMO_ACTION = new EntityObjectProperty<PromoAction>(R.string.promo_action, null);

        public static final EntityObjectProperty<PromoActionStatus> STATUS = new EntityObjectProperty<PromoActionStatus>(R.string.promo_action_status, new DefaultNameFormatter(R.string.not_assigned));

        public static final StringProperty COMMENT = new StringProperty(R.string.comment, 500);

        public static final EntityObjectProperty<User> CHECKED_BY = new EntityObjectProperty<User>(R.string.checked_by, new PersonNameFormatter());

        public static final EntityObjectProperty<Customer> CUSTOMER = new EntityObjectProperty<Customer>(R.string.customer, null);

        /**
         * Shows the with_photo or without_photo string depending on the boolean value.
         */
        public static final BooleanProperty HAS_PHOTO = new BooleanProperty(R.string._none_, new BooleanFormatter(R.string.with_photo, R.string.without_photo));

    }

    /**
     * Table and column names for this entity, extending the base uploadable columns. The
     * annotations above use these names.
     */
    public static class Fields extends UploadableEntity.Fields {

        public static final String TABLE_NAME = "tblPromoActionInstance";

        public static final String ACTIVITY_ID = "activity_id";
        public static final String PROMO_ACTION_ID = "promo_action_id";
        public static final String STATUS_ID = "status_id";
        public static final String COMMENT = "comment";
        public static final String CHECKED_BY_ID = "checked_by_id";
        public static final String STATE = "state";
        public static final String CUSTOMER_ID = "customer_id";
        public static final String IS_CHECKED_AND_VALID = "is_checked_and_valid";

    }

}

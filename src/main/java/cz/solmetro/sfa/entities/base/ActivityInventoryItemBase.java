/*
 * Defines the stored, uploadable record of one counted stock item within an activity inventory,
 * mapped by ORMLite to the table named in Fields.TABLE_NAME. Each item holds ids for its parent
 * inventory, SKU, purpose, optional store item, discrepancy reason and questionnaire. Getters for
 * related objects load them through getDao on every call rather than caching them. Setters report
 * each change through requestUpload, while updateFromJson and updateProperties overwrite all
 * fields at once without that call. Json and getJsonData build the outgoing snapshot, canUpload
 * follows the parent inventory when one loads, and getPhotos and getImageResource choose an icon
 * from the attached blobs.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.SfaDateProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.InputType;
import cz.solmetro.sfa.entities.InventoryDiscrepancyReason;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.entities.SkuStoreItemPurpose;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the inventory item entity: it holds the columns and the upload bookkeeping,
 * and a concrete subclass supplies the rest.
 */
public abstract class ActivityInventoryItemBase extends UploadableEntity
        implements IJsonProvider {
    private static final long serialVersionUID = -6759764126395853274L;

    /**
     * Sorts items by SKU name, ordered by String.compareTo, so the order is case-sensitive and
     * follows UTF-16 code units rather than locale rules.
     */
    public static final Comparator<ActivityInventoryItemBase> nameComparator = new Comparator<ActivityInventoryItemBase>() {

        @Override
        public int compare(ActivityInventoryItemBase lhs,
                           ActivityInventoryItemBase rhs) {
            // Each comparison loads both SKUs through the DAO, so sorting n items costs roughly n
            // log n pairs of loads; sorting a large list this way hits storage repeatedly.
            return lhs.getSku().getName().compareTo(rhs.getSku().getName());
        }

    };

    /**
     * Property descriptors passed to requestUpload by setters; each one pairs a string resource
     * label with a formatter, decimal type or length used to present or check that field.
     */
    public static class Properties {
        public static final EntityObjectProperty<ActivityInventory> ACTIVITY_INVENTORY = new EntityObjectProperty<ActivityInventory>(
                R.string.activity_inventory,
                new DefaultNameFormatter());

        public static final EntityObjectProperty<SkuStoreItemPurpose> PURPOSE = new EntityObjectProperty<SkuStoreItemPurpose>(
                R.string.purpose,
                new DefaultNameFormatter());
        public static final EntityObjectProperty<Sku> SKU = new EntityObjectProperty<Sku>(
                R.string.sku, new DefaultNameFormatter());
        public static final SfaDecimal STORE_AMOUNT = new SfaDecimal(
                R.string.store_amount);
        public static final SfaDecimal INVENTORY_AMOUNT = new SfaDecimal(
                R.string.inventory_amount);
        public static final BooleanProperty IS_PARTICULAR_ITEM = new BooleanProperty(
                R.string.is_particular_item);
        public static final StringProperty SERIAL_NUMBER = new StringProperty(
                R.string.serial_number, 50);
        public static final StringProperty INVENTORY_NUMBER = new StringProperty(
                R.string.inventory_number, 50);
        public static final EntityObjectProperty<InventoryDiscrepancyReason> DISCREPANCY_REASON = new EntityObjectProperty<InventoryDiscrepancyReason>(
                R.string.discrepancy_reason,
                new DefaultNameFormatter());
        public static final StringProperty DESCRIPTION = new StringProperty(
                R.string.description, 2048);
        public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(
                R.string.state,
                new DefaultContextNameFormatter());
        public static final SfaDateProperty REVISION_DATE = new SfaDateProperty(
                R.string.revision_date);
    }

    public static class Fields extends UploadableEntity.Fields {
        public static final String TABLE_NAME = "tblActivityInventoryItem";

        public static final String ACTIVITY_INVENTORY_ID = "activity_inventory_id";
        public static final String SKU_STORE_ITEM_ID = "sku_store_item_id";
        public static final String PURPOSE_ID = "purpose_id";
        public static final String SKU_ID = "sku_id";
        public static final String STORE_AMOUNT = "store_amount";
        public static final String INVENTORY_AMOUNT = "inventory_amount";
        public static final String IS_PARTICULAR_ITEM = "is_particular_item";
        public static final String SERIAL_NUMBER = "serial_number";
        public static final String INVENTORY_NUMBER = "inventory_number";
        public static final String DISCREPANCY_REASON_ID = "discrepancy_reason_id";
        public static final String DESCRIPTION = "description";
        public static final String STATE = "state";
        public static final String REVISION_DATE = "revision_date";
        /**
         * The input-type and questionnaire columns have no matching entry in Properties, so their
         * setters call requestUpload without a descriptor.
         */
        public static final String PARTICULAR_ITEM_ID = "particular_item_id";
        public static final String INPUT_TYPE = "input_type";
        public static final String ACTIVITY_QUESTIONNAIRE_ID = "activity_questionnaire_id";
    }

    /**
     * Immutable snapshot of every persisted field, built by getJsonData; its field names are what
     * the serializer sees, so renaming one changes the uploaded shape.
     */
    public static class Json extends SfaEntity.Json {
        public final UUID activityInventoryId;
        public final UUID skuStoreItemId;
        public final UUID purposeId;
        public final UUID skuId;
        public final SfaDecimal storeAmount;
        public final SfaDecimal inventoryAmount;
        public final boolean isParticularItem;
        public final String serialNumber;
        public final String inventoryNumber;
        public final UUID discrepancyReasonId;
        public final String description;
        public final EntityState state;
        public final SfaDate revisionDate;
        public final UUID particularItemId;
        public final InputType inputType;
        public final UUID activityQuestionnaireId;

        public Json(ActivityInventoryItemBase entity) {
            super(entity);
            activityInventoryId = entity._activityInventoryId;
            skuStoreItemId = entity._skuStoreItemId;
            purposeId = entity._purposeId;
            skuId = entity._skuId;
            storeAmount = entity._storeAmount;
            inventoryAmount = entity._inventoryAmount;
            isParticularItem = entity._isParticularItem;
            serialNumber = entity._serialNumber;
            inventoryNumber = entity._inventoryNumber;
            discrepancyReasonId = entity._discrepancyReasonId;
            description = entity._description;
            state = entity._state;
            revisionDate = entity._revisionDate;
            particularItemId = entity._particularItemId;
            // Unlike the other fields, input type is read through its getter, so a subclass
            // overriding getInputType changes what is uploaded.
            inputType = entity.getInputType();
            activityQuestionnaireId = entity._activityQuestionnaireId;

        }
    }

    /**
     * Column nullability here matches the optional flag used for each key in updateFromJson; for
     * example, sku_store_item_id is nullable and SkuStoreItemId is read with true.
     */
    @DatabaseField(columnName = Fields.ACTIVITY_INVENTORY_ID, canBeNull = false)
    private UUID _activityInventoryId;
    /**
     * Nullable because an item need not come from a store item; the copying constructor always
     * fills it from the SkuStoreItem it receives.
     */
    @DatabaseField(columnName = Fields.SKU_STORE_ITEM_ID, canBeNull = true)
    private UUID _skuStoreItemId;
    @DatabaseField(columnName = Fields.PURPOSE_ID, canBeNull = false)
    private UUID _purposeId;
    @DatabaseField(columnName = Fields.SKU_ID, canBeNull = false)
    private UUID _skuId;
    /**
     * SfaDecimal and SfaDate values are stored through custom persister classes, so column storage
     * depends on SfaDecimalType and SfaDateType rather than ORMLite defaults.
     */
    @DatabaseField(columnName = Fields.STORE_AMOUNT, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal _storeAmount;
    @DatabaseField(columnName = Fields.INVENTORY_AMOUNT, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _inventoryAmount;
    /**
     * Primitive boolean, so it can never be null and defaults to false when no constructor sets
     * it.
     */
    @DatabaseField(columnName = Fields.IS_PARTICULAR_ITEM, canBeNull = false)
    private boolean _isParticularItem;
    /**
     * Serial and inventory numbers are non-null columns, which is why the no-argument constructor
     * sets them to empty strings rather than leaving null.
     */
    @DatabaseField(columnName = Fields.SERIAL_NUMBER, canBeNull = false)
    private String _serialNumber;
    @DatabaseField(columnName = Fields.INVENTORY_NUMBER, canBeNull = false)
    private String _inventoryNumber;
    @DatabaseField(columnName = Fields.DISCREPANCY_REASON_ID, canBeNull = true)
    private UUID _discrepancyReasonId;
    @DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = false)
    private String _description;
    @DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;
    @DatabaseField(columnName = Fields.REVISION_DATE, canBeNull = true, persisterClass = SfaDateType.class)
    private SfaDate _revisionDate;
    /**
     * Enum stored through SfaEnumType; new items start at InputType.NOT_SET until setInputType is
     * called.
     */
    @DatabaseField(columnName = Fields.INPUT_TYPE, canBeNull = false, persisterClass = SfaEnumType.class)
    private InputType _inputType;
    @DatabaseField(columnName = Fields.PARTICULAR_ITEM_ID, canBeNull = true)
    private UUID _particularItemId;
    @DatabaseField(columnName = Fields.ACTIVITY_QUESTIONNAIRE_ID, canBeNull = true)
    private UUID _activityQuestionnaireId;

    /**
     * No-argument constructor, needed by ORMLite to create instances when loading rows. It sets
     * the non-null scalar columns to defaults but leaves every id, the inventory amount and the
     * questionnaire id null until set.
     */
    public ActivityInventoryItemBase() {
        this._storeAmount = SfaDecimal.ZERO;
        this._isParticularItem = false;
        this._serialNumber = "";
        this._inventoryNumber = "";
        this._description = "";
        this._state = EntityState.Active;
        // Revision date starts unset; the copying constructor instead takes it from the store
        // item.
        this._revisionDate = null;
        this._inputType = InputType.NOT_SET;
    }

    /**
     * Creates an item for a given inventory from a store item, copying its purpose, SKU, amount,
     * particular-item flag, numbers, revision date and particular-item id. Description,
     * discrepancy reason, counted amount and questionnaire are left for the user to fill in.
     */
    public ActivityInventoryItemBase(ActivityInventory activityInventory,
                                     SkuStoreItem skuStoreItemId) {
        this._activityInventoryId = activityInventory.getId();
        // Both arguments are dereferenced at once, so a null inventory or store item throws
        // NullPointerException here.
        this._skuStoreItemId = skuStoreItemId.getId();
        this._purposeId = skuStoreItemId.getPurposeId();
        this._skuId = skuStoreItemId.getSkuId();
        // The store's recorded amount becomes the expected quantity; the counted inventory amount
        // stays null, which marks the item as not yet counted.
        this._storeAmount = skuStoreItemId.getAmount();
        this._isParticularItem = skuStoreItemId.getIsParticularItem();
        this._serialNumber = skuStoreItemId.getSerialNumber();
        this._inventoryNumber = skuStoreItemId.getInventoryNumber();
        this._description = "";
        this._state = EntityState.Active;
        this._revisionDate = skuStoreItemId.getRevisionDate();
        this._particularItemId = skuStoreItemId.getParticularItemId();
        this._inputType = InputType.NOT_SET;
    }

    public UUID getActivityInventoryId() {
        return _activityInventoryId;
    }

    public ActivityInventory getActivityInventory() {
        return getDao(ActivityInventory.class).load(_activityInventoryId);
    }

    /**
     * Each reference setter follows the same order: save the old id, store the new one taken from
     * the entity, then report old and new through requestUpload so the change can be tracked for
     * upload.
     */
    public void setActivityInventory(ActivityInventory activityInventory) {
        UUID oldValue = _activityInventoryId;
        _activityInventoryId = getNullableId(activityInventory);
        // Passing the descriptor lets requestUpload label the change with this field's name and
        // formatter.
        requestUpload(Properties.ACTIVITY_INVENTORY, oldValue,
                _activityInventoryId);
    }

    public UUID getSkuStoreItemId() {
        return _skuStoreItemId;
    }

    public SkuStoreItem getSkuStoreItem() {
        return getDao(SkuStoreItem.class).load(_skuStoreItemId);
    }

    /**
     * Store item, store amount, inventory amount and input type are reported without a descriptor,
     * using the two-argument requestUpload overload.
     */
    public void setSkuStoreItem(SkuStoreItem skuStoreItem) {
        UUID oldValue = _skuStoreItemId;
        _skuStoreItemId = getNullableId(skuStoreItem);
        requestUpload(oldValue, _skuStoreItemId);
    }

    public UUID getPurposeId() {
        return _purposeId;
    }

    public SkuStoreItemPurpose getPurpose() {
        return getDao(SkuStoreItemPurpose.class).load(_purposeId);
    }

    public void setPurpose(SkuStoreItemPurpose purpose) {
        UUID oldValue = _purposeId;
        _purposeId = getNullableId(purpose);
        requestUpload(Properties.PURPOSE, oldValue, _purposeId);
    }

    public UUID getSkuId() {
        return _skuId;
    }

    public Sku getSku() {
        return getDao(Sku.class).load(_skuId);
    }

    public void setSku(Sku sku) {
        UUID oldValue = _skuId;
        _skuId = getNullableId(sku);
        requestUpload(Properties.SKU, oldValue, _skuId);
    }

    public SfaDecimal getStoreAmount() {
        return _storeAmount;
    }

    public void setStoreAmount(SfaDecimal value) {
        SfaDecimal oldValue = _storeAmount;
        _storeAmount = value;
        requestUpload(oldValue, _storeAmount);
    }

    public SfaDecimal getInventoryAmount() {
        return _inventoryAmount;
    }

    public void setInventoryAmount(SfaDecimal value) {
        SfaDecimal oldValue = _inventoryAmount;
        _inventoryAmount = value;
        requestUpload(oldValue, _inventoryAmount);
    }

    public boolean getIsParticularItem() {
        return _isParticularItem;
    }

    public void setIsParticularItem(boolean value) {
        BooleanProperty property = Properties.IS_PARTICULAR_ITEM;
        // The primitive is boxed into Boolean so it matches the object-typed old and new values
        // passed to requestUpload.
        Boolean oldValue = _isParticularItem;
        _isParticularItem = value;
        requestUpload(property, oldValue, _isParticularItem);
    }

    public String getSerialNumber() {
        return _serialNumber;
    }

    public void setSerialNumber(String value) {
        StringProperty property = Properties.SERIAL_NUMBER;
        String oldValue = _serialNumber;
        _serialNumber = value;
        requestUpload(property, oldValue, _serialNumber);
    }

    public String getInventoryNumber() {
        return _inventoryNumber;
    }

    public void setInventoryNumber(String value) {
        StringProperty property = Properties.INVENTORY_NUMBER;
        String oldValue = _inventoryNumber;
        _inventoryNumber = value;
        requestUpload(property, oldValue, _inventoryNumber);
    }

    public UUID getDiscrepancyReasonId() {
        return _discrepancyReasonId;
    }

    public InventoryDiscrepancyReason getDiscrepancyReason() {
        return getDao(InventoryDiscrepancyReason.class).load(
                _discrepancyReasonId);
    }

    public void setDiscrepancyReason(InventoryDiscrepancyReason value) {
        UUID oldValue = _discrepancyReasonId;
        _discrepancyReasonId = getNullableId(value);
        requestUpload(Properties.DISCREPANCY_REASON, oldValue,
                _discrepancyReasonId);
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String value) {
        StringProperty property = Properties.DESCRIPTION;
        String oldValue = _description;
        _description = value;
        requestUpload(property, oldValue, _description);
    }

    public EntityState getState() {
        return _state;
    }

    public void setState(EntityState value) {
        EntityObjectProperty<EntityState> property = Properties.STATE;
        EntityState oldValue = _state;
        _state = value;
        requestUpload(property, oldValue, _state);
    }

    public SfaDate getRevisionDate() {
        return _revisionDate;
    }

    /**
     * Here requestUpload gets the current field and the incoming value directly before the
     * assignment, the reverse of the save-then-assign order used by most setters; the old and new
     * values passed are the same either way.
     */
    public void setRevisionDate(SfaDate value) {
        requestUpload(_revisionDate, value);
        _revisionDate = value;
    }

    public UUID getParticularItemId() {
        return _particularItemId;
    }

    /**
     * Takes a raw UUID rather than an entity, so no getNullableId conversion is applied.
     */
    public void setParticularItemId(UUID value) {
        requestUpload(_particularItemId, value);
        _particularItemId = value;
    }

    public InputType getInputType() {
        return _inputType;
    }

    public void setInputType(InputType value) {
        InputType oldValue = _inputType;
        _inputType = value;
        requestUpload(oldValue, _inputType);
    }

    public UUID getActivityQuestionnaireId() {
        return _activityQuestionnaireId;
    }

    public ActivityQuestionnaire getActivityQuestionnaire() {
        return getDao(ActivityQuestionnaire.class).load(_activityQuestionnaireId);
    }

    /**
     * Only the id has a setter; getActivityQuestionnaire loads the object by that id when needed.
     */
    public void setActivityQuestionnaireId(UUID value) {
        requestUpload(_activityQuestionnaireId, value);
        _activityQuestionnaireId = value;
    }

    /**
     * Fills this entity from a server JSON object by reading every key into locals first, then
     * assigning them together. If any required key fails to parse, the exception is thrown before
     * updateProperties runs, so no field changes except possibly the id.
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException,
            SQLException, SfaException {
        // The id is set first and apart from the other fields, so it is already in place even if a
        // later key throws.
        this.setId(JsonUtility.GetUUID(json, "Id", false));
        UUID activityInventoryId = JsonUtility.GetUUID(json,
                "ActivityInventoryId", false);
        // The third argument is true for exactly the keys whose columns are nullable:
        // SkuStoreItemId, InventoryAmount, DiscrepancyReasonId, RevisionDate, ParticularItemID and
        // ActivityQuestionnaireId.
        UUID skuStoreItemId = JsonUtility.GetUUID(json, "SkuStoreItemId", true);
        UUID purposeId = JsonUtility.GetUUID(json, "PurposeId", false);
        UUID skuId = JsonUtility.GetUUID(json, "SkuId", false);
        SfaDecimal storeAmount = JsonUtility.GetSfaDecimal(json, "StoreAmount",
                false);
        SfaDecimal inventoryAmount = JsonUtility.GetSfaDecimal(json,
                "InventoryAmount", true);
        boolean isParticularItem = JsonUtility.GetBoolean(json,
                "IsParticularItem", false);
        String serialNumber = JsonUtility.GetString(json, "SerialNumber");
        String inventoryNumber = JsonUtility.GetString(json, "InventoryNumber");
        UUID discrepancyReasonId = JsonUtility.GetUUID(json,
                "DiscrepancyReasonId", true);
        String description = JsonUtility.GetString(json, "Description");
        EntityState state = JsonUtility.GetEnum(json, "State", false,
                EntityState.class);
        SfaDate revisionDate = JsonUtility.GetSfaDate(json, "RevisionDate",
                true);
        // The key is spelled ParticularItemID with a capital ID, unlike the other Id keys; the
        // server payload must use this exact spelling.
        UUID particularItemId = JsonUtility.GetUUID(json, "ParticularItemID",
                true);
        InputType inputType = JsonUtility.GetEnum(json, "InputType", false,
                InputType.class);
        UUID activityQuestionnaireId = JsonUtility.GetUUID(json, "ActivityQuestionnaireId", true);
        // All fields are assigned through updateProperties instead of the setters, so a server
        // update does not go through requestUpload.
        updateProperties(activityInventoryId, skuStoreItemId, purposeId, skuId,
                storeAmount, inventoryAmount, isParticularItem, serialNumber,
                inventoryNumber, discrepancyReasonId, description, state,
                revisionDate, particularItemId, inputType, activityQuestionnaireId);
    }

    /**
     * Assigns all sixteen fields directly with no change reporting and no checks, so null values
     * are stored as given even for columns declared non-null.
     */
    public void updateProperties(UUID activityInventoryId, UUID skuStoreItemId,
                                 UUID purposeId, UUID skuId, SfaDecimal storeAmount,
                                 SfaDecimal inventoryAmount, boolean isParticularItem,
                                 String serialNumber, String inventoryNumber, UUID discrepancyReasonId,
                                 String description, EntityState state, SfaDate revisionDate, UUID particularItemId, InputType inputType, UUID activityQuestionnaireId) {
        this._activityInventoryId = activityInventoryId;
        this._skuStoreItemId = skuStoreItemId;
        this._purposeId = purposeId;
        this._skuId = skuId;
        this._storeAmount = storeAmount;
        this._inventoryAmount = inventoryAmount;
        this._isParticularItem = isParticularItem;
        this._serialNumber = serialNumber;
        this._inventoryNumber = inventoryNumber;
        this._discrepancyReasonId = discrepancyReasonId;
        this._description = description;
        this._state = state;
        this._revisionDate = revisionDate;
        this._particularItemId = particularItemId;
        this._inputType = inputType;
        this._activityQuestionnaireId = activityQuestionnaireId;
    }

    /**
     * Called once an upload finishes; it clears the changed mark so the item is not sent again
     * until a setter changes it.
     */
    @Override
    public void finishUpload() {
        setNotChanged();

    }

    /**
     * Returns a new Json snapshot each time, so later edits to the entity do not change snapshots
     * already returned.
     */
    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    /**
     * An item may be uploaded only when its parent inventory may be; only when that inventory
     * fails to load does the base rule decide.
     */
    @Override
    public boolean canUpload() throws SQLException {
        // getActivityInventory is called twice, so the parent is loaded from the DAO twice on this
        // path.
        if (getActivityInventory() != null)
            return getActivityInventory().canUpload();

        return super.canUpload();
    }

    /**
     * Returns the active Blob records whose parent id is this item's id; inactive blobs are left
     * out by the state filter.
     */
    public List<Blob> getPhotos() {
        BlobFilter blobFilter = new BlobFilter();
        blobFilter.state = EntityState.Active;
        UUID id = getId();
        // Photos are linked only by parent id, so an item whose id is not yet set matches on a
        // null parent id.
        blobFilter.parentId = id;
        return getDao(Blob.class).getByFilter(blobFilter);
    }

    /**
     * Picks the camera icon for the item list from three cases, checked in order: photos already
     * present, photos required but missing, and photos optional and missing.
     */
    public int getImageResource() {
        // Any active photo wins at once, so a mandatory setting never shows the red icon once a
        // photo exists.
        if (getPhotos().size() > 0) {
            return R.drawable.compact_camera_flip;
        }

        // The red icon is used only when the inventory definition exists and its item-photo
        // setting equals MANDATORY; both the parent inventory and its inventory are loaded again
        // on each call.
        if (getActivityInventory().getInventory() != null
                && getActivityInventory().getInventory()
                .getCollectItemPhoto().equals(
                        CollectAttributeSetting.MANDATORY)) {

            return R.drawable.compact_camera_flip_red;
        }

        // Fallback when there are no photos and photos are not mandatory, including when the
        // inventory definition is missing.
        return R.drawable.compact_camera_flip_light;

    }
}

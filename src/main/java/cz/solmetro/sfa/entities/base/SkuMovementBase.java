/*
 * Stores one stock movement of SKU items between two stores as an ORMLite row in tblSkuMovement,
 * and tracks every field change through requestUpload so the row can be uploaded. The movement
 * follows a state flow: sendMovementToTarget takes a NEW movement to ONGOING and deducts amounts
 * from the source store, and finishAndProceedMovement adds them to the target and usually marks it
 * FINISHED. From ONGOING, reject returns the amounts to the source and marks it REJECTED, and
 * cancelMovement handles movements that were not yet sent. The static factories build movements
 * for activities, reasons, van sales and store-item edits. Every operation works on the movement
 * items through one lazily loaded, cached collection.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SequenceGenerator;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleItem;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuMovementNextTimeState;
import cz.solmetro.sfa.entities.SkuMovementReason;
import cz.solmetro.sfa.entities.SkuMovementReasonRegisterInStore;
import cz.solmetro.sfa.entities.SkuMovementState;
import cz.solmetro.sfa.entities.SkuMovementType;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.entities.SkuStoreItemPurpose;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.SkuMovementItemFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public abstract class SkuMovementBase extends UploadableEntity implements Serializable, IContextNameProvider {

    private static final long serialVersionUID = 6981564308489609925L;

    /**
     * Not-null column, and every factory below fills it with the current time.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_START_DATE_TIME)
    private Date _startDateTime;
    /**
     * Nullable column, filled when a movement finishes or is rejected; factories that create an
     * already FINISHED movement set it to the same instant as the start.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_FINISH_DATE_TIME)
    private Date _finishDateTime;
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
    private String _description;
    /**
     * Only the id is kept, and the store is loaded on demand. A null id means sendMovementToTarget
     * deducts nothing and reject returns nothing.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_SOURCE_STORE_ID, foreign = false, index = true, foreignAutoRefresh = false, columnDefinition = "")
    private UUID _sourceStoreId;
    /**
     * Only the id is kept; a null id means finishAndProceedMovement adds nothing to any store and
     * the movement always ends FINISHED.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_TARGET_STORE_ID, foreign = false, index = true, foreignAutoRefresh = false, columnDefinition = "")
    private UUID _targetStoreId;
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PURPOSE_ID, foreign = false, columnDefinition = "")
    private UUID _purposeId;
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_REASON_ID, foreign = false, columnDefinition = "")
    private UUID _reasonId;
    /**
     * Stored through SfaEnumType; the lifecycle methods below check this value before acting and
     * throw SfaException on the wrong state.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
    private SkuMovementState _state;
    /** Aktivita vytvoření záznamu, uživatel o tom [nemusí vědět]. */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_CREATED_IN_ACTIVITY_ID, foreign = false, index = true, foreignAutoRefresh = false, columnDefinition = "")
    private UUID _createdInActivityId;
    /**
     * Decides whether cancelMovement and canBeCanceled look at _state (MOVEMENT) or at
     * _nextTimeState (FOR_NEXT_TIME).
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_TYPE, persisterClass = SfaEnumType.class)
    private SkuMovementType _type;
    /**
     * The factories set NOT_SET for plain movements and PROMISED for a new for-next-time movement.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_NEXT_TIME_STATE, persisterClass = SfaEnumType.class)
    private SkuMovementNextTimeState _nextTimeState;
    /** ID z předchozího přesunu na základě kterého přesun vznikl */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_BASED_ON_FOR_NEXT_TIME_ID, foreign = false, foreignAutoRefresh = false, columnDefinition = "")
    private UUID _basedOnForNextTimeId;
    /**
     * No setter in this class writes it; apart from the database loader, only updateProperties
     * fills it, normally from server JSON.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_USER_DAY_INFO_ID)
    private UUID _userDayInfoId;
    /**
     * Together with _parentType it forms a loose reference to any entity; getParent picks the DAO
     * by the type string and then loads this id.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_PARENT_ID)
    private UUID _parentId;
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_PARENT_TYPE)
    private String _parentType;
    /**
     * Not-null column; factories set an empty string, and createInstanceInternal replaces it with
     * the cash register code followed by a six-digit counter.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
    private String _code;

    /** Database table name and column names */
    public static final String TABLE_NAME = "tblSkuMovement";
    public static final String FIELD_NAME_START_DATE_TIME = "start_date_time";
    public static final String FIELD_NAME_FINISH_DATE_TIME = "finish_date_time";
    public static final String FIELD_NAME_DESCRIPTION = "description";
    public static final String FIELD_NAME_SOURCE_STORE_ID = "source_store_id";
    public static final String FIELD_NAME_TARGET_STORE_ID = "target_store_id";
    public static final String FIELD_NAME_PURPOSE_ID = "purpose_id";
    public static final String FIELD_NAME_REASON_ID = "reason_id";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_CREATED_IN_ACTIVITY_ID = "created_in_activity_id";
    public static final String FIELD_NAME_TYPE = "type";
    public static final String FIELD_NAME_NEXT_TIME_STATE = "next_time_state";
    public static final String FIELD_NAME_BASED_ON_FOR_NEXT_TIME_ID = "based_on_for_next_time_Id";
    public static final String FIELD_NAME_USER_DAY_INFO_ID = "user_day_info_id";
    public static final String FIELD_NAME_PARENT_ID = "parent_id";
    public static final String FIELD_NAME_PARENT_TYPE = "parent_type";
    public static final String FIELD_NAME_CODE = "code";

    /**
     * Counter used for van-selling codes; createInstanceInternal increments it with the cash
     * register id as key, so each register keeps its own sequence.
     */
    public static final SequenceGenerator VAN_SELLING_CODE_SEQUENCE_GENERATOR = 
            new SequenceGenerator(UUID.fromString("2792372c-c3dc-45ea-9e2e-ebd57558ffa6"));
    
    /** Entity collections */
    private cz.solmetro.amber.entities.EntityCollection<SkuMovementItem> _items = null;

    /** DateTime of movement creation */
    @JSON(include = true)
    public Date getStartDateTime() {
        return _startDateTime;
    }

    public void setStartDateTime(Date value) {
        // The previous value is passed to requestUpload before the field is overwritten, so the
        // upload tracking still sees both values; every setter in this class keeps this pairing.
        this.requestUpload(this._startDateTime, value);
        this._startDateTime = value;
    }

    /** DateTime of movement delivery */
    @JSON(include = true)
    public Date getFinishDateTime() {
        return _finishDateTime;
    }

    public void setFinishDateTime(Date value) {
        this.requestUpload(this._finishDateTime, value);
        this._finishDateTime = value;
    }

    /** Description of movement */
    @JSON(include = true)
    public String getDescription() {
        return _description;
    }

    public void setDescription(String value) {
        this.requestUpload(this._description, value);
        this._description = value;
    }

    /** Source store */
    @JSON(include = true)
    public UUID getSourceStoreId() {
        return _sourceStoreId;
    }

    public void setSourceStore(SkuStore value) {
        // A null store clears the id; both the tracking call and the assignment use the same
        // null-safe id.
        this.requestUpload(this._sourceStoreId, value != null ? value.getId() : null);
        this._sourceStoreId = value != null ? value.getId() : null;
    }

    public void setSourceStoreId(UUID value) {
        this.requestUpload(this._sourceStoreId, value);
        this._sourceStoreId = value;
    }

    @JSON(include = false)
    public SkuStore getSourceStore() {
        // No object is cached; each call asks the SkuStore DAO to load the stored id again.
        return getDao(SkuStore.class).load(_sourceStoreId);
    }

    /** Target store */
    @JSON(include = true)
    public UUID getTargetStoreId() {
        return _targetStoreId;
    }

    public void setTargetStore(SkuStore value) {
        this.requestUpload(this._targetStoreId, value != null ? value.getId() : null);
        this._targetStoreId = value != null ? value.getId() : null;
    }

    public void setTargetStoreId(UUID value) {
        this.requestUpload(this._targetStoreId, value);
        this._targetStoreId = value;
    }

    @JSON(include = false)
    public SkuStore getTargetStore() {
        return getDao(SkuStore.class).load(_targetStoreId);
    }

    /** Purpose of the moved store items */
    @JSON(include = true)
    public UUID getPurposeId() {
        return _purposeId;
    }

    public void setPurpose(SkuStoreItemPurpose value) {
        this.requestUpload(this._purposeId, value != null ? value.getId() : null);
        this._purposeId = value.getId();
    }

    public void setPurposeId(UUID value) {
        this.requestUpload(this._purposeId, value);
        this._purposeId = value;
    }

    @JSON(include = false)
    public SkuStoreItemPurpose getPurpose() {
        // The purpose is loaded by id on each call, like the other object getters here.
        return getDao(SkuStoreItemPurpose.class).load(_purposeId);
    }

    /** Reason of movement */
    @JSON(include = true)
    public UUID getReasonId() {
        return _reasonId;
    }

    public void setReason(SkuMovementReason value) {
        this.requestUpload(this._reasonId, value != null ? value.getId() : null);
        this._reasonId = value.getId();
    }

    public void setReasonId(UUID value) {
        this.requestUpload(this._reasonId, value);
        this._reasonId = value;
    }

    @JSON(include = false)
    public SkuMovementReason getReason() {
        return getDao(SkuMovementReason.class).load(_reasonId);
    }

    /** State of movement */
    @JSON(include = true)
    public SkuMovementState getState() {
        return _state;
    }

    public void setState(SkuMovementState value) {
        this.requestUpload(this._state, value);
        this._state = value;
    }

    /** Aktivita vytvoření záznamu, uživatel o tom [nemusí vědět]. */
    @JSON(include = true)
    public UUID getCreatedInActivityId() {
        return _createdInActivityId;
    }

    public void setCreatedInActivity(ActivitySfa value) {
        this.requestUpload(this._createdInActivityId, value != null ? value.getId() : null);
        this._createdInActivityId = value != null ? value.getId() : null;
    }

    public void setCreatedInActivityId(UUID value) {
        this.requestUpload(this._createdInActivityId, value);
        this._createdInActivityId = value;
    }

    @JSON(include = false)
    public ActivitySfa getCreatedInActivity() {
        return getDao(ActivitySfa.class).load(_createdInActivityId);
    }

    /** Type of the movement */
    @JSON(include = true)
    public SkuMovementType getType() {
        return _type;
    }

    public void setType(SkuMovementType value) {
        this.requestUpload(this._type, value);
        this._type = value;
    }

    /** State of the movement planned for next time */
    @JSON(include = true)
    public SkuMovementNextTimeState getNextTimeState() {
        return _nextTimeState;
    }

    public void setNextTimeState(SkuMovementNextTimeState value) {
        this.requestUpload(this._nextTimeState, value);
        this._nextTimeState = value;
    }

    /** ID z předchozího přesunu na základě kterého přesun vznikl */
    @JSON(include = true)
    public UUID getBasedOnForNextTimeId() {
        return _basedOnForNextTimeId;
    }

    public void setBasedOnForNextTimeId(UUID value) {
        this.requestUpload(this._basedOnForNextTimeId, value);
        this._basedOnForNextTimeId = value;
    }

    @JSON(include = true)
    public UUID getUserDayInfoId() {
        return _userDayInfoId;
    }

    /** UserDayInfo for this entry */
    @JSON(include = false)
    public UserDayInfo getUserDayInfo() {
        return getDao(UserDayInfo.class).load(_userDayInfoId);
    }

    /** Collection of movement items. */
    @JSON(include = true)
    public EntityCollection<SkuMovementItem> getItems() {
        // The filter loads only Active items of this movement, so items with any other state never
        // appear in the collection or in any loop over it.
        if (_items == null) {
            SkuMovementItemFilter filter = new SkuMovementItemFilter();
            filter.State = EntityState.Active;
            filter.SkuMovementId = this.getId();
            _items = new EntityCollection<SkuMovementItem>(SkuMovementItem.class, filter);
        }
        return _items;
    }
    
    @JSON(include = true)
    public UUID getParentId() {
        return _parentId;
    }

    public void setParentId(UUID parentId) {
        // Same old/new pairing as the other setters, only with the old value captured before the
        // assignment.
        UUID _previousValue = _parentId;
        _parentId = parentId;
        this.requestUpload(_previousValue, parentId);
    }

    @JSON(include = true)
    public String getParentType() {
        return _parentType;
    }

    public void setParentType(String parentType) {
        String _previousValue = _parentType;
        _parentType = parentType;
        this.requestUpload(_previousValue, parentType);
    }
    
    @JSON(include = false)
    public SfaEntity getParent() {
        // The DAO is looked up by the stored type string, so the parent type must name an entity
        // the DAO layer knows.
        return getDao(getParentType()).load(getParentId());
    }
    
    public void setParent(SfaEntity value) {
        // Java evaluates arguments left to right, so each call receives the old field value first
        // and then the value the embedded assignment has just stored.
        this.requestUpload(_parentType, _parentType = getNullableServerType(value));
        this.requestUpload(_parentId, _parentId = getNullableId(value));
    }
    
    @JSON(include = true)
    public String getCode() {
        return _code;
    }

    public void setCode(String code) {
        String _previousValue = _code;
        _code = code;
        this.requestUpload(_previousValue, code);
    }


    /**
     * A plain MOVEMENT can be canceled only while NEW. A FOR_NEXT_TIME movement can be canceled
     * while its next-time state is NEW or PROMISED, whatever _state is. For example, a
     * for-next-time movement in state ONGOING with next-time state PROMISED returns true, and any
     * other type returns false.
     */
    public boolean canBeCanceled() {
        if (_type.equals(SkuMovementType.MOVEMENT)) {
            return _state == SkuMovementState.NEW;
        }
        if (_type.equals(SkuMovementType.FOR_NEXT_TIME)) {
            return (_nextTimeState.equals(SkuMovementNextTimeState.NEW) || _nextTimeState.equals(SkuMovementNextTimeState.PROMISED));
        }
        return false;
    }

    /**
     * Returns silently when canBeCanceled is false. The new states of this movement are only set
     * here, while the movement it was based on is saved through the DAO.
     */
    public void cancelMovement() {
        if (!canBeCanceled()) {
            return;
        }

        if (_type.equals(SkuMovementType.MOVEMENT)) {
            setState(SkuMovementState.CANCELED);
        }

        if (_type.equals(SkuMovementType.FOR_NEXT_TIME)) {
            // An ONGOING for-next-time movement keeps its state, and only its next-time state
            // becomes CANCELED.
            if (_state == SkuMovementState.NEW) {
                setState(SkuMovementState.CANCELED);
            }
            setNextTimeState(SkuMovementNextTimeState.CANCELED);
        }

        // If this movement was created from an earlier for-next-time movement, that one is set
        // back to ONGOING with next-time state PROMISED and saved.
        if (this.getBasedOnForNextTimeId() != null) {
            SkuMovement originalMovement = getDao(SkuMovement.class).load(this.getBasedOnForNextTimeId());
            originalMovement.setState(SkuMovementState.ONGOING);
            originalMovement.setNextTimeState(SkuMovementNextTimeState.PROMISED);
            getDao(SkuMovement.class).save(originalMovement);
        }
    }

    /**
     * Requires state NEW, otherwise it throws. When a source store exists and the reason registers
     * ALL items there, each item's amount is subtracted from the matching source store item. The
     * movement ends ONGOING.
     */
    public void sendMovementToTarget() throws SfaException {
        if (!this.getState().equals(SkuMovementState.NEW)) {
            throw new SfaException("invalid movement state");
        }

        if (this.getSourceStoreId() != null) {
            // With any other registration setting of the reason, the source store amounts stay
            // untouched and only the state changes.
            if (this.getReason().getRegisterInSourceStore() == SkuMovementReasonRegisterInStore.ALL) {
                for (SkuMovementItem movementItem : this.getItems()) {
                    SkuStoreItem sourceStoreItem = this.getSourceStore().findEqualItem(movementItem);
                    if (sourceStoreItem == null) {
                        // When no equal store item exists, the setting decides: either create an
                        // empty store item for it, or throw. A throw leaves the items processed so
                        // far already deducted in memory and the state still NEW.
                        if (Setting.getTransferNotStoredItemAllowed()) {
                            sourceStoreItem = new SkuStoreItem();
                            sourceStoreItem.setAmount(SfaDecimal.ZERO);
                            sourceStoreItem.setState(EntityState.Active);
                            sourceStoreItem.setSkuId(movementItem.getSkuId());
                            sourceStoreItem.setIsParticularItem(movementItem.getIsParticularItem());
                            sourceStoreItem.setInventoryNumber(movementItem.getInventoryNumber());
                            sourceStoreItem.setSerialNumber(movementItem.getSerialNumber());
                            sourceStoreItem.setParticularItemId(movementItem.getParticularItemId());
                            sourceStoreItem.setRevisionDate(movementItem.getRevisionDate());
                            sourceStoreItem.setSkuStoreId(this.getSourceStoreId());
                            sourceStoreItem.setPurposeId(this.getPurposeId());
                            sourceStoreItem.setDescription(movementItem.getDescription());
    
                            // The new store item is saved with amount zero before the deduction.
                            // For example, moving 3 pieces that were never stored makes the item
                            // go from 0 to -3.
                            sourceStoreItem.save();
                        } else {
                            throw new SfaException("sourceStoreItem not found");
                        }
                    }
    
                    // multiply(-1) turns the addition into a subtraction. For example, a store
                    // item with 10 and a movement item with 4 ends at 6.
                    sourceStoreItem.addAmount(movementItem.getAmount().multiply(-1));
                    movementItem.setSourceStoreItem(sourceStoreItem);
                }
            }
        }

        // Reached only when every item was processed without a throw.
        this.setState(SkuMovementState.ONGOING);
    }

    /**
     * Requires state ONGOING. Each item is added to the target store when a target exists and the
     * reason registers ALL items there, and it is linked again to its source store item. Source
     * amounts are not changed here. Then everything is saved in one database transaction.
     */
    public void finishAndProceedMovement(Date finishDateTime) throws SfaException, SQLException {
        if (!this.getState().equals(SkuMovementState.ONGOING)) {
            throw new SfaException("invalid movement state");
        }
        
        for (SkuMovementItem movementItem : this.getItems()) {
            // Checked once per item, so the target store and the reason are loaded again on every
            // pass.
            if (this.getTargetStore() != null && this.getReason().getRegisterInTargetStore() == SkuMovementReasonRegisterInStore.ALL) {
                SkuStoreItem targetStoreItem = this.getTargetStore().findEqualItem(movementItem);
                if (targetStoreItem == null) {
                    // A target store item missing for this SKU is built from the movement item
                    // with amount zero and added to the target store's item collection before the
                    // amount is added.
                    targetStoreItem = new SkuStoreItem();

                    targetStoreItem.setState(EntityState.Active);
                    targetStoreItem.setSkuStore(this.getTargetStore());
                    targetStoreItem.setSkuId(movementItem.getSkuId());
                    targetStoreItem.setPurpose(this.getPurpose());
                    targetStoreItem.setIsParticularItem(movementItem.getIsParticularItem());
                    targetStoreItem.setParticularItemId(movementItem.getParticularItemId());
                    targetStoreItem.setSerialNumber(movementItem.getSerialNumber());
                    targetStoreItem.setInventoryNumber(movementItem.getInventoryNumber());
                    targetStoreItem.setRevisionDate(movementItem.getRevisionDate());
                    targetStoreItem.setDescription(movementItem.getDescription());
                    targetStoreItem.setAmount(SfaDecimal.ZERO);

                    this.getTargetStore().getItems().add(targetStoreItem);
                } else if (!targetStoreItem.getState().equals(EntityState.Active)) {
                    targetStoreItem.setState(EntityState.Active);
                    targetStoreItem.setAmount(SfaDecimal.ZERO);
                }

                movementItem.setTargetStoreItem(targetStoreItem);
                targetStoreItem.addAmount(movementItem.getAmount());
            }

            // Only restores the link to the source store item; the deduction already happened in
            // sendMovementToTarget.
            if (this.getSourceStore() != null) {
                SkuStoreItem sourceStoreItem = this.getSourceStore().findEqualItem(movementItem);
                if (sourceStoreItem != null) {
                    movementItem.setSourceStoreItem(sourceStoreItem);
                }
            }
        }
        
        // A movement into a store of type CENTRAL stays ONGOING without a finish date; with no
        // target, or any other store type, it becomes FINISHED at finishDateTime.
        if (this.getTargetStore() == null || !this.getTargetStore().getTypeId().equals(CatalogContainer.SkuStoreTypes.CENTRAL)) {
            this.setFinishDateTime(finishDateTime);
            this.setState(SkuMovementState.FINISHED);
        }
        
        //save all changes synchronously
        DbAdapter.getInstance().getDb().doTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                if (((SkuMovement)SkuMovementBase.this).getSourceStore() != null) {
                    getDao(SkuStore.class).save(((SkuMovement)SkuMovementBase.this).getSourceStore());
                }
                if (((SkuMovement)SkuMovementBase.this).getTargetStore() != null) {
                    getDao(SkuStore.class).save(((SkuMovement)SkuMovementBase.this).getTargetStore());
                }
                getDao(SkuMovement.class).save((SkuMovement)SkuMovementBase.this);
                // The whole cached item collection is saved, including the source and target links
                // set in the loop above.
                getDao(SkuMovementItem.class).save(SkuMovementBase.this.getItems()); 
                return null;
            }
        });
    }

    /**
     * Marks items that cannot be uploaded as not changed, so they are skipped by the upload.
     */
    public void preventUploadOfInvalidItems() {
        // Items whose canUpload is false are marked not changed. An SQLException for one item is
        // printed, that item is left as it is, and the loop goes on with the next item.
        for (SkuMovementItem movementItem : this.getItems()) {
            try {
                if (!movementItem.canUpload()) {
                    movementItem.setNotChanged();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * This can be called only while the state is ONGOING. When there is a source store and the
     * reason registers ALL items in it, the moved amounts are returned to the matching source
     * store items. Items with no match are skipped. After that the movement is
     * marked REJECTED and saved in one transaction.
     */
    public void reject(Date finishDateTime) throws SfaException, SQLException {
        // The state check uses the field directly, so a null state would throw here instead of
        // raising SfaException.
        if (!_state.equals(SkuMovementState.ONGOING)) {
            throw new SfaException("invalid movement state");
        }

        if (this.getSourceStore() != null && this.getReason().getRegisterInSourceStore() == SkuMovementReasonRegisterInStore.ALL) {
            for (SkuMovementItem movementItem : this.getItems()) {
                SkuStoreItem sourceStoreItem = this.getSourceStore().findEqualItem(movementItem);
                if (sourceStoreItem != null) {
                    // The amount is added back directly. For example, a source item holding 4
                    // after a movement of 3 goes back to 7.
                    sourceStoreItem.setAmount(sourceStoreItem.getAmount().add(movementItem.getAmount()));
                    movementItem.setSourceStoreItem(sourceStoreItem);
                }
            }
        }

        this.setFinishDateTime(finishDateTime);
        this.setState(SkuMovementState.REJECTED);
        
        //save all changes synchronously
        DbAdapter.getInstance().getDb().doTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                if (((SkuMovement)SkuMovementBase.this).getSourceStore() != null) {
                    getDao(SkuStore.class).save(((SkuMovement)SkuMovementBase.this).getSourceStore());
                }
                getDao(SkuMovement.class).save((SkuMovement)SkuMovementBase.this);
                return null;
            }
        });
    }

    /** Updates entity with data from JSON object */
    @Override
    public void updateFromJson(JSONObject result) throws JSONException, SQLException, SfaException {
        // The id is set first, then every column is overwritten through updateProperties, so none
        // of these changes go through requestUpload. The boolean passed to each reader matches
        // whether its column may be null, and Description and Code use the overload without that
        // flag.
        this.setId(JsonUtility.GetUUID(result, "Id", false));
        updateProperties(JsonUtility.GetDate(result, "StartDateTime", false), JsonUtility.GetDate(result, "FinishDateTime", true), JsonUtility.GetString(result, "Description"), JsonUtility.GetUUID(result, "SourceStoreId", true), JsonUtility.GetUUID(result, "TargetStoreId", true), JsonUtility.GetUUID(result, "PurposeId", false), JsonUtility.GetUUID(result, "ReasonId", false), JsonUtility.GetEnum(result, "State", false, SkuMovementState.class), JsonUtility.GetUUID(result, "CreatedInActivityId", true), JsonUtility.GetEnum(result, "Type", false, SkuMovementType.class), JsonUtility.GetEnum(result, "NextTimeState", false, SkuMovementNextTimeState.class), JsonUtility.GetUUID(result, "BasedOnForNextTimeId", true), JsonUtility.GetUUID(result, "UserDayInfoId", true), JsonUtility.GetUUID(result, "ParentId", true), JsonUtility.GetString(result, "ParentType", true), JsonUtility.GetString(result, "Code"));
    }

    /** Updates all properties of entity */
    public void updateProperties(Date startDateTime, Date finishDateTime, String description, UUID sourceStoreId, UUID targetStoreId, UUID purposeId, UUID reasonId, SkuMovementState state, UUID createdInActivityId, SkuMovementType type, SkuMovementNextTimeState nextTimeState, UUID basedOnForNextTimeId, UUID userDayInfoId, UUID parentId, String parentType, String code) {
        // Plain field assignments, so the upload tracking and the cached item collection are left
        // untouched.
        this._startDateTime = startDateTime;
        this._finishDateTime = finishDateTime;
        this._description = description;
        this._sourceStoreId = sourceStoreId;
        this._targetStoreId = targetStoreId;
        this._purposeId = purposeId;
        this._reasonId = reasonId;
        this._state = state;
        this._createdInActivityId = createdInActivityId;
        this._type = type;
        this._nextTimeState = nextTimeState;
        this._basedOnForNextTimeId = basedOnForNextTimeId;
        this._userDayInfoId = userDayInfoId;
        this._parentId = parentId;
        this._parentType = parentType;
        this._code = code;
    }

    @Override
    public void finishUpload() {
        // After a successful upload the whole entity counts as unchanged again.
        this.setNotChanged();
    }

    @Override
    public boolean canUpload() throws SQLException {
        // A NEW movement can be uploaded only when its parent is a customer complaint; movements
        // in any other state always can. For example, a NEW movement with no parent returns false,
        // and a FINISHED one returns true.
        if (_state.equals(SkuMovementState.NEW)) {
            if (_parentType == null || !_parentType.equals(getServerType(CustomerComplaint.class))) {
                return false;
            }
        }
        return true;
    }

    public static SkuMovement createInstance(ActivitySfa activity, SkuStoreItemPurpose purpose, boolean isForNextTime) {
        // Passes no source movement, so the new movement starts with no items and an empty
        // description.
        return createInstance(activity, purpose, isForNextTime, null);
    }

    /**
     * Builds a NEW delivery from the current user's store to the store of the activity's customer,
     * either as a plain MOVEMENT or as FOR_NEXT_TIME with next-time state PROMISED. Without a
     * source movement, the reason stays unset here.
     */
    public static SkuMovement createInstance(ActivitySfa activity, SkuStoreItemPurpose purpose, boolean isForNextTime, SkuMovement sourceMovement) {
        // create and fill new instance
        SkuMovement movement = new SkuMovement();
        movement.setCreatedInActivity(activity);
        movement.setPurpose(purpose);
        movement.setSourceStore(SkuStore.getUserStore(User.getCurrentId()));
        movement.setTargetStore(SkuStore.getCustomerStore(activity.getCustomerId()));
        movement.setStartDateTime(new Date());
        movement.setType(isForNextTime ? SkuMovementType.FOR_NEXT_TIME : SkuMovementType.MOVEMENT);
        movement.setNextTimeState(isForNextTime ? SkuMovementNextTimeState.PROMISED : SkuMovementNextTimeState.NOT_SET);
        movement.setState(SkuMovementState.NEW);
        movement.setCode("");

        // With a source movement, its description and reason are copied and its id is recorded, so
        // canceling the new movement later restores the source one.
        if (sourceMovement != null) {
            movement.setDescription(sourceMovement.getDescription());
            movement.setBasedOnForNextTimeId(sourceMovement.getId());
            movement.setReasonId(sourceMovement.getReasonId());

            for (SkuMovementItem srcItem : sourceMovement.getItems()) {
                // Only Active source items are copied, and each copy is pointed at the new
                // movement before it joins the collection.
                if (srcItem.getState().equals(EntityState.Active)) {
                    SkuMovementItem destItem = SkuMovementItem.createInstance(srcItem);
                    destItem.setSkuMovement(movement);
                    movement.getItems().add(destItem);
                }
            }
        } else {
            movement.setDescription("");
        }

        return movement;
    }

    public static SkuMovement createInstance(ActivitySfa activity, SkuMovementReason reason, SkuStoreItem storeItem) {
        // Moves the store item's whole current amount.
        return createInstance(activity, reason, storeItem, storeItem.getAmount());
    }

    /**
     * Builds a NEW movement out of the customer's store for one store item. A predefined target
     * store of the reason wins; otherwise a CENTRAL target type picks the first central store, and
     * any other type picks the current user's store. With neither set, the movement has no target.
     */
    public static SkuMovement createInstance(ActivitySfa activity, SkuMovementReason reason, SkuStoreItem storeItem, SfaDecimal amount) {
        // create and fill new instance
        SkuMovement movement = new SkuMovement();
        movement.setCreatedInActivity(activity);
        movement.setPurpose(storeItem.getPurpose());
        movement.setSourceStore(SkuStore.getCustomerStore(activity.getCustomerId()));
        if (reason.getTargetStoreTypeId() != null || reason.getPredefinedTargetStoreId() != null) {
            if (reason.getPredefinedTargetStoreId() != null) {
                movement.setTargetStoreId(reason.getPredefinedTargetStoreId());
            } else if (reason.getTargetStoreTypeId().equals(CatalogContainer.SkuStoreTypes.CENTRAL)) {
                movement.setTargetStore(SkuStore.getFirstCentralStore());
            } else {
                movement.setTargetStore(SkuStore.getUserStore(User.getCurrentId()));
            }
        }
        movement.setStartDateTime(new Date());
        movement.setType(SkuMovementType.MOVEMENT);
        movement.setNextTimeState(SkuMovementNextTimeState.NOT_SET);
        movement.setState(SkuMovementState.NEW);
        movement.setDescription("");
        movement.setCode("");
        movement.setReasonId(reason.getId());

        // The single item takes the given amount, which may be less than what the store item
        // holds.
        SkuMovementItem movementItem = SkuMovementItem.createInstance(storeItem, amount);
        movementItem.setSkuMovement(movement);
        movement.getItems().add(movementItem);

        return movement;
    }

    /**
     * Builds an empty NEW movement without an activity. The source and target become the current
     * user's store only when the reason names the PERSONAL store type; otherwise they stay null.
     */
    public static SkuMovement createInstance(SkuMovementReason reason) {
        // create and fill new instance
        SkuMovement movement = new SkuMovement();
        movement.setPurpose(reason.getPurpose());

        if (reason.getSourceStoreTypeId() != null && reason.getSourceStoreTypeId().equals(CatalogContainer.SkuStoreTypes.PERSONAL)) {
            movement.setSourceStore(SkuStore.getUserStore(User.getCurrentId()));
        }
        if (reason.getTargetStoreTypeId() != null && reason.getTargetStoreTypeId().equals(CatalogContainer.SkuStoreTypes.PERSONAL)) {
            movement.setTargetStore(SkuStore.getUserStore(User.getCurrentId()));
        }

        movement.setStartDateTime(new Date());
        movement.setType(SkuMovementType.MOVEMENT);
        movement.setNextTimeState(SkuMovementNextTimeState.NOT_SET);
        movement.setState(SkuMovementState.NEW);
        movement.setDescription("");
        movement.setCode("");
        
        movement.setReason(reason);

        return movement;
    }

    /**
     * No source store is set, so sending this movement deducts nothing from any store.
     */
    public static SkuMovement createInstance(SkuMovementReason reason, SkuStore targetStore) {
        // create and fill new instance
        SkuMovement movement = new SkuMovement();
        movement.setPurpose(reason.getPurpose());

        movement.setTargetStore(targetStore);

        movement.setStartDateTime(new Date());
        movement.setType(SkuMovementType.MOVEMENT);
        movement.setNextTimeState(SkuMovementNextTimeState.NOT_SET);
        movement.setState(SkuMovementState.NEW);
        movement.setDescription("");
        movement.setCode("");
        
        movement.setReason(reason);

        return movement;
    }

    public static SkuMovement createInstance(Sale sale) throws SQLException {
        return createInstanceInternal(sale, true);
    };

    public static SkuMovement createCancelInstance(Sale sale) throws SQLException {
        return createInstanceInternal(sale, false);
    }

    /**
     * Builds and saves an already FINISHED movement for a van sale. An issue (isVanSellIssue true)
     * takes goods from the cash register's user store with reason STORE_ISSUE. A cancel puts them
     * back with reason STORE_RECEIPT. The sale becomes the parent, and each store item is adjusted
     * and saved right away.
     */
    private static SkuMovement createInstanceInternal(Sale sale, boolean isVanSellIssue) {
        CashRegister cashRegister = sale.getCashRegister();
        SkuStore userStore = cashRegister.getUserStore();
        UUID reasonId = isVanSellIssue ? CatalogContainer.SkuMovementReasons.STORE_ISSUE : CatalogContainer.SkuMovementReasons.STORE_RECEIPT;
        SkuMovementReason reason = SfaApp.getInstance().getDao(SkuMovementReason.class).load(reasonId);
        Date now = new Date();
        SkuMovement movement = new SkuMovement();

        movement.setPurpose(reason.getPurpose());
        movement.setTargetStore(isVanSellIssue ? null : userStore);
        movement.setSourceStore(isVanSellIssue ? userStore : null);
        movement.setStartDateTime(now);
        movement.setFinishDateTime(now);
        movement.setType(SkuMovementType.MOVEMENT);
        movement.setNextTimeState(SkuMovementNextTimeState.NOT_SET);
        movement.setState(SkuMovementState.FINISHED);
        movement.setDescription("");        
        movement.setCode("");
        movement.setReason(reason);

        movement.setCreatedInActivity(sale.getActivity());
        movement.setParent(sale);
        
        // The counter is keyed by the register id, so two registers never share numbers.
        int saleNumber = VAN_SELLING_CODE_SEQUENCE_GENERATOR.inc(cashRegister.getId().toString());        
        // For example, register code "AB" with counter 42 gives the code "AB000042"; the %06d
        // pattern pads to at least six digits.
        movement.setCode(cashRegister.getCode() + String.format("%06d", saleNumber));
        
        // The movement is saved before its items are built, so each new item refers to a stored
        // movement.
        movement.save();

        // The register records the last number it used.
        cashRegister.setSequenceCode(saleNumber);

        for (SaleItem saleItem : sale.getItems()) {
            // Inactive sale items are skipped.
            if (saleItem.getState() != EntityState.Active) {
                continue;
            }

            // Sale items with zero or negative amounts produce no movement item.
            if (!saleItem.getAmount().moreThan(SfaDecimal.ZERO)) {
                continue;
            }

            // The item amount is taken in basic units, and the item joins the collection before
            // the store item is looked up.
            SkuMovementItem newItem = new SkuMovementItem(movement, saleItem, saleItem.getSku(), saleItem.getAmountOfBasicUnits());
            movement.getItems().add(newItem);

            SkuStoreItem userStoreItem = userStore.getItems().findEqualItem(newItem);
            
            // A SKU missing from the user store is only logged; its movement item stays in the
            // collection but no store amount changes.
            if (userStoreItem == null) {
                LogMessage.logWarning("SkuMovement.createInstance - nebyla nalezena položka na skladě, SkuId = " + newItem.getSkuId() + ", SkuMovementId = " + movement.getId() + ", SaleId = " + sale.getId());
                continue;
            }
            
            // A shortfall is only logged and the change still happens. For example, a store
            // holding 2 that issues 5 ends at -3.
            if (userStoreItem.getAmount().lessThan(newItem.getAmount())) {
                LogMessage.logWarning("SkuMovement.createInstance - na skladě je menší množství, než se vyskladňuje. SkuId = " + newItem.getSkuId() + ", SkuMovementId = " + movement.getId() + ", SaleId = " + sale.getId() + ", položek na skladě = " + userStoreItem.getAmount() + ", položek k vyskladnění = " + newItem.getAmount());
            }

            // výdej snižuje množství na skladu pokladny, storno ho vrací
            int signum = isVanSellIssue ? -1 : 1;
            
            // The issue subtracts and the cancel adds: with an amount of 3, the store item changes
            // by -3 for a sale and by +3 for its cancel.
            userStoreItem.addAmount(newItem.getAmount().multiply(signum));
            userStoreItem.save();
        }

        return movement;
    }
    
    /**
     * Records an edit of a store item as a FINISHED movement from its store to the same store,
     * with the store item as parent. The movement, one copied item and the store item are each
     * saved.
     */
    public static SkuMovement createMovementForEdit(SkuStoreItem skuStoreItem, UUID createInActivityId) {
        Date now = new Date();
        SkuStore userStore = skuStoreItem.getSkuStore();
        SkuMovementReason reason = SkuMovementReason.findReasonForEditStoreItem(skuStoreItem, userStore, userStore);

    	// Without a matching edit reason nothing is created or saved, and callers get null.
    	if (reason == null) {
    		return null;
    	}
    	
        SkuMovement movement = new SkuMovement();

        movement.setPurpose(skuStoreItem.getPurpose());
        movement.setTargetStore(userStore);
        movement.setSourceStore(userStore);
        movement.setStartDateTime(now);
        movement.setFinishDateTime(now);
        movement.setType(SkuMovementType.MOVEMENT);
        movement.setNextTimeState(SkuMovementNextTimeState.NOT_SET);
        movement.setState(SkuMovementState.FINISHED);
        movement.setDescription("");        
        movement.setCode("");
        movement.setReason(reason);

        movement.setCreatedInActivityId(createInActivityId);
        movement.setParent(skuStoreItem);
        
        // Saved before the item, because the item takes its movement id from movement.getId()
        // instead of joining the collection.
        movement.save();

        SkuMovementItem newItem = SkuMovementItem.createInstance(skuStoreItem);
        // Prices are cleared, so this movement contributes nothing to getTotalPrice.
        newItem.setTotalPrice(null);
        newItem.setPricePerUnit(null);
        newItem.setSkuMovementId(movement.getId());
        
        newItem.save();
        
        skuStoreItem.save();
        
        return movement;
    }

    /**
     * Find item with equal sourcestore item ID
     */
    public SkuMovementItem getItemForStoreItem(UUID sourceStoreItemId) {
        // Returns the first Active item linked to that source store item, or null; items without a
        // link never match.
        for (SkuMovementItem iterationItem : this.getItems()) {
            if (iterationItem.getSourceStoreItemId() != null && iterationItem.getSourceStoreItemId().equals(sourceStoreItemId)) {
                return iterationItem;
            }
        }
        return null;
    }

    /**
     * Find item with equal SKU ID
     */
    public SkuMovementItem getItemForSku(UUID skuId) {
        for (SkuMovementItem iterationItem : this.getItems()) {
            // Returns the first item with that SKU, even when several items share it.
            if (iterationItem.getSkuId().equals(skuId)) {
                return iterationItem;
            }
        }
        return null;
    }

    /**
     * Find item with equal SKU, particular item flag and inventory number
     */
    public SkuMovementItem getItemForSku(SkuStoreItem item) {
        for (SkuMovementItem iterationItem : this.getItems()) {
            // Matches SKU, particular-item flag and inventory number; the serial number is not
            // compared, so the first of such items wins.
            if (iterationItem.getSkuId().equals(item.getSkuId()) && iterationItem.getIsParticularItem().equals(item.getIsParticularItem()) && iterationItem.getInventoryNumber().equals(item.getInventoryNumber())) {
                return iterationItem;
            }
        }
        return null;
    }

    /**
     * Copies the identifying data of a stock item into a new movement item, takes the price per
     * basic unit from the SKU and links the store item as source. The amount is not set here.
     */
    public SkuMovementItem addItem(SkuStoreItem item) {
        SkuMovementItem movementItem = new SkuMovementItem();

        movementItem.setSkuMovement((SkuMovement)this);
        movementItem.setSku(item.getSku());
        movementItem.setIsParticularItem(item.getIsParticularItem());
        movementItem.setParticularItemId(item.getParticularItemId());
        movementItem.setSerialNumber(item.getSerialNumber());
        movementItem.setInventoryNumber(item.getInventoryNumber());
        movementItem.setDescription(item.getDescription());
        movementItem.setPricePerUnit(item.getSku().getPricePerBasicUnit());
        movementItem.setSourceStoreItem(item);
        movementItem.setRevisionDate(item.getRevisionDate());

        // Only a customer-complaint parent is passed down to the item.
        if (this.getParentType() != null && this.getParentType().equals(getServerType(CustomerComplaint.class))) {
            movementItem.setParentType(this.getParentType());
            movementItem.setParentId(this.getParentId());
        }

        this.getItems().add(movementItem);

        return movementItem;
    }

    /**
     * Builds a non-particular item with empty text fields and no source store link, priced from
     * the SKU.
     */
    public SkuMovementItem addItem(Sku sku) {
        SkuMovementItem movementItem = new SkuMovementItem();
        movementItem.setSkuMovement((SkuMovement)this);
        movementItem.setSku(sku);
        movementItem.setIsParticularItem(false);
        movementItem.setParticularItemId(null);
        movementItem.setSerialNumber("");
        movementItem.setInventoryNumber("");
        movementItem.setDescription("");
        movementItem.setPricePerUnit(sku.getPricePerBasicUnit());
        movementItem.setRevisionDate(null);

        this.getItems().add(movementItem);

        return movementItem;
    }

    /**
     * Lists at most five items as amount and SKU name, then adds an ellipsis. For example, seven
     * items give five entries followed by ", ..."; exactly five items give no ellipsis.
     */
    public String getItemsDescription() {
        String result = "";
        int i = 0;
        for (SkuMovementItem item : this.getItems()) {
            if (!result.isEmpty()) {
                result += ", ";
            }
            if (i >= 5) {
                result += "...";
                break;
            }
            result += TextUtils.formatDecimal(item.getAmount()) + "x " + item.getSku().getName();
            i++;
        }

        return result;
    }

    /**
     * Display descriptors for movement lists, each pairing a string resource label with a value
     * type; the store properties format the store through the default name formatter.
     */
    public static class Properties {
        public static final DateProperty START_DATE_TIME = new DateProperty(R.string.created_date);
        public static final StringProperty CODE = new StringProperty(R.string.code);
        public static final EntityObjectProperty<SkuStore> SOURCE_STORE = new EntityObjectProperty<SkuStore>(R.string.sku_movement_source_store, new DefaultNameFormatter<SkuStore>());
        public static final EntityObjectProperty<SkuStore> TARGET_STORE = new EntityObjectProperty<SkuStore>(R.string.sku_movement_target_store, new DefaultNameFormatter<SkuStore>());
    }

    @Override
    public String getName(Context context) {
        // The description serves as the display name, whatever the context.
        return _description;
    }
    
    @JSON(include = false)
    public SfaDecimal getTotalPrice() {
        // Sums the total price of every item, skipping items with none; an empty collection gives
        // zero.
        SfaDecimal result = SfaDecimal.ZERO;
        
        for (SkuMovementItem item : this.getItems()) {
            if (item.getTotalPrice() != null) {
                result = result.add(item.getTotalPrice());
            }
        }
        
        return result;
    }
    
    /**
     * Unlike getItemsDescription, it lists every item, and adds the inventory number in
     * parentheses when it is not empty.
     */
    public String getItemsFullDescription() {
        String result = "";
        for (SkuMovementItem item : this.getItems()) {
            if (!result.isEmpty()) {
                result += ", ";
            }
            result += TextUtils.formatDecimal(item.getAmount()) + "x " + item.getSku().getName();
            if (!item.getInventoryNumber().isEmpty()) {
                result += " (" + item.getInventoryNumber() + ")";
            }
        }

        return result;
    }
}

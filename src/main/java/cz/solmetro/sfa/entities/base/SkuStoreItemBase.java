/*
 * Represents one stock line of a store, mapped to tblSkuStoreItem: an amount of one SKU held for
 * one purpose, optionally marked as a particular item with its own id, serial and inventory
 * number. Setters send old and new values to requestUpload before assigning, and addAmount
 * requests an upload only for a nonzero change. The store, SKU and purpose are stored as ids and
 * loaded through the DAO on every getter call. isEqualTo matches the line against a movement item,
 * getActualAmount subtracts quantities held by other new movements of the same activity, and
 * convertToParticularItem splits one unit off into a new particular line, recording the change as
 * two finished movements.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ParticularItemProperty;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuMovementNextTimeState;
import cz.solmetro.sfa.entities.SkuMovementReason;
import cz.solmetro.sfa.entities.SkuMovementState;
import cz.solmetro.sfa.entities.SkuMovementType;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.entities.SkuStoreItemPurpose;
import cz.solmetro.sfa.filters.SkuMovementFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuStoreItemBase extends UploadableEntity implements Serializable {

	private static final long serialVersionUID = 294463651019860443L;

	public static final String FIELD_NAME_AMOUNT = "amount";
	public static final String FIELD_NAME_REVISION_DATE = "revision_date";
	public static final String FIELD_NAME_IS_PARTICULAR_ITEM = "is_particular_item";
	public static final String FIELD_NAME_PARTICULAR_ITEM_ID = "particular_item_id";
	public static final String FIELD_NAME_SKU_STORE_ID = "sku_store_id";
	public static final String FIELD_NAME_SKU_ID = "sku_id";
	public static final String FIELD_NAME_PURPOSE_ID = "purpose_id";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_DESCRIPTION = "description";
    public static final String FIELD_NAME_SERIAL_NUMBER = "serial_number";
    public static final String FIELD_NAME_INVENTORY_NUMBER = "inventory_number";

	public static final String TABLE_NAME = "tblSkuStoreItem";

	public static class Properties {
		/**
		 * A single shared ParticularItemProperty labelled with the is_particular_item string
		 * resource.
		 */
		public static final ParticularItemProperty IS_PARTICULAR_ITEM = new ParticularItemProperty(R.string.is_particular_item);
	}

	@DatabaseField(columnName = FIELD_NAME_IS_PARTICULAR_ITEM, canBeNull = false)
	private Boolean _isParticularItem;
	/**
	 * Nullable, unlike the flag; isEqualTo treats two null ids as equal.
	 */
	@DatabaseField(columnName = FIELD_NAME_PARTICULAR_ITEM_ID, canBeNull = true)
	private UUID _particularItemId;
	@DatabaseField(columnName = FIELD_NAME_AMOUNT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _amount;
    @DatabaseField(columnName = FIELD_NAME_SERIAL_NUMBER, canBeNull = false)
    private String _serialNumber;
    @DatabaseField(columnName = FIELD_NAME_INVENTORY_NUMBER, canBeNull = false)
    private String _inventoryNumber;
	@DatabaseField(columnName = FIELD_NAME_SKU_STORE_ID, canBeNull = false)
	private UUID _skuStoreId;
	@DatabaseField(columnName = FIELD_NAME_SKU_ID, canBeNull = false)
	private UUID _skuId;
	@DatabaseField(columnName = FIELD_NAME_PURPOSE_ID, canBeNull = false)
	private UUID _purposeId;
	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;
	@DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
	private String _description;
	/**
	 * One of the two nullable columns; updateFromJson reads it with the optional flag set.
	 */
	@DatabaseField(columnName = FIELD_NAME_REVISION_DATE, canBeNull = true, persisterClass = SfaDateType.class)
	private SfaDate _revisionDate;

	@JSON(include = true)
	public Boolean getIsParticularItem() {
		return _isParticularItem;
	}

	public void setIsParticularItem(Boolean isParticularItem) {
        // As in the other setters, requestUpload receives the previous value because it is called
        // before the field is replaced.
        this.requestUpload(this._isParticularItem, isParticularItem);
		this._isParticularItem = isParticularItem;
	}

	@JSON(include = true)
	public SfaDecimal getAmount() {
		return _amount;
	}

	public void setAmount(SfaDecimal amount) {
        this.requestUpload(this._amount, amount);
		this._amount = amount;
	}

	/**
	 * Adds a signed change to the stored amount; for example an amount of 5 with a change of -1
	 * becomes 4. A zero change returns before requestUpload, so the item is not marked for upload.
	 */
	public void addAmount(SfaDecimal amount) {
	    if (amount.equals(SfaDecimal.ZERO)) {
	        // pokud se nemeni, tak nepotrebujeme zadne upload
	        return;
        }
        // The no-argument requestUpload is used because a nonzero change already means the value
        // differs.
        this.requestUpload();
		this._amount = this._amount.add(amount);
	}

	@JSON(include = true)
	public String getSerialNumber() {
		return _serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
        this.requestUpload(this._serialNumber, serialNumber);
		this._serialNumber = serialNumber;
	}

	@JSON(include = true)
	public String getInventoryNumber() {
		return _inventoryNumber;
	}

	public void setInventoryNumber(String inventoryNumber) {
        this.requestUpload(this._inventoryNumber, inventoryNumber);
		this._inventoryNumber = inventoryNumber;
	}

    @JSON(include = true)
    public UUID getSkuStoreId() {
        return _skuStoreId;
    }

    public void setSkuStore(SkuStore skuStore) {
        // The upload request is given a null id when skuStore is null, but the following line
        // reads skuStore.getId() directly.
        this.requestUpload(this._skuStoreId, skuStore != null ? skuStore.getId() : null);
        this._skuStoreId = skuStore.getId();
    }

    public void setSkuStoreId(UUID skuStoreId) {
        this.requestUpload(this._skuStoreId, skuStoreId);
        this._skuStoreId = skuStoreId;
    }

    @JSON(include = false)
    public SkuStore getSkuStore() {
        // Loads the store through the DAO on every call; nothing is cached, and the getter is
        // excluded from JSON output.
        return this.getDao(SkuStore.class).load(this._skuStoreId);
    }

    @JSON(include = true)
    public UUID getSkuId() {
        return _skuId;
    }

    public void setSku(Sku sku) {
        this.requestUpload(this._skuId, sku != null ? sku.getId() : null);
        this._skuId = sku.getId();
    }

    public void setSkuId(UUID skuId) {
        this.requestUpload(this._skuId, skuId);
        this._skuId = skuId;
    }

    @JSON(include = false)
    public Sku getSku() {
        return this.getDao(Sku.class).load(this._skuId);
    }

    @JSON(include = true)
    public UUID getPurposeId() {
        return _purposeId;
    }

    public void setPurpose(SkuStoreItemPurpose purpose) {
        this.requestUpload(this._purposeId, purpose != null ? purpose.getId() : null);
        this._purposeId = purpose.getId();
    }

    public void setPurposeId(UUID purposeId) {
        this.requestUpload(this._purposeId, purposeId);
        this._purposeId = purposeId;
    }

    @JSON(include = false)
    public SkuStoreItemPurpose getPurpose() {
        return this.getDao(SkuStoreItemPurpose.class).load(this._purposeId);
    }

	@JSON(include = true)
	public EntityState getState() {
		return _state;
	}

	public void setState(EntityState state) {
        this.requestUpload(this._state, state);
		this._state = state;
	}

	@JSON(include = true)
	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
        this.requestUpload(this._description, description);
		this._description = description;
	}

    @JSON(include = true)
    public SfaDate getRevisionDate() {
        return _revisionDate;
    }

    public void setRevisionDate(SfaDate revisionDate) {
        this.requestUpload(this._revisionDate, revisionDate);
        this._revisionDate = revisionDate;
    }

	@JSON(include = true)
	public UUID getParticularItemId() {
		return _particularItemId;
	}

	public void setParticularItemId(UUID particularItemId) {
        this.requestUpload(this._particularItemId, particularItemId);
        this._particularItemId = particularItemId;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // SerialNumber, InventoryNumber and Description are read with the two-argument GetString,
        // while RevisionDate and ParticularItemID are read as optional, matching their nullable
        // columns.
        this.setId(JsonUtility.GetUUID(json, "Id", false));
        this.updateProperties(
            JsonUtility.GetBoolean(json, "IsParticularItem", false),
            JsonUtility.GetSfaDecimal(json, "Amount", false),
            JsonUtility.GetString(json, "SerialNumber"),
            JsonUtility.GetString(json, "InventoryNumber"),
            JsonUtility.GetUUID(json, "SkuStoreId", false),
            JsonUtility.GetUUID(json, "SkuId", false),
            JsonUtility.GetUUID(json, "PurposeId", false),
            JsonUtility.GetEnum(json, "State", false, EntityState.class),
            JsonUtility.GetString(json, "Description"),
            JsonUtility.GetSfaDate(json, "RevisionDate", true),
            JsonUtility.GetUUID(json, "ParticularItemID", true)
        );
	}

	/**
	 * Assigns all eleven fields directly, bypassing requestUpload, in the order the JSON values
	 * are passed.
	 */
	public void updateProperties(Boolean isParticularItem, SfaDecimal amount, String serialNumber, String inventoryNumber, UUID skuStoreId, UUID skuId, UUID purposeId, EntityState state, String description, SfaDate revisionDate, UUID particularItemId) {
		this._isParticularItem =  isParticularItem;
		this._amount = amount;
        this._serialNumber = serialNumber;
        this._inventoryNumber = inventoryNumber;
        this._skuStoreId = skuStoreId;
        this._skuId = skuId;
        this._purposeId = purposeId;
        this._state = state;
        this._description = description;
        this._revisionDate = revisionDate;
        this._particularItemId = particularItemId;
    }

	@Override
	public void finishUpload() {
		this.setNotChanged();
	}

    public boolean isEqualTo(SkuMovementItem smi) {
        // Matches on the particular-item flag, the particular item id (two nulls count as equal),
        // the SKU id, and this line's purpose against the purpose of the movement that owns smi,
        // since the movement item is compared through its parent movement.
        return (this.getIsParticularItem().equals(smi.getIsParticularItem()) &&
                (this.getParticularItemId() == null ? smi.getParticularItemId() == null
                        : this.getParticularItemId().equals(smi.getParticularItemId())) &&
                this.getSkuId().equals(smi.getSkuId()) &&
                this.getPurposeId().equals(smi.getSkuMovement().getPurposeId()));
    }

    /**
     * Starts from the stored amount and subtracts what other NEW movements created in the same
     * activity with this line's purpose already take from it; for example 10 on store with two
     * such movements holding 3 and 2 gives 5.
     */
    @JSON(include = false)
    public SfaDecimal getActualAmount(SkuMovement skuMovement) {
        SkuMovementFilter movementFilter = new SkuMovementFilter();
        movementFilter.State = SkuMovementState.NEW;
        movementFilter.CreatedInActivityId = skuMovement.getCreatedInActivityId();
        movementFilter.PurposeId = this._purposeId;
        SfaDecimal actualAmount = this.getAmount();
        for (SkuMovement sm : this.getDao(SkuMovement.class).getByFilter(movementFilter)) {
            // The movement passed in is matched by id, so its own quantity is never subtracted.
            if (sm.getId().equals(skuMovement.getId())) {
                // vlastniho sebe nepocitam
                continue;
            }
            // Movements without an item for this store line leave the amount unchanged.
            SkuMovementItem smItem = sm.getItemForStoreItem(this.getId());
            if (smItem != null) {
                actualAmount = actualAmount.subtract(smItem.getAmount());
            }
        }
        return actualAmount;
    }

    @JSON(include = false)
    public SkuStoreItem convertToParticularItem() {
        Date currentDate = new Date();

        SkuStoreItem skuStoreItem = (SkuStoreItem)this;
        // Outgoing reason is looked up with this store as source and no target, the incoming one
        // with no source and this store as target; both are needed before anything is written.
        SkuMovementReason outgoingReason = SkuMovementReason.findReasonForEditStoreItem(skuStoreItem, this.getSkuStore(), null);
        SkuMovementReason incomingReason = SkuMovementReason.findReasonForEditStoreItem(skuStoreItem, null, this.getSkuStore());
        if (outgoingReason == null || incomingReason == null) {
            return null;
        }

        //vytvorime item na odvod a prijem
        SkuMovement sm = new SkuMovement();
        sm.setPurpose(this.getPurpose());
        sm.setTargetStore(null);
        sm.setSourceStore(this.getSkuStore());
        sm.setStartDateTime(currentDate);
        sm.setFinishDateTime(currentDate);
        sm.setType(SkuMovementType.MOVEMENT);
        sm.setNextTimeState(SkuMovementNextTimeState.NOT_SET);
        sm.setState(SkuMovementState.FINISHED);
        sm.setDescription("");
        sm.setCode("");
        sm.setReason(outgoingReason);
        sm.setParent(this);
        // The movement is saved before its item, and only afterwards is its id read into
        // smi.setSkuMovementId.
        sm.save();

        // One unit of this line leaves the store, with both price fields cleared.
        SkuMovementItem smi = SkuMovementItem.createInstance(skuStoreItem, SfaDecimal.ONE);
        smi.setTotalPrice(null);
        smi.setPricePerUnit(null);
        smi.setSkuMovementId(sm.getId());
        smi.save();

        // The incoming counterpart mirrors the outgoing movement with source and target swapped
        // and the incoming reason.
        sm = new SkuMovement();
        sm.setPurpose(this.getPurpose());
        sm.setTargetStore(this.getSkuStore());
        sm.setSourceStore(null);
        sm.setStartDateTime(currentDate);
        sm.setFinishDateTime(currentDate);
        sm.setType(SkuMovementType.MOVEMENT);
        sm.setNextTimeState(SkuMovementNextTimeState.NOT_SET);
        sm.setState(SkuMovementState.FINISHED);
        sm.setDescription("");
        sm.setCode("");
        sm.setReason(incomingReason);
        sm.setParent(this);
        sm.save();

        smi = SkuMovementItem.createInstance(skuStoreItem, SfaDecimal.ONE);
        smi.setTotalPrice(null);
        smi.setPricePerUnit(null);
        smi.setSkuMovementId(sm.getId());
        // Only the incoming item is marked particular and given a freshly generated particular id,
        // which the new store line then copies.
        smi.setIsParticularItem(true);
        smi.setParticularItemId(UUID.randomUUID());
        smi.save();

        //updatneme existujici item
        this.addAmount(SfaDecimal.ONE.multiply(-1));
        this.save();

        SkuStoreItem newItem = new SkuStoreItem();
        newItem.setState(EntityState.Active);
        newItem.setSkuStore(this.getSkuStore());
        newItem.setSkuId(this.getSkuId());
        newItem.setPurpose(this.getPurpose());
        // The particular flag, id, serial and inventory numbers, revision date and description are
        // copied from the incoming movement item, so the new line and its movement carry the same
        // identity.
        newItem.setIsParticularItem(smi.getIsParticularItem());
        newItem.setParticularItemId(smi.getParticularItemId());
        newItem.setSerialNumber(smi.getSerialNumber());
        newItem.setInventoryNumber(smi.getInventoryNumber());
        newItem.setRevisionDate(smi.getRevisionDate());
        newItem.setDescription(smi.getDescription());
        // The new line always holds exactly one unit, matching the unit taken from this line.
        newItem.setAmount(SfaDecimal.ONE);
        newItem.save();

        return newItem;
    }

	/**
	 * Orders items by their SKU names using a Collator for the default locale; every comparison
	 * loads both SKUs through the DAO via getSku.
	 */
	public static final Comparator<SkuStoreItem> nameComparator = new Comparator<SkuStoreItem>() {
		@Override
		public int compare(SkuStoreItem itemOne, SkuStoreItem itemTwo) {
			return Collator.getInstance().compare(itemOne.getSku().getName(), itemTwo.getSku().getName());
		}
	};

}

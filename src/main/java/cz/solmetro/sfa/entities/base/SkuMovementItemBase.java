/*
 * Persists one line of a stock movement as an ORMLite row: which SKU moves, how much, from which
 * source store item to which target store item, with prices, identification numbers and an
 * optional parent of any entity type. Each public setter passes the old and new value to
 * requestUpload along with storing the new one. Getters for related entities hold no reference and
 * load by id through getDao on each call. Server JSON enters through updateFromJson, which parses
 * every value and hands them to updateProperties. canUpload and finishUpload take part in
 * uploading, and the static createInstance factories build unsaved movement items from another
 * movement item or from a store item.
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
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ParticularItemProperty;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.ui.listeners.ISkuProvider;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Comparator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base whose concrete type is SkuMovementItem, the class every factory here instantiates;
 * getSku satisfies ISkuProvider.
 */
public abstract class SkuMovementItemBase extends UploadableEntity implements Serializable, ISkuProvider
{

	/**
	 * Table name in database.
	 */
	public static final String TABLE_NAME = "tblSkuMovementItem";

	public static final String FIELD_NAME_SKU_MOVEMENT_ID = "sku_movement_id";

	public static final String FIELD_NAME_SKU_ID = "sku_id";

	public static final String FIELD_NAME_AMOUNT = "amount";

	public static final String FIELD_NAME_SOURCE_STORE_ITEM_ID = "source_store_item_id";

	public static final String FIELD_NAME_TARGET_STORE_ITEM_ID = "target_store_item_id";

	public static final String FIELD_NAME_PARENT_ID = "parent_id";

	public static final String FIELD_NAME_PARENT_TYPE = "parent_type";

	public static final String FIELD_NAME_STATE = "state";

	public static final String FIELD_NAME_PRICE_PER_UNIT = "price_per_unit";

	public static final String FIELD_NAME_TOTAL_PRICE = "total_price";

	public static final String FIELD_NAME_SERIAL_NUMBER = "serial_number";

	public static final String FIELD_NAME_INVENTORY_NUMBER = "inventory_number";

	public static final String FIELD_NAME_DESCRIPTION = "description";

	public static final String FIELD_NAME_REVISION_DATE = "revision_date";

	public static final String FIELD_NAME_IS_PARTICULAR_ITEM = "is_particular_item";

	public static final String FIELD_NAME_PARTICULAR_ITEM_ID = "particular_item_id";

	/**
	 * Serial version UID for serialization.
	 */
	private static final long serialVersionUID = -5901395348740279840L;

	/**
	 * Getters marked include = true are emitted by flexjson serialization; the entity-loading
	 * getters are marked include = false, so serializing an item does not trigger database loads.
	 */
	@JSON(include = true)
	public Boolean getIsParticularItem()
	{
		return _isParticularItem;
	}

	public void setIsParticularItem(Boolean isParticularItem)
	{
		// requestUpload runs before the assignment so it still receives the previous value;
		// swapping the two lines would pass the new value twice.
		requestUpload(_isParticularItem, isParticularItem);
		_isParticularItem = isParticularItem;
	}

	@JSON(include = true)
	public SfaDecimal getAmount()
	{
		return _amount;
	}

	public void setAmount(SfaDecimal amount)
	{
		requestUpload(_amount, amount);
		_amount = amount;
	}

	@JSON(include = true)
	public String getSerialNumber()
	{
		return _serialNumber;
	}

	public void setSerialNumber(String serialNumber)
	{
		requestUpload(_serialNumber, serialNumber);
		_serialNumber = serialNumber;
	}

	@JSON(include = true)
	public String getInventoryNumber()
	{
		return _inventoryNumber;
	}

	public void setInventoryNumber(String inventoryNumber)
	{
		requestUpload(_inventoryNumber, inventoryNumber);
		_inventoryNumber = inventoryNumber;
	}

	@JSON(include = true)
	public UUID getSkuMovementId()
	{
		return _skuMovementId;
	}

	/**
	 * A null movement yields a null id, but the sku_movement_id column is declared not-null, so a
	 * real movement must be set before the row is stored.
	 */
	public void setSkuMovement(SkuMovement skuMovement)
	{
		requestUpload(_skuMovementId, (skuMovement == null) ? null : skuMovement.getId());
		_skuMovementId = (skuMovement == null) ? null : skuMovement.getId();
	}

	public void setSkuMovementId(UUID skuMovementId)
	{
		requestUpload(this._skuMovementId, skuMovementId);
		this._skuMovementId = skuMovementId;
	}

	@JSON(include = false)
	public SkuMovement getSkuMovement()
	{
		// Loads the movement from its DAO on every call; repeated calls mean repeated database
		// reads.
		return getDao(SkuMovement.class).load(_skuMovementId);
	}

	@JSON(include = true)
	public UUID getSkuId()
	{
		return _skuId;
	}

	public void setSku(Sku sku)
	{
		requestUpload(_skuId, ((sku == null) ? null : sku.getId()));
		_skuId = (sku == null) ? null : sku.getId();
	}

	public void setSkuId(UUID skuId)
	{
		requestUpload(this._skuId, skuId);
		this._skuId = skuId;
	}

	/**
	 * Implements ISkuProvider by loading the Sku row for _skuId on each call.
	 */
	@Override
	@JSON(include = false)
	public Sku getSku()
	{
		return getDao(Sku.class).load(_skuId);
	}

	@JSON(include = true)
	public UUID getSourceStoreItemId()
	{
		return _sourceStoreItemId;
	}

	public void setSourceStoreItem(SkuStoreItem sourceItem)
	{
		requestUpload(_sourceStoreItemId, (sourceItem == null) ? null : sourceItem.getId());
		_sourceStoreItemId = (sourceItem == null) ? null : sourceItem.getId();
	}

	public void setSourceStoreItemId(UUID sourceStoreItemId)
	{
		requestUpload(this._sourceStoreItemId, sourceStoreItemId);
		this._sourceStoreItemId = sourceStoreItemId;
	}

	@JSON(include = false)
	public SkuStoreItem getSourceStoreItem()
	{
		return getDao(SkuStoreItem.class).load(_sourceStoreItemId);
	}

	@JSON(include = true)
	public UUID getTargetStoreItemId()
	{
		return _targetStoreItemId;
	}

	public void setTargetStoreItem(SkuStoreItem targetItem)
	{
		requestUpload(_targetStoreItemId, (targetItem == null) ? null : targetItem.getId());
		_targetStoreItemId = (targetItem == null) ? null : targetItem.getId();
	}

	public void setTargetStoreItemId(UUID targetStoreItemId)
	{
		requestUpload(this._targetStoreItemId, targetStoreItemId);
		this._targetStoreItemId = targetStoreItemId;
	}

	@JSON(include = false)
	public SkuStoreItem getTargetStoreItem()
	{
		return getDao(SkuStoreItem.class).load(_targetStoreItemId);
	}

	@JSON(include = true)
	public EntityState getState()
	{
		return _state;
	}

	public void setState(EntityState state)
	{
		requestUpload(_state, state);
		_state = state;
	}

	@JSON(include = true)
	public SfaDecimal getPricePerUnit()
	{
		return _pricePerUnit;
	}

	public void setPricePerUnit(SfaDecimal pricePerUnit)
	{
		requestUpload(_pricePerUnit, pricePerUnit);
		_pricePerUnit = pricePerUnit;
	}

	@JSON(include = true)
	public SfaDecimal getTotalPrice()
	{
		return _totalPrice;
	}

	public void setTotalPrice(SfaDecimal totalPrice)
	{
		requestUpload(_totalPrice, totalPrice);
		_totalPrice = totalPrice;
	}

	@JSON(include = true)
	public UUID getParentId()
	{
		return _parentId;
	}

	public void setParentId(UUID parentId)
	{
		// The previous id is kept in a local first, so requestUpload still gets old and new values
		// even though the field is written before the call.
		UUID oldParentId = _parentId;
		_parentId = parentId;

		requestUpload(oldParentId, parentId);
	}

	@JSON(include = true)
	public String getParentType()
	{
		return _parentType;
	}

	public void setParentType(String parentType)
	{
		String oldParentType = _parentType;
		_parentType = parentType;

		requestUpload(oldParentType, parentType);
	}

	@JSON(include = false)
	public SfaEntity getParent()
	{
		// Resolves the DAO from the stored type string, then loads the row by the stored id; both
		// parent fields must describe the same entity.
		return getDao(getParentType()).load(getParentId());
	}

	/**
	 * Used only by the second constructor to fill both parent columns from one entity.
	 */
	private void setParent(SfaEntity parent)
	{
		// Java evaluates arguments left to right: the first argument reads the old _parentType,
		// then the assignment stores the new value and yields it as the second argument, so
		// requestUpload sees old then new with the field already updated.
		requestUpload(_parentType, _parentType = getNullableServerType(parent));
		requestUpload(_parentId, _parentId = getNullableId(parent));
	}

	/**
	 * @return the description
	 */
	@JSON(include = true)
	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		requestUpload(_description, description);
		_description = description;
	}

	/**
	 * @return the revisionDate
	 */
	@JSON(include = true)
	public SfaDate getRevisionDate()
	{
		return _revisionDate;
	}

	public void setRevisionDate(SfaDate date)
	{
		requestUpload(_revisionDate, date);
		_revisionDate = date;
	}

	/**
	 * Stored in a not-null column; the default constructor leaves it null, so it must be set
	 * before saving.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_PARTICULAR_ITEM)
	private Boolean _isParticularItem;

	@JSON(include = true)
	public UUID getParticularItemId()
	{
		return _particularItemId;
	}

	public void setParticularItemId(UUID particularItemId)
	{
		requestUpload(_particularItemId, particularItemId);
		_particularItemId = particularItemId;
	}

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_PARTICULAR_ITEM_ID)
	private UUID _particularItemId;

	/**
	 * Optional date converted to and from the column by the SfaDateType persister.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_REVISION_DATE, persisterClass = SfaDateType.class)
	private SfaDate _revisionDate;

	/**
	 * The state.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;

	/**
	 * The amount.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_AMOUNT, persisterClass = SfaDecimalType.class)
	private SfaDecimal _amount;

	/**
	 * Not-null column; both constructors start it as an empty string.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
	private String _description;

	/**
	 * The price per basic unit.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_PRICE_PER_UNIT, persisterClass = SfaDecimalType.class)
	private SfaDecimal _pricePerUnit;

	/**
	 * The serial number.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_SERIAL_NUMBER)
	private String _serialNumber;

	/**
	 * The inventory number.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_INVENTORY_NUMBER)
	private String _inventoryNumber;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_PARENT_ID)
	private UUID _parentId;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_PARENT_TYPE)
	private String _parentType;

	/**
	 * The ID of foreign sku movement object.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_SKU_MOVEMENT_ID)
	private UUID _skuMovementId;

	/**
	 * The ID of foreign sku object.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_SKU_ID)
	private UUID _skuId;

	/**
	 * The ID of foreign sku source store item object.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_SOURCE_STORE_ITEM_ID)
	private UUID _sourceStoreItemId;

	/**
	 * The ID of foreign sku target store item object.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_TARGET_STORE_ITEM_ID)
	private UUID _targetStoreItemId;

	/**
	 * The total price.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_TOTAL_PRICE, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalPrice;

	/**
	 * Constructor.
	 */
	public SkuMovementItemBase()
	{
		// Sets the not-null state, amount and description; the ids, serial and inventory numbers
		// and the particular-item flag stay null until set.
		_state = EntityState.Active;
		_amount = SfaDecimal.ZERO;
		_description = "";
	}

	/**
	 * Constructor.
	 */
	public SkuMovementItemBase(SkuMovement movement, SfaEntity parent, Sku sku, SfaDecimal amount)
	{
		// Fields are written directly rather than through setters, and sku and movement are
		// dereferenced, so neither may be null. Total price is price per basic unit times amount
		// with no rounding, e.g. 12.50 × 4 = 50.00.
		_amount = amount;
		_isParticularItem = false;
		_pricePerUnit = sku.getPricePerBasicUnit();
		_serialNumber = "";
		_inventoryNumber = "";
		_skuId = sku.getId();
		_skuMovementId = movement.getId();
		_sourceStoreItemId = null;
		_state = EntityState.Active;
		_targetStoreItemId = null;
		_totalPrice = sku.getPricePerBasicUnit().multiply(amount);
		// Only the parent columns go through requestUpload during construction.
		setParent(parent);

		_description = "";

		// The row is stored at once, so callers of this constructor get a persisted entity.
		save();
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		// The third argument passed to JsonUtility is false for the values read under this local
		// and true for those read under optional; what it changes is decided inside JsonUtility.
		Boolean mandatory = false;
		// The id is applied immediately, before any other value is parsed.
		setId(JsonUtility.GetUUID(json, "Id", mandatory));

		// mandatory
		Boolean isParticularItem = (JsonUtility.GetBoolean(json, "IsParticularItem", mandatory));
		SfaDecimal amount = (JsonUtility.GetSfaDecimal(json, "Amount", mandatory));
		// SerialNumber, InventoryNumber and Description use the two-argument GetString with no
		// flag.
		String serialNumber = (JsonUtility.GetString(json, "SerialNumber"));
		String inventoryNumber = (JsonUtility.GetString(json, "InventoryNumber"));
		UUID skuMovementId = (JsonUtility.GetUUID(json, "SkuMovementId", mandatory));
		UUID skuId = (JsonUtility.GetUUID(json, "SkuId", mandatory));

		Boolean optional = true;
		UUID sourceStoreItemId = (JsonUtility.GetUUID(json, "SourceStoreItemId", optional));
		UUID targetStoreItemId = (JsonUtility.GetUUID(json, "TargetStoreItemId", optional));
		EntityState state = (JsonUtility.GetEnum(json, "State", mandatory, EntityState.class));
		SfaDecimal pricePerUnit = (JsonUtility.GetSfaDecimal(json, "PricePerUnit", optional));
		SfaDecimal totalPrice = (JsonUtility.GetSfaDecimal(json, "TotalPrice", optional));
		UUID parentId = (JsonUtility.GetUUID(json, "ParentId", optional));
		String parentType = (JsonUtility.GetString(json, "ParentType", optional));
		String description = (JsonUtility.GetString(json, "Description"));
		SfaDate revisionDate = (JsonUtility.GetSfaDate(json, "RevisionDate", optional));
		UUID particularItemId = (JsonUtility.GetUUID(json, "ParticularItemID", optional));

		// All values are parsed into locals first, so if any read throws, no property except the
		// id has been changed.
		updateProperties(isParticularItem, amount, serialNumber, inventoryNumber, skuMovementId, skuId,
				sourceStoreItemId, targetStoreItemId, state, pricePerUnit, totalPrice, parentId, parentType,
				description, revisionDate, particularItemId);
	}

	/**
	 * Assigns every field directly, bypassing requestUpload, so values taken from the server are
	 * not reported as local changes; null arguments overwrite existing values.
	 */
	public void updateProperties(Boolean isParticularItem, SfaDecimal amount, String serialNumber,
			String inventoryNumber, UUID skuMovementId, UUID skuId, UUID sourceStoreItemId, UUID targetStoreItemId,
			EntityState state, SfaDecimal pricePerUnit, SfaDecimal totalPrice, UUID parentId, String parentType,
			String description, SfaDate revisionDate, UUID particularItemId)
	{
		this._isParticularItem = isParticularItem;
		this._amount = amount;
		this._serialNumber = serialNumber;
		this._inventoryNumber = inventoryNumber;
		this._skuMovementId = skuMovementId;
		this._skuId = skuId;
		this._sourceStoreItemId = sourceStoreItemId;
		this._targetStoreItemId = targetStoreItemId;
		this._state = state;
		this._pricePerUnit = pricePerUnit;
		this._totalPrice = totalPrice;
		this._parentId = parentId;
		this._parentType = parentType;
		this._description = description;
		this._revisionDate = revisionDate;
		this._particularItemId = particularItemId;
	}

	@Override
	public void finishUpload()
	{
		// Resets the change marker once the upload has completed.
		setNotChanged();
	}

	@Override
	public boolean canUpload() throws SQLException
	{
		// Only active items upload. An active item with amount above zero always uploads; zero or
		// negative amounts upload only when the transfer-not-stored-item setting allows it, e.g.
		// active, amount 0, setting false gives false.
		if (!_state.equals(EntityState.Active))
			return false;

		if (this._amount.moreThan(SfaDecimal.ZERO))
			return true;

		if (Setting.getTransferNotStoredItemAllowed())
			return true;

		return false;
	}

	@JSON(include = false)
	public void add(int amount)
	{
		// Adds a signed whole number through setAmount, so the change reaches requestUpload. State
		// becomes Inactive only at exactly zero; any other result, negative included, is Active.
		setAmount(getAmount().add(amount));
		setState(_amount.equals(SfaDecimal.ZERO) ? EntityState.Inactive : EntityState.Active);
		// Total is recomputed only when a unit price exists, rounded to the price rounding digits,
		// e.g. 2.50 × (3 + 2) = 12.50; without a price the old total is kept.
		if (_pricePerUnit != null)
			setTotalPrice(_pricePerUnit.multiply(_amount).setScale(Setting.getRoundingDigits_Price()));
	}

	/**
	 * Create copy of movementItem.
	 * 
	 * @param movementItem
	 *            where to be copied properties from
	 * @return copy of movementItem
	 */
	public static SkuMovementItem createInstance(SkuMovementItem movementItem)
	{
		// Builds an unsaved copy through the setters; the id, sku movement id and parent fields
		// are not copied, so the caller must attach the copy to a movement.
		SkuMovementItem skuMovementItem = new SkuMovementItem();
		skuMovementItem.setAmount(movementItem.getAmount());
		skuMovementItem.setIsParticularItem(movementItem.getIsParticularItem());
		skuMovementItem.setParticularItemId(movementItem.getParticularItemId());
		skuMovementItem.setPricePerUnit(movementItem.getPricePerUnit());
		skuMovementItem.setSerialNumber(movementItem.getSerialNumber());
		skuMovementItem.setInventoryNumber(movementItem.getInventoryNumber());
		skuMovementItem.setSkuId(movementItem.getSkuId());
		skuMovementItem.setSourceStoreItemId(movementItem.getSourceStoreItemId());
		skuMovementItem.setState(movementItem.getState());
		skuMovementItem.setTargetStoreItemId(movementItem.getTargetStoreItemId());
		skuMovementItem.setTotalPrice(movementItem.getTotalPrice());
		skuMovementItem.setDescription(movementItem.getDescription());
		skuMovementItem.setRevisionDate(movementItem.getRevisionDate());
		skuMovementItem.setParticularItemId(movementItem.getParticularItemId());
		return skuMovementItem;
	}

	/**
	 * Create movement item from the store item with its whole amount.
	 * 
	 * @param item
	 *            where to be copied properties from
	 * @return new movement item
	 */
	public static SkuMovementItem createInstance(SkuStoreItem item)
	{
		// Delegates with the store item's full amount.
		return createInstance(item, item.getAmount());
	}

	/**
	 * Create movement item from the store item.
	 * 
	 * @param item
	 *            where to be copied properties from
	 * @param amount
	 *            amount in movement
	 * @return new movement item
	 */
	public static SkuMovementItem createInstance(SkuStoreItem item, SfaDecimal amount)
	{
		// The store item becomes the source and the target stays null. Unit price comes from the
		// SKU at call time, not from the store item, and the total is unrounded, e.g. 3 × 4.20 =
		// 12.60; each item.getSku() call loads the SKU again.
		SkuMovementItem skuMovementItem = new SkuMovementItem();
		skuMovementItem.setAmount(amount);
		skuMovementItem.setIsParticularItem(item.getIsParticularItem());
		skuMovementItem.setParticularItemId(item.getParticularItemId());
		skuMovementItem.setPricePerUnit(item.getSku().getPricePerBasicUnit());
		skuMovementItem.setSerialNumber(item.getSerialNumber());
		skuMovementItem.setInventoryNumber(item.getInventoryNumber());
		skuMovementItem.setSkuId(item.getSkuId());
		skuMovementItem.setState(item.getState());
		skuMovementItem.setSourceStoreItemId(item.getId());
		skuMovementItem.setTotalPrice(item.getSku().getPricePerBasicUnit().multiply(amount));
		skuMovementItem.setDescription(item.getDescription());
		skuMovementItem.setRevisionDate(item.getRevisionDate());
		skuMovementItem.setParticularItemId(item.getParticularItemId());
		return skuMovementItem;
	}

	/**
	 * Comparator of SkuMovementItem objects: newest movement first, then by sku name.
	 */
	public static final Comparator<SkuMovementItem> dateComparator = new Comparator<SkuMovementItem>()
	{
		@Override
		public int compare(SkuMovementItem a, SkuMovementItem b)
		{
			// Negating the start-time comparison puts later movements first, e.g. start 10:00
			// against 09:00 gives positive, returned as negative, so the 10:00 item sorts first.
			int result = a.getSkuMovement().getStartDateTime().compareTo(b.getSkuMovement().getStartDateTime());
			// Ties fall back to SKU names compared by the default-locale Collator; every
			// comparison loads both movements, and on ties both SKUs, from the database.
			if (result != 0)
				return -result;
			else
				return Collator.getInstance().compare(a.getSku().getName(), b.getSku().getName());
		}
	};

	/**
	 * Display property descriptors, each labelled by a string resource id.
	 */
	public static class Properties
	{
		public static final ParticularItemProperty IS_PARTICULAR_ITEM = new ParticularItemProperty(
				R.string.is_particular_item);

		public static final StringProperty SKU_NAME = new StringProperty(R.string.sku);

		public static final StringProperty CUSTOMER_NAME = new StringProperty(R.string.customer_name);

		public static final IntegerProperty AMOUNT = new IntegerProperty(R.string.amount);

		public static final StringProperty PURPOSE_NAME = new StringProperty(R.string.purpose);

		public static final StringProperty DESCRIPTION = new StringProperty(R.string.description);

		public static final DateProperty REVISION_DATE = new DateProperty(R.string.revision_date);
	}
}

/*
 * Keeps one line of a sales order as an ORMLite row in tblOrderItem that is also written to and
 * read from JSON for upload. Setters pass each change to requestUpload with the old and new value,
 * while updateFromJson and updateProperties overwrite fields from server data without that call.
 * changeAmount is the main editing path: it adjusts active state and deletion flags, switches unit
 * and package, derives basic and minimum unit counts, then calls recalcPrices to rebuild per-unit,
 * base and total prices from the base price per basic unit and the discount rate. Package id,
 * basic-unit multiplier and package hierarchy are cached in non-persisted fields.
 */
package cz.solmetro.sfa.entities;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.SettingBase;
import cz.solmetro.sfa.filters.SkuPackageUnitFilter;
import cz.solmetro.sfa.ui.listeners.ISkuProvider;
import cz.solmetro.sfa.utils.SfaCommonUtils;

import flexjson.JSON;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several overridden methods (setCustomDiscountRate, setCustomPricePerBasicUnit, recalcPrices,
 * setPositionToEnd, canUpload) belong to the implemented interfaces or the base class, so SKU
 * selection code can drive discounts, prices and position through them.
 */
@DatabaseTable(tableName = OrderItem.TABLE_NAME)
public class OrderItem extends UploadableEntity implements
		ISkuProvider, ISkuSelectableItem, Serializable {

	private static final long serialVersionUID = -162655619475742425L;
	public static final String TABLE_NAME = "tblOrderItem";

	/**
	 * Each constant carries the single character returned by getValue, and SfaEnumType is the
	 * persister for its column; NOT_SET is what the no-argument constructor assigns.
	 */
	public enum DeliveryStatus implements ISfaEnum {

		NOT_SET('-'), DELIVERED('D'), UNDELIVERED('N');

		private char _value;

		private DeliveryStatus(char value) {

			_value = value;
		}

		@Override
		public char getValue() {

			return _value;
		}
	}

	/**
	 * Database column names only; updateFromJson reads its own JSON keys, so renaming a column
	 * here does not change the JSON it accepts.
	 */
	public static final String FIELD_NAME_ORDER_UID = "order_id";
	public static final String FIELD_NAME_SKU_UID = "sku_id";
	public static final String FIELD_NAME_UNIT_UID = "unit_id";
	public static final String FIELD_NAME_AMOUNT = "amount";
	public static final String FIELD_NAME_VAT_RATE = "vat_rate";
	public static final String FIELD_NAME_TOTAL_PRICE_WITHOUT_VAT = "total_price_without_vat";
	public static final String FIELD_NAME_TOTAL_PRICE_WITH_VAT = "total_price_with_vat";

	public static final String FIELD_NAME_COMMENT = "comment";
	public static final String FIELD_NAME_STATE = "state";

	public static final String FIELD_NAME_PRICE_PER_UNIT = "price_per_unit";
	public static final String FIELD_NAME_BASE_PRICE_PER_UNIT = "base_price_per_unit";
	public static final String FIELD_NAME_ACTUAL_PRICE_PER_UNIT = "actual_price_per_unit";
	public static final String FIELD_NAME_BASE_PRICE = "base_price";
	public static final String FIELD_NAME_ACTUAL_DELIVERY_STATUS = "actual_delivery_status";
	public static final String FIELD_NAME_ACTUAL_TOTAL_PRICE_WITHOUT_VAT = "actual_total_price_without_vat";
	public static final String FIELD_NAME_ACTUAL_TOTAL_PRICE_WITH_VAT = "actual_total_price_with_vat";
	public static final String FIELD_NAME_ACTUAL_AMOUNT = "actual_amount";
	public static final String FIELD_NAME_ACTUAL_AMOUNT_OF_BASIC_UNITS = "actual_amount_of_basic_units";
	public static final String FIELD_NAME_PROMO_ACTION_ID = "promo_action_id";
	public static final String FIELD_NAME_DISCOUNT_RATE = "discount_rate";
	public static final String FIELD_NAME_BASE_PRICE_PER_BASIC_UNIT = "base_price_per_basic_unit";
	public static final String FIELD_NAME_STANDARD_DISCOUNT_RATE = "standard_discount_rate";
	public static final String FIELD_NAME_AMOUNT_OF_MIN_UNITS = "amount_of_min_units";
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_POSITION = "position";
	public static final String FIELD_NAME_AMOUNT_OF_BASIC_UNITS = "amount_of_basic_units";
	public static final String FIELD_NAME_PRICE_PER_BASIC_UNIT = "price_per_basic_unit";
	public static final String FIELD_NAME_CUSTOMER_NUMBER = "customer_number";
	public static final String FIELD_NAME_DISTRIBUTOR_NUMBER = "distributor_number";

	@DatabaseField(columnName = FIELD_NAME_SKU_UID, index = true, canBeNull = false)
	private UUID _skuId;

	@DatabaseField(columnName = FIELD_NAME_ORDER_UID, index = true, canBeNull = false)
	private UUID _orderId;

	@DatabaseField(columnName = FIELD_NAME_UNIT_UID, index = true, canBeNull = false)
	private UUID _unitId;

	@DatabaseField(columnName = FIELD_NAME_AMOUNT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _amount;

	@DatabaseField(columnName = FIELD_NAME_AMOUNT_OF_BASIC_UNITS, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _amountOfBasicUnits;

	@DatabaseField(columnName = FIELD_NAME_VAT_RATE, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _vatRate;

	@DatabaseField(columnName = FIELD_NAME_TOTAL_PRICE_WITHOUT_VAT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalPriceWithoutVat;

	@DatabaseField(columnName = FIELD_NAME_TOTAL_PRICE_WITH_VAT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalPriceWithVat;

	@DatabaseField(columnName = FIELD_NAME_COMMENT, canBeNull = false)
	private String _comment;

	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@DatabaseField(columnName = FIELD_NAME_PRICE_PER_UNIT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _pricePerUnit;

	@DatabaseField(columnName = FIELD_NAME_BASE_PRICE_PER_UNIT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _basePricePerUnit;

	@DatabaseField(columnName = FIELD_NAME_BASE_PRICE_PER_BASIC_UNIT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _basePricePerBasicUnit;

	@DatabaseField(columnName = FIELD_NAME_BASE_PRICE, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _basePrice;

	/**
	 * The actual-* columns and the promo action id are nullable, unlike the ordered quantities and
	 * prices above.
	 */
	@DatabaseField(columnName = FIELD_NAME_ACTUAL_DELIVERY_STATUS, canBeNull = true, persisterClass = SfaEnumType.class)
	private DeliveryStatus _actualDeliveryStatus;

	@DatabaseField(columnName = FIELD_NAME_ACTUAL_TOTAL_PRICE_WITHOUT_VAT, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _actualTotalPriceWithoutVat;

	@DatabaseField(columnName = FIELD_NAME_ACTUAL_PRICE_PER_UNIT, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _actualPricePerUnit;

	@DatabaseField(columnName = FIELD_NAME_ACTUAL_TOTAL_PRICE_WITH_VAT, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _actualTotalPriceWithVat;

	@DatabaseField(columnName = FIELD_NAME_ACTUAL_AMOUNT, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _actualAmount;

	@DatabaseField(columnName = FIELD_NAME_ACTUAL_AMOUNT_OF_BASIC_UNITS, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _actualAmountOfBasicUnits;

	@DatabaseField(columnName = FIELD_NAME_PROMO_ACTION_ID, canBeNull = true)
	private UUID _promoActionId;

	/**
	 * Held as a percentage: calcDeductDiscountFromValue divides it by 100. setDiscountRate and
	 * updateProperties turn null into zero, so those paths keep the non-null rule.
	 */
	@DatabaseField(columnName = FIELD_NAME_DISCOUNT_RATE, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _discountRate;

	@DatabaseField(columnName = FIELD_NAME_PRICE_PER_BASIC_UNIT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _pricePerBasicUnit;

	@DatabaseField(columnName = FIELD_NAME_STANDARD_DISCOUNT_RATE, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _standardDiscountRate;

	@DatabaseField(columnName = FIELD_NAME_AMOUNT_OF_MIN_UNITS, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _amountOfMinUnits;

	@DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = true)
	private String _code;

	/**
	 * Order of items within their order; new positions come from getLastPositionInOrder plus one.
	 */
	@DatabaseField(columnName = FIELD_NAME_POSITION, canBeNull = false)
	private int _position;

	@DatabaseField(columnName = FIELD_NAME_CUSTOMER_NUMBER, canBeNull = false)
	private String _customerNumber;

	@DatabaseField(columnName = FIELD_NAME_DISTRIBUTOR_NUMBER, canBeNull = false)
	private String _distributorNumber;

	/**
	 * Assigns first and then hands the saved old value to requestUpload; other setters call
	 * requestUpload before assigning, and both orders pass the same pair of values.
	 */
	public void setCustomerNumber(String customerNumber) {
		String oldValue = this._customerNumber;

		this._customerNumber = customerNumber;

		requestUpload(oldValue, customerNumber);
	}

	public void setDistributorNumber(String distributorNumber) {
		String oldValue = this._distributorNumber;

		this._distributorNumber = distributorNumber;

		requestUpload(oldValue, distributorNumber);
	}

	/**
	 * Getters marked include = true make up the flexjson output; getters that load related
	 * entities through a DAO are marked include = false and stay out of it.
	 */
	@JSON(include = true)
	public String getCustomerNumber() {
		return _customerNumber;
	}

	@JSON(include = true)
	public String getDistributorNumber() {
		return _distributorNumber;
	}

	/**
	 * Cache for getPackage: _packageLoaded means _packageId has been resolved, even when it
	 * resolved to null; resetOptimizationPackages clears both.
	 */
	private boolean _packageLoaded = false;
	private UUID _packageId;

	@JSON(include = true)
	@Override
	public SfaDecimal getAmountOfBasicUnits() {
		return _amountOfBasicUnits;
	}

	public void setAmountOfBasicUnits(SfaDecimal amountOfBasicUnits) {
		requestUpload(this._amountOfBasicUnits, amountOfBasicUnits);

		this._amountOfBasicUnits = amountOfBasicUnits;
	}

	@JSON(include = true)
	public String getComment() {
		return _comment;
	}

	public void setComment(String comment) {
		requestUpload(this._comment, comment);

		this._comment = comment;
	}

	@Override
	@JSON(include = true)
	public EntityState getState() {
		return _state;
	}

	@Override
	public void setState(EntityState value) {
		requestUpload(this._state, value);

		_state = value;
	}

	@Override
	@JSON(include = true)
	public UUID getSkuId() {
		return _skuId;
	}

	/**
	 * Loads through the DAO on every call; nothing is kept, so repeated calls repeat the lookup.
	 */
	@Override
	@JSON(include = false)
	public Sku getSku() {
		return getDao(Sku.class).load(this._skuId);
	}

	public void setSkuId(UUID skuId) {
		requestUpload(this._skuId, skuId);

		this._skuId = skuId;
	}

	@JSON(include = true)
	public UUID getOrderId() {
		return _orderId;
	}

	public void setOrderId(UUID orderId) {
		requestUpload(this._orderId, orderId);

		this._orderId = orderId;
	}

	public void setOrder(Order order) {
		UUID oldValue = this._orderId;
		this._orderId = getNullableId(order);

		requestUpload(oldValue, this._orderId);
	}

	@JSON(include = false)
	public Order getOrder() {
		return getDao(Order.class).load(this._orderId);
	}

	@JSON(include = true)
	public UUID getUnitId() {
		return _unitId;
	}

	/**
	 * Cached package and multiplier are cleared only when the id really changes, so the next
	 * getPackage and getPackageBasicUnitPieces resolve against the new unit; prices are not
	 * recalculated here.
	 */
	public void setUnitId(UUID unitId) {
		boolean changed = !EqualUtils.areEqual(unitId, this._unitId);
		if (changed) {
			resetOptimizationPackages();
		}

		requestUpload(this._unitId, unitId);

		this._unitId = unitId;
	}

	@JSON(include = false)
	public SkuPackageUnit getUnit() {
		return getDao(SkuPackageUnit.class).load(this._unitId);
	}

	@Override
	@JSON(include = false)
	public SkuPackageUnit getSkuPackageUnit() {
		return this.getUnit();
	}

	@JSON(include = true)
	@Override
	public SfaDecimal getAmount() {
		return _amount;
	}

	public void setAmount(SfaDecimal amount) {
		requestUpload(this._amount, amount);

		this._amount = amount;
	}

	@JSON(include = true)
	@Override
	public SfaDecimal getPricePerUnit() {
		return _pricePerUnit;
	}

	/**
	 * Loads the order and then its customer on each call; both must resolve, as neither result is
	 * checked for null.
	 */
	@Override
	@JSON(include = false)
	public SfaDecimal getCustomerInvoiceRabat() {
		return getOrder().getCustomer().getInvoiceRabat();
	}

	@JSON(include = true)
	public SfaDecimal getVatRate() {
		return _vatRate;
	}

	public void setVatRate(SfaDecimal vatRate) {
		requestUpload(this._vatRate, vatRate);

		this._vatRate = vatRate;
	}

	@JSON(include = true)
	@Override
	public SfaDecimal getTotalPriceWithoutVat() {
		return _totalPriceWithoutVat;
	}

	public void setTotalPriceWithoutVat(SfaDecimal totalPriceWithoutVat) {
		requestUpload(this._totalPriceWithoutVat, totalPriceWithoutVat);

		this._totalPriceWithoutVat = totalPriceWithoutVat;
	}

	@JSON(include = true)
	@Override
	public SfaDecimal getTotalPriceWithVat() {
		return _totalPriceWithVat;
	}

	public void setTotalPriceWithVat(SfaDecimal totalPriceWithVat) {
		requestUpload(this._totalPriceWithVat, totalPriceWithVat);

		this._totalPriceWithVat = totalPriceWithVat;
	}

	@JSON(include = true)
	@Override
	public SfaDecimal getBasePricePerUnit() {
		return _basePricePerUnit;
	}

	public void setBasePricePerUnit(SfaDecimal basePricePerUnit) {
		requestUpload(this._basePricePerUnit, basePricePerUnit);

		this._basePricePerUnit = basePricePerUnit;
	}

	@JSON(include = false)
	public ActivitySfa getActivity() {
		return getOrder().getActivity();
	}

	/**
	 * The package id is resolved from sku and unit once per cache cycle, but the package itself is
	 * loaded from the DAO on every call.
	 */
	@Override
	@JSON(include = false)
	public SkuPackage getPackage() {
		if (!_packageLoaded) {
			_packageId = SfaCommonUtils.getPackageIdFor(getSkuId(), getUnitId());

			_packageLoaded = true;
		}

		return getDao(SkuPackage.class).load(_packageId);
	}

	/**
	 * Leaves _skuPackageHierarchy alone, so the hierarchy stays the one built for the sku current
	 * at its first use.
	 */
	private void resetOptimizationPackages() {
		_packageId = null;
		_packageLoaded = false;

		_basicUnitMultiplicator = null;
		_basicUnitMultiplicatorLoaded = false;
	}

	@Override
	@JSON(include = true)
	public SfaDecimal getBasePricePerBasicUnit() {
		return _basePricePerBasicUnit;
	}

	public void setBasePricePerBasicUnit(SfaDecimal value) {
		requestUpload(this._basePricePerBasicUnit, value);

		this._basePricePerBasicUnit = value;
	}

	@Override
	@JSON(include = true)
	public SfaDecimal getPricePerBasicUnit() {
		return _pricePerBasicUnit;
	}

	public void setPricePerBasicUnit(SfaDecimal pricePerBasicUnit) {
		SfaDecimal oldValue = this._pricePerBasicUnit;
		this._pricePerBasicUnit = pricePerBasicUnit;

		requestUpload(oldValue, pricePerBasicUnit);
	}

	/**
	 * Cache for getPackageBasicUnitPieces, cleared together with the package cache.
	 */
	private boolean _basicUnitMultiplicatorLoaded = false;
	private SfaDecimal _basicUnitMultiplicator = null;

	/**
	 * Gets how many basic units one unit of this item's package contains; the result is cached.
	 * 
	 */
	@JSON(include = false)
	public SfaDecimal getPackageBasicUnitPieces() {
		// Returns the cached value, which can be null when an earlier lookup found no package.
		if (_basicUnitMultiplicatorLoaded) {
			return _basicUnitMultiplicator;
		}

		_basicUnitMultiplicator = null;

		// Marked loaded before any lookup, so a null result is cached too and the warning below is
		// logged once until resetOptimizationPackages runs.
		_basicUnitMultiplicatorLoaded = true;

		// Ordered in the sku's basic unit, so one unit is exactly one basic unit.
		if (EqualUtils.areEqual(getSku().getBasicUnitUid(), getUnitId())) {
			_basicUnitMultiplicator = SfaDecimal.ONE;

			return _basicUnitMultiplicator;
		}

		SkuPackage skuPackage = getPackage();
		if (skuPackage != null) {
			// get multiplicator for current package
			_basicUnitMultiplicator = SfaCommonUtils.getPackageBasicUnitPieces(skuPackage);
			if (_basicUnitMultiplicator != null) {
				return _basicUnitMultiplicator;
			}

			// Fallback when the package gives no count: sub units are counted from the item's unit
			// down to the sku's basic unit.
			_basicUnitMultiplicator = SfaCommonUtils.getSubUnitsCount(getUnitId(), getSku().getBasicUnitUid(),
					getSkuId());

			return _basicUnitMultiplicator;
		}

		// No package for this sku and unit; calcBasicUnitPieces turns the null into zero, which
		// zeroes every price derived from the multiplier.
		Log.w("CRM", "BasicUnit not found for sku " + getSkuId().toString());

		return null;
	}

	private UUID getBasePackageId() {
		// load all active package units
		SkuPackageUnitFilter filter = new SkuPackageUnitFilter();
		filter.state = EntityState.Active;
		List<SkuPackageUnit> skuPackages = getDao(SkuPackageUnit.class).getByFilter(filter);
		for (SkuPackageUnit skuPackage : skuPackages) {
			// select unit which has no default sub unit
			if (skuPackage.getDefaultSubUnitUid() == null) {
				return skuPackage.getId();
			}
		}

		return null;
	}

	@JSON(include = true)
	public DeliveryStatus getActualDeliveryStatus() {
		return _actualDeliveryStatus;
	}

	public void setActualDeliveryStatus(DeliveryStatus actualDeliveryStatus) {
		requestUpload(this._actualDeliveryStatus, actualDeliveryStatus);

		this._actualDeliveryStatus = actualDeliveryStatus;
	}

	/**
	 * Returns the actual total without VAT, not a per-unit value.
	 */
	@JSON(include = true)
	public SfaDecimal getActualPriceWithoutVat() {
		return _actualTotalPriceWithoutVat;
	}

	@JSON(include = true)
	public SfaDecimal getActualPricePerUnit() {
		return _actualPricePerUnit;
	}

	public void setActualPricePerUnit(SfaDecimal actualPricePerUnit) {
		requestUpload(this._actualPricePerUnit, actualPricePerUnit);

		this._actualPricePerUnit = actualPricePerUnit;
	}

	@JSON(include = true)
	@Override
	public SfaDecimal getActualAmount() {
		return _actualAmount;
	}

	public void setActualAmount(SfaDecimal actualAmount) {
		requestUpload(this._actualAmount, actualAmount);

		this._actualAmount = actualAmount;
	}

	@JSON(include = true)
	public SfaDecimal getActualAmountOfBasicUnits() {
		return _actualAmountOfBasicUnits;
	}

	public void setActualAmountOfBasicUnits(SfaDecimal actualAmountOfBasicUnits) {
		requestUpload(this._actualAmountOfBasicUnits, actualAmountOfBasicUnits);

		this._actualAmountOfBasicUnits = actualAmountOfBasicUnits;
	}

	@JSON(include = true)
	@Override
	public UUID getPromoActionId() {
		return _promoActionId;
	}

	@JSON(include = false)
	@Override
	public PromoAction getPromoAction() {
		return getDao(PromoAction.class).load(_promoActionId);
	}

	/**
	 * Stores only the id; a null action clears it.
	 */
	public void setPromoAction(PromoAction promoAction) {
		requestUpload(this._promoActionId, promoAction != null ? promoAction.getId() : null);

		this._promoActionId = promoAction != null ? promoAction.getId() : null;
	}

	@JSON(include = true)
	public SfaDecimal getDiscountRate() {
		return _discountRate;
	}

	public void setDiscountRate(SfaDecimal discountRate) {
		// Null becomes zero so the non-null column and the arithmetic in
		// calcDeductDiscountFromValue never meet null.
		if (discountRate == null) {
			discountRate = SfaDecimal.ZERO;
		}

		requestUpload(this._discountRate, discountRate);

		this._discountRate = discountRate;
	}

	/**
	 * Stores the rate, then derives the price per basic unit from the base: base 50 with rate 20
	 * gives 50 × (1 − 20/100) = 40, rounded to the price digits. Unit prices and totals are not
	 * rebuilt here; recalcPrices does that.
	 */
	@Override
	public void setCustomDiscountRate(SfaDecimal value) {
		this.setDiscountRate(value);

		// recalculate pricePerbasicUnit
		SfaDecimal priceWithDiscount = calcDeductDiscountFromValue(_basePricePerBasicUnit);

		//round value
		priceWithDiscount = priceWithDiscount.setScale(SettingBase.getRoundingDigits_Price());
		setPricePerBasicUnit(priceWithDiscount);
	}

	/**
	 * Works the other way round from setCustomDiscountRate: the price is stored and the rate is
	 * derived from it and the base price per basic unit.
	 */
	@Override
	public void setCustomPricePerBasicUnit(SfaDecimal value) {
		if (value == null) {
			value = SfaDecimal.ZERO;
		}

		setPricePerBasicUnit(value);

		// A zero price means a full discount of 100, so the base price is not consulted and a zero
		// base cannot cause a division on this path.
		if (value.equals(SfaDecimal.ZERO)) {
			setDiscountRate(new SfaDecimal(100));

		} else {
			// Any other price needs a non-zero base to become a percentage; the price has already
			// been stored when this throws.
			if (getBasePricePerBasicUnit().equals(SfaDecimal.ZERO)) {
				throw new IllegalArgumentException("Can't get percentage -> BasePrice is 0");
			}

			// Base 50 and price 40 give (1 − 40/50) × 100 = 20; a price above the base, such as
			// 60, gives −20.
			SfaDecimal discountRate = new SfaDecimal(1).subtract(value.divide(getBasePricePerBasicUnit())).multiply(100);

			//round it
			discountRate = discountRate.setScale(SettingBase.getRoundingDigits_Discount());

			setDiscountRate(discountRate);
		}
	}

	@JSON(include = true)
	public SfaDecimal getAmountOfMinUnits() {
		return _amountOfMinUnits;
	}

	public void setAmountOfMinUnits(SfaDecimal amountOfMinUnits) {
		SfaDecimal oldValue = this._amountOfMinUnits;

		this._amountOfMinUnits = amountOfMinUnits;

		requestUpload(oldValue, amountOfMinUnits);
	}

	@JSON(include = true)
	public SfaDecimal getStandardDiscountRate() {
		return _standardDiscountRate;
	}

	public void setStandardDiscountRate(SfaDecimal standardDiscountRate) {
		SfaDecimal oldValue = this._standardDiscountRate;

		this._standardDiscountRate = standardDiscountRate;

		requestUpload(oldValue, standardDiscountRate);
	}

	@JSON(include = true)
	public SfaDecimal getBasePrice() {
		return _basePrice;
	}

	public void setBasePrice(SfaDecimal basePrice) {
		SfaDecimal oldValue = this._basePrice;

		this._basePrice = basePrice;

		requestUpload(oldValue, basePrice);
	}

	@JSON(include = true)
	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		String oldValue = this._code;

		this._code = code;

		requestUpload(oldValue, code);
	}

	@JSON(include = true)
	public int getPosition() {
		return _position;
	}

	public void setPosition(int position) {
		Integer oldValue = this._position;

		this._position = position;

		requestUpload(oldValue, position);
	}

	/**
	 * Moves the item one past the highest position in its order. With always false the move is
	 * skipped when changeAmount deactivated the item with preventRepositioning, so reactivating it
	 * keeps its old place.
	 */
	@Override
	public void setPositionToEnd(boolean always) {
		if (always || !_preventToRepositionItemByReactivating)
			setPosition(getLastPositionInOrder() + 1);
	}

	/**
	 * Takes MAX(position) over every row of this order in tblOrderItem, whatever its state; with
	 * no rows or a null maximum it returns 0, so the first item gets position 1. An SfaException
	 * from the database layer is logged and rethrown as Android's unchecked SQLException.
	 */
	private int getLastPositionInOrder() {
		try {
			String whereClause = "    WHERE oi.order_id = '" + this.getOrderId() + "' ";
			int maxPos = 0;
			SQLiteDatabase db = DbAdapter.getInstance().getDb().getReadableDatabase();

			String sql = "    SELECT" +
					" MAX(oi.position)" +
					"     FROM tblOrderItem oi " +
					whereClause;

			Cursor c = db.rawQuery(sql, new String[] {});
			if (c.getCount() > 0) {
				c.moveToFirst();
				Integer pMAX = CursorUtils.getInteger(c, 0, true);
				if (pMAX != null) {
					maxPos = pMAX;
				}
			}
			c.close();

			return maxPos;
		} catch (SfaException e) {
			LogMessage.logException(e);

			throw new SQLException(e.getMessage());
		}
	}

	public SfaDecimal getActualTotalPriceWithVat() {
		return _actualTotalPriceWithVat;
	}

	public void setActualTotalPriceWithVat(SfaDecimal actualTotalPriceWithVat) {
		SfaDecimal oldValue = this._actualTotalPriceWithVat;

		this._actualTotalPriceWithVat = actualTotalPriceWithVat;

		requestUpload(oldValue, actualTotalPriceWithVat);
	}

	/**
	 * Id and Comment are read with getString and must be present; SkuId, OrderId and UnitId become
	 * null when missing or JSON null, and a malformed UUID makes UUID.fromString throw
	 * IllegalArgumentException. All values go through updateProperties, so requestUpload is not
	 * called for them.
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException,
			java.sql.SQLException, SfaException {
		setId(UUID.fromString(json.getString("Id")));

		UUID skuId = !json.isNull("SkuId") ? UUID.fromString(json.getString("SkuId")) : null;
		UUID orderId = !json.isNull("OrderId") ? UUID.fromString(json.getString("OrderId")) : null;
		UUID unitId = !json.isNull("UnitId") ? UUID.fromString(json.getString("UnitId")) : null;

		updateProperties(
				JsonUtility.GetSfaDecimal(json, "AmountOfBasicUnits", false),
				json.getString("Comment"),
				JsonUtility.GetEnum(json, "State", false, EntityState.class),
				skuId,
				orderId,
				unitId,
				JsonUtility.GetSfaDecimal(json, "Amount", false),
				JsonUtility.GetSfaDecimal(json, "PricePerUnit", false),
				JsonUtility.GetSfaDecimal(json, "VatRate", false),
				JsonUtility.GetSfaDecimal(json, "TotalPriceWithoutVAT", false),
				JsonUtility.GetSfaDecimal(json, "TotalPriceWithVAT", false),
				JsonUtility.GetEnum(json, "ActualDeliveryStatus", true, DeliveryStatus.class),
				JsonUtility.GetSfaDecimal(json, "ActualTotalPriceWithoutVAT", true),
				JsonUtility.GetSfaDecimal(json, "ActualPricePerUnit", true),
				JsonUtility.GetSfaDecimal(json, "ActualAmount", true),
				JsonUtility.GetSfaDecimal(json, "ActualAmountOfBasicUnits", true),
				JsonUtility.GetUUID(json, "PromoActionId", true),
				JsonUtility.GetSfaDecimal(json, "DiscountRate", true),
				JsonUtility.GetSfaDecimal(json, "BasePricePerUnit", false),
				JsonUtility.GetSfaDecimal(json, "AmountOfMinUnits", false),
				JsonUtility.GetSfaDecimal(json, "StandardDiscountRate", false),
				JsonUtility.GetSfaDecimal(json, "BasePrice", false),
				JsonUtility.GetString(json, "Code"),
				JsonUtility.GetInteger(json, "Position", false),
				JsonUtility.GetSfaDecimal(json, "BasePricePerBasicUnit", false),
				JsonUtility.GetSfaDecimal(json, "ActualTotalPriceWithVAT", true),
				JsonUtility.GetSfaDecimal(json, "PricePerBasicUnit", false),
				JsonUtility.GetString(json, "CustomerNumber"),
				JsonUtility.GetString(json, "DistributorNumber"));
	}

	/**
	 * Assigns every persisted field except the id; only the discount rate gets a default. It
	 * neither recalculates prices nor calls resetOptimizationPackages, so package and multiplier
	 * values cached before the call remain even if sku or unit changed.
	 */
	public void updateProperties(SfaDecimal amountOfBasicUnits, String comment,
			EntityState state, UUID skuId, UUID orderId, UUID unitId, SfaDecimal amount,
			SfaDecimal pricePerUnit, SfaDecimal vatRate, SfaDecimal totalPriceWithoutVAT,
			SfaDecimal totalPriceWithVAT, DeliveryStatus actualDeliveryStatus,
			SfaDecimal actualTotalPriceWithoutVAT, SfaDecimal actualPricePerUnit,
			SfaDecimal actualAmount, SfaDecimal actualAmountOfBasicUnits, UUID promoActionId,
			SfaDecimal discountRate, SfaDecimal basePricePerUnit, SfaDecimal amountOfMinUnits,
			SfaDecimal standardDiscountRate, SfaDecimal basePrice, String code,
			int position, SfaDecimal basePricePerBasicUnit, SfaDecimal actualTotalPriceWithVat,
			SfaDecimal pricePerBasicUnit, String customerNumber, String distributorNumber) {
		this._amountOfBasicUnits = amountOfBasicUnits;
		this._comment = comment;
		this._state = state;
		this._skuId = skuId;
		this._orderId = orderId;
		this._unitId = unitId;
		this._amount = amount;
		this._pricePerUnit = pricePerUnit;
		this._vatRate = vatRate;
		this._totalPriceWithoutVat = totalPriceWithoutVAT;
		this._totalPriceWithVat = totalPriceWithVAT;
		this._actualDeliveryStatus = actualDeliveryStatus;
		this._actualTotalPriceWithoutVat = actualTotalPriceWithoutVAT;
		this._actualPricePerUnit = actualPricePerUnit;
		this._actualAmount = actualAmount;
		this._actualAmountOfBasicUnits = actualAmountOfBasicUnits;
		this._promoActionId = promoActionId;
		this._discountRate = discountRate != null ? discountRate : SfaDecimal.ZERO;
		this._amountOfMinUnits = amountOfMinUnits;
		this._standardDiscountRate = standardDiscountRate;
		this._basePrice = basePrice;
		this._code = code;
		this._position = position;
		this._basePricePerUnit = basePricePerUnit;
		this._basePricePerBasicUnit = basePricePerBasicUnit;
		this._actualTotalPriceWithVat = actualTotalPriceWithVat;
		this._pricePerBasicUnit = pricePerBasicUnit;
		this._customerNumber = customerNumber;
		this._distributorNumber = distributorNumber;
	}

	/**
	 * ORMLite builds rows through a no-argument constructor; this one also sets active state,
	 * NOT_SET delivery status, empty code and position 0.
	 */
	public OrderItem() {
		super();

		// Default settings
		_state = EntityState.Active;
		_actualDeliveryStatus = DeliveryStatus.NOT_SET;
		_code = "";
		_position = 0;
	}

	/**
	 * Sets only the order link, empty customer and distributor numbers and a position after the
	 * order's current maximum; setPositionToEnd(true) runs the database query, so construction
	 * needs an open database.
	 */
	public OrderItem(Order order) {
		super();

		// Default settings
		_orderId = getNullableId(order);
		_customerNumber = "";
		_distributorNumber = "";

		// Set order position
		setPositionToEnd(true);
	}

	/**
	 * Built once from the sku and then kept; nothing in this class clears it.
	 */
	private SkuPackageHierarchy _skuPackageHierarchy = null;

	@JSON(include = false)
	private SkuPackageHierarchy getSkuPackageHierarchy() {
		if (_skuPackageHierarchy == null) {
			_skuPackageHierarchy = SkuPackageHierarchy.createFor(getSku());
		}

		return _skuPackageHierarchy;
	}

	@Override
	public void finishUpload() {
		setNotChanged();
	}

	/**
	 * Set by changeAmount when it deactivates the item with preventRepositioning; read by
	 * setPositionToEnd and cleared when changeAmount reactivates the item.
	 */
	private boolean _preventToRepositionItemByReactivating = false;

	/**
	 * Changes amount value and sets all related values. A negative amount deactivates the item.
	 * 
	 * @param amount
	 * @param skuPackage
	 * @param preventRepositioning
	 */
	public void changeAmount(SfaDecimal amount, SkuPackage skuPackage, boolean preventRepositioning) {

		// A negative amount removes the item: it becomes inactive with amount 0 and is flagged for
		// deletion, so canUpload returns false for it. Any other amount, zero included, clears the
		// deletion flag and revives the item.
		if (amount.lessThan(SfaDecimal.ZERO)) {
			this._state = EntityState.Inactive;
			amount = SfaDecimal.ZERO;
			_preventToRepositionItemByReactivating = preventRepositioning;

			// set orderItem to pending for deleting
			setDeleteRequested(true);
		} else {
			// If it was set for deleting, unset it
			setDeleteRequested(false);

			// If it was deleted, set new -> pending for adding
			if (getDataState().equals(SfaEntity.DataState.DELETED)) {
				// A row already marked deleted is treated as new again so it is sent once more.
				setDataState(SfaEntity.DataState.NEW);
			}

			// restore orderItem state if deleted
			if (_state != EntityState.Active) {
				// setPositionToEnd(false) still sees the flag set at deactivation, which is why
				// the flag is cleared only afterwards.
				this._state = EntityState.Active;
				setPositionToEnd(false);

				_preventToRepositionItemByReactivating = false;
			}
		}

		// The unit is taken from the package before derived values are computed, so
		// calcBasicUnitPieces below works with the new unit.
		this._amount = amount;
		if (skuPackage != null) {
			this._unitId = skuPackage.getUnitUid();
		}

		// changed package -> reset optimization variables
		UUID packageId = EntityUtils.getNullableId(skuPackage);
		// Caches are reset only when the package changes; when a package is given it counts as
		// loaded, so getPackage will not look it up again.
		if (!EqualUtils.areEqual(this._packageId, packageId)) {
			resetOptimizationPackages();
		}

		this._packageId = packageId;

		if (skuPackage != null) {
			this._packageLoaded = true;
		}

		SkuPackageHierarchy hierarchy = getSkuPackageHierarchy();

		// Amount 3 of a package holding 6 basic units gives 18 basic units; with an unknown
		// package the multiplier is 0 and so is the result.
		this._amountOfBasicUnits = amount.multiply(this.calcBasicUnitPieces());
		this._amountOfMinUnits = amount.multiply(hierarchy.getMinUnitCountOf(skuPackage));

		// recalcPrices reads the amount and caches just set, so it has to run last.
		recalcPrices();
	}

	/**
	 * Rebuilds prices from the base price per basic unit, discount rate, amount, VAT rate and
	 * package multiplier; _pricePerBasicUnit is left unchanged. Base 10, rate 10, 6 basic units
	 * per unit, amount 3, VAT 21: 9 per basic unit, 54 per unit, base per unit 60, base price 180,
	 * 162 without VAT, 196.02 with VAT.
	 */
	@Override
	public void recalcPrices() {
		SfaDecimal priceWithDiscount = calcDeductDiscountFromValue(_basePricePerBasicUnit);
		// Rounding happens per basic unit before multiplying, so the unit price is an exact
		// multiple of the rounded value.
		priceWithDiscount = priceWithDiscount.setScale(SettingBase.getRoundingDigits_Price());

		this._basePricePerUnit = calcBasePricePerUnit();
		this._pricePerUnit = priceWithDiscount.multiply(this.calcBasicUnitPieces());

		this._basePrice = calcBasePrice(this._basePricePerUnit, this._amount);
		this._totalPriceWithoutVat = this._pricePerUnit
				.multiply(this._amount)
				.setScale(SettingBase.getRoundingDigits_Price());

		this._totalPriceWithVat = calcPriceWithVat(this._totalPriceWithoutVat, this._vatRate)
				.setScale(SettingBase.getRoundingDigits_Price());
	}

	private SfaDecimal calcBasePricePerUnit() {
		return _basePricePerBasicUnit.multiply(this.calcBasicUnitPieces());
	}

	/**
	 * Money discount over the whole item, using the stored price per basic unit: base 10, price 9
	 * and 18 basic units give (10 − 9) × 18 = 18.
	 */
	@Override
	@JSON(include = false)
	public SfaDecimal getBasePriceDiscount() {
		return calcDiscountPricePerBasicUnit().multiply(this._amountOfBasicUnits);
	}

	@Override
	@JSON(include = false)
	public SfaDecimal calcDiscountPricePerBasicUnit() {
		return _basePricePerBasicUnit.subtract(_pricePerBasicUnit);
	}

	/**
	 * Returns how many basic units one unit of this item's package contains, or zero if unknown.
	 */
	@JSON(include = false)
	public SfaDecimal calcBasicUnitPieces() {

		// Zero in place of null lets recalcPrices and changeAmount multiply without a null check.
		SfaDecimal basicUnitMultiplicator = getPackageBasicUnitPieces();
		return basicUnitMultiplicator != null ? basicUnitMultiplicator : SfaDecimal.ZERO;
	}

	/**
	 * Returns the stored rate, which is the only discount source for calcDeductDiscountFromValue.
	 */
	@Override
	@JSON(include = false)
	public SfaDecimal calcCustomDiscountRate() {
		return this._discountRate;
	}

	/**
	 * 
	 * @param value
	 * @return value modified by discount -> value*(1-rate/100)
	 */
	@JSON(include = false)
	public SfaDecimal calcDeductDiscountFromValue(SfaDecimal value) {
		// Rate 20 on value 50 gives (1 − 20/100) × 50 = 40; rate 100 gives 0 and a negative rate
		// raises the value.
		return new SfaDecimal(1).subtract(calcCustomDiscountRate().divide(100)).multiply(value);
	}

	public static SfaDecimal calcBasePrice(SfaDecimal basePricePerUnit, SfaDecimal basePriceAmountOfUnits) {
		return basePricePerUnit.multiply(basePriceAmountOfUnits);
	}

	/**
	 * 100 at VAT 21 gives 100 × 121 / 100 = 121; the rounding digits come from Setting, and
	 * recalcPrices rounds the result again.
	 */
	public static SfaDecimal calcPriceWithVat(SfaDecimal priceWithoutVat, SfaDecimal vatRate) {
		return priceWithoutVat
				.multiply(vatRate.add(100))
				.divide(100)
				.setScale(Setting.getRoundingDigits_Price());
	}

	/**
	 * An item with zero amount or not active is never uploaded on its own; otherwise the decision
	 * is the order's, which is loaded on each call and must exist.
	 */
	@Override
	public boolean canUpload() throws java.sql.SQLException {
		// Zero amount -> not upload
		if (getAmount().equals(SfaDecimal.ZERO)) {
			return false;
		}

		// If its not active, do not upload
		if (!getState().equals(EntityState.Active)) {
			return false;
		}

		return getOrder().canUpload();
	}
}

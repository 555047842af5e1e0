/*
 * Persists one line of a customer complaint as an ORMLite row and keeps a matching compensation
 * discount in step with it. The line holds an SKU, a quantity in a chosen unit and in basic units,
 * optional prices, a state and a comment. Each setter stores the new value and passes the old and
 * new values to requestUpload. updateFromJson and updateProperties write server values straight
 * into the fields. getJsonData builds a Json snapshot for upload, and finishUpload then calls
 * setNotChanged. updateDiscounts reads the parent complaint, the SKU and the price settings to
 * create, refresh or clear the discount owned by that complaint.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.base.CustomerComplaintSolution;
import cz.solmetro.sfa.filters.CustomerCompensationDiscountFilter;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = CustomerComplaintItem.Fields.TABLE_NAME)
public class CustomerComplaintItem extends UploadableEntity implements IJsonProvider {

	private static final long serialVersionUID = 1L;

	/**
	 * Column names for this table; because it extends the base Fields class, the inherited column
	 * names are reachable through the same class.
	 */
	public static class Fields extends UploadableEntity.Fields {
		public static final String TABLE_NAME = "tblCustomerComplaintItem";
		public static final String SKU_ID = "sku_id";
		public static final String CUSTOMER_COMPLAINT_ID = "customer_complaint_id";
		public static final String AMOUNT = "amount";
		public static final String UNIT_ID = "unit_id";
		public static final String AMOUNT_OF_BASIC_UNITS = "amount_of_basic_units";
		public static final String PRICE_PER_UNIT = "price_per_unit";
		public static final String PRICE_PER_BASIC_UNIT = "price_per_basic_unit";
		public static final String TOTAL_PRICE = "total_price";
		public static final String STATE = "state";
		public static final String COMMENT = "comment";
	}

	public CustomerComplaintItem() {

	}

	@DatabaseField(columnName = Fields.CUSTOMER_COMPLAINT_ID, canBeNull = false)
	private UUID _customerComplaintId;

	public UUID getCustomerComplaintId() {
		return _customerComplaintId;
	}

	/**
	 * Loads the parent complaint through the DAO on each call, so every getCustomerComplaint call
	 * in updateDiscounts goes through load again.
	 */
	public CustomerComplaint getCustomerComplaint() {
		return getDao(CustomerComplaint.class).load(_customerComplaintId);
	}

	/**
	 * Like every setter here, the field is assigned first and only then are the old and new values
	 * handed to requestUpload.
	 */
	public void setCustomerComplaintId(UUID customerComplaintId) {
		UUID old = _customerComplaintId;
		_customerComplaintId = customerComplaintId;
		requestUpload(old, customerComplaintId);
	}

	@DatabaseField(columnName = Fields.SKU_ID, canBeNull = false)
	private UUID _skuId;

	public UUID getSkuId() {
		return _skuId;
	}

	public Sku getSku() {
		return getDao(Sku.class).load(_skuId);
	}

	public void setSkuId(UUID skuId) {
		UUID old = _skuId;
		_skuId = skuId;
		requestUpload(old, skuId);
	}

	@DatabaseField(columnName = Fields.AMOUNT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _amount;

	public SfaDecimal getAmount() {
		return _amount;
	}

	public void setAmount(SfaDecimal amount) {
		SfaDecimal old = _amount;
		_amount = amount;
		requestUpload(old, amount);
	}

	@DatabaseField(columnName = Fields.UNIT_ID, canBeNull = false)
	private UUID _unitId;

	public UUID getUnitId() {
		return _unitId;
	}

	public SkuPackageUnit getUnit() {
		return getDao(SkuPackageUnit.class).load(_unitId);
	}

	public void setUnitId(UUID unitId) {
		UUID old = _unitId;
		_unitId = unitId;
		requestUpload(old, unitId);
	}

	@DatabaseField(columnName = Fields.AMOUNT_OF_BASIC_UNITS, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _amountOfBasicUnits;

	public SfaDecimal getAmountOfBasicUnits() {
		return _amountOfBasicUnits;
	}

	public void setAmountOfBasicUnits(SfaDecimal amountOfBasicUnits) {
		SfaDecimal old = _amountOfBasicUnits;
		_amountOfBasicUnits = amountOfBasicUnits;
		requestUpload(old, amountOfBasicUnits);
	}

	/**
	 * The three price columns are the only nullable ones here, and the JSON reader passes true
	 * only for their keys.
	 */
	@DatabaseField(columnName = Fields.PRICE_PER_UNIT, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _pricePerUnit;

	public SfaDecimal getPricePerUnit() {
		return _pricePerUnit;
	}

	public void setPricePerUnit(SfaDecimal pricePerUnit) {
		SfaDecimal old = _pricePerUnit;
		_pricePerUnit = pricePerUnit;
		requestUpload(old, pricePerUnit);
	}

	@DatabaseField(columnName = Fields.PRICE_PER_BASIC_UNIT, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _pricePerBasicUnit;

	public SfaDecimal getPricePerBasicUnit() {
		return _pricePerBasicUnit;
	}

	public void setPricePerBasicUnit(SfaDecimal pricePerBasicUnit) {
		SfaDecimal old = _pricePerBasicUnit;
		_pricePerBasicUnit = pricePerBasicUnit;
		requestUpload(old, pricePerBasicUnit);
	}

	@DatabaseField(columnName = Fields.TOTAL_PRICE, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalPrice;

	public SfaDecimal getTotalPrice() {
		return _totalPrice;
	}

	public void setTotalPrice(SfaDecimal totalPrice) {
		SfaDecimal old = _totalPrice;
		_totalPrice = totalPrice;
		requestUpload(old, totalPrice);
	}

	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	public EntityState getState() {
		return _state;
	}

	public void setState(EntityState state) {
		EntityState old = _state;
		_state = state;
		requestUpload(old, state);
	}

	@DatabaseField(columnName = Fields.COMMENT, canBeNull = false)
	private String _comment;

	public String getComment() {
		return _comment;
	}

	public void setComment(String comment) {
		String old = _comment;
		_comment = comment;
		requestUpload(old, comment);
	}

	@Override
	public void updateFromJson(JSONObject jSOn) throws JSONException, SQLException, SfaException {
		// The id goes through setId, while every other value is collected first and then written
		// by updateProperties in one step.
		setId(JsonUtility.GetUUID(jSOn, "Id", false));
		UUID skuId = JsonUtility.GetUUID(jSOn, "SkuId", false);
		UUID customerComplaintId = JsonUtility.GetUUID(jSOn, "CustomerComplaintId", false);
		SfaDecimal amount = JsonUtility.GetSfaDecimal(jSOn, "Amount", false);
		UUID unitId = JsonUtility.GetUUID(jSOn, "UnitId", false);
		SfaDecimal amountOfBasicUnits = JsonUtility.GetSfaDecimal(jSOn, "AmountOfBasicUnits", false);
		SfaDecimal pricePerUnit = JsonUtility.GetSfaDecimal(jSOn, "PricePerUnit", true);
		SfaDecimal pricePerBasicUnit = JsonUtility.GetSfaDecimal(jSOn, "PricePerBasicUnit", true);
		SfaDecimal totalPrice = JsonUtility.GetSfaDecimal(jSOn, "TotalPrice", true);
		EntityState state = JsonUtility.GetEnum(jSOn, "State", false, EntityState.class);
		String comment = JsonUtility.GetString(jSOn, "Comment");
		updateProperties(skuId, customerComplaintId, amount, unitId, amountOfBasicUnits, pricePerUnit, pricePerBasicUnit, totalPrice, state, comment);

	}

	/**
	 * Assigns all ten fields directly, without requestUpload, unlike the individual setters.
	 * Arguments follow this order: SKU, complaint, amount, unit, basic amount, three prices,
	 * state, comment.
	 */
	public void updateProperties(UUID skuId, UUID customerComplaintId, SfaDecimal amount, UUID unitId, SfaDecimal amountOfBasicUnits, SfaDecimal pricePerUnit, SfaDecimal pricePerBasicUnit,
			SfaDecimal totalPrice, EntityState state, String comment) {
		_skuId = skuId;
		_customerComplaintId = customerComplaintId;
		_amount = amount;
		_unitId = unitId;
		_amountOfBasicUnits = amountOfBasicUnits;
		_pricePerUnit = pricePerUnit;
		_pricePerBasicUnit = pricePerBasicUnit;
		_totalPrice = totalPrice;
		_state = state;
		_comment = comment;
	}

	/**
	 * Runs once an upload has finished and resets the changed marker through setNotChanged.
	 */
	@Override
	public void finishUpload() {
		setNotChanged();
	}

	@Override
	public Object getJsonData() {
		return new Json(this);
	}

	/**
	 * Upload snapshot: each field copies its getter value when the object is built, and the base
	 * Json constructor also receives the entity.
	 */
	public static class Json extends SfaEntity.Json {

		public final UUID skuId;
		public final UUID customerComplaintId;
		public final SfaDecimal amount;
		public final UUID unitId;
		public final SfaDecimal amountOfBasicUnits;
		public final SfaDecimal pricePerUnit;
		public final SfaDecimal pricePerBasicUnit;
		public final SfaDecimal totalPrice;
		public final EntityState state;
		public final String comment;

		public Json(CustomerComplaintItem entity) {
			super(entity);
			this.skuId = entity.getSkuId();
			this.customerComplaintId = entity.getCustomerComplaintId();
			this.amount = entity.getAmount();
			this.unitId = entity.getUnitId();
			this.amountOfBasicUnits = entity.getAmountOfBasicUnits();
			this.pricePerUnit = entity.getPricePerUnit();
			this.pricePerBasicUnit = entity.getPricePerBasicUnit();
			this.totalPrice = entity.getTotalPrice();
			this.state = entity.getState();
			this.comment = entity.getComment();
		}

	}

	/**
	 * Creates, refreshes or clears the compensation discount tied to this item's SKU and parent
	 * complaint. Example: an active item on a WITHDRAWN complaint with no stored discount gets a
	 * new discount, which is filled in and saved. The same item with markForDelete true also gets
	 * a new discount, but it is cleaned and saved instead. Both saving paths end with
	 * updateByDiscounts on the complaint.
	 */
	public void updateDiscounts(boolean markForDelete) {
		// The filter matches on SKU, on owner id equal to the complaint id, and on the
		// CustomerComplaint owner type. A new discount below is given the same three values.
		CustomerCompensationDiscountFilter filter = new CustomerCompensationDiscountFilter();
		filter.skuId = getSkuId();
		filter.ownerId = getCustomerComplaintId();
		filter.ownerType = getServerType(CustomerComplaint.class);

		List<CustomerCompensationDiscount> storedDiscounts = getDao(CustomerCompensationDiscount.class).getByFilter(filter);
		CustomerCompensationDiscount disc = null;

		// When several discounts match, only the first is used; an empty list leaves disc null.
		if (storedDiscounts.size() > 0) {
			disc = storedDiscounts.get(0);
		}

		if (disc == null && (getState() != EntityState.Active || getCustomerComplaint().getSolution() == CustomerComplaintSolution.NOT_SET || getCustomerComplaint().getSolution() == CustomerComplaintSolution.NO_SOLUTION)) {
			// pokud se vytvari novy zaznam, ale uz nema byt vytvoren = takze
			// nemam nic delat
			return;
		}

		// With no stored discount, this point is reached only when the item is Active and the
		// solution is neither NOT_SET nor NO_SOLUTION. The new record takes the complaint's
		// customer and creating activity.
		if (disc == null) {
			disc = new CustomerCompensationDiscount();
			disc.setSku(getSku());
			disc.setCustomer(getCustomerComplaint().getCustomer());
			disc.setCreatedInActivity(getCustomerComplaint().getCreatedInActivity());
			disc.setOwnerType(getServerType(CustomerComplaint.class));
			disc.setOwnerId(getCustomerComplaintId());
		}

		// This is the early-return condition plus the explicit delete request. An existing or
		// newly made discount is cleaned and saved, not removed.
		if (markForDelete || getState() != EntityState.Active || getCustomerComplaint().getSolution() == CustomerComplaintSolution.NOT_SET
				|| getCustomerComplaint().getSolution() == CustomerComplaintSolution.NO_SOLUTION) {
			disc.clean();
			disc.save();

			// aktualizace flagu o filtracnich slevach
			getCustomerComplaint().updateByDiscounts();
		} else {

			// The reason is chosen by solution: WITHDRAWN loads one fixed reason id, and any other
			// solution reaching this branch loads the other id.
			CustomerCompensationDiscountReason reason = SfaApp.getInstance()
					.getDao(CustomerCompensationDiscountReason.class)
					.load(UUID.fromString(getCustomerComplaint().getSolution() == CustomerComplaintSolution.WITHDRAWN ? "A9746111-EC7D-4EF8-A688-7C40782636A9" : "EF8D5A8F-4B86-485F-8A38-B74B7C55D816"));
			disc.setCustomerCompensationDiscountReason(reason);

			// The piece count comes from the basic-unit amount through intValue.
			disc.setPcsInDiscount(getAmountOfBasicUnits().intValue());

			// Price source comes from settings: P takes this item's price per unit, B takes the
			// SKU's price per basic unit, anything else gives zero. A null price per unit, which
			// the column allows, counts as zero.
			switch (Setting.getComplaintsPriceCalculationType()) {
			case "P":
				disc.setRetailPrice(getPricePerUnit() != null ? getPricePerUnit() : SfaDecimal.ZERO);
				break;
			case "B":
				disc.setRetailPrice(getSku().getPricePerBasicUnit());
				break;
			default:
				disc.setRetailPrice(SfaDecimal.ZERO);
				break;
			}

			// When the reason has no default percent, the fallback is 100 for WITHDRAWN and 0 for
			// any other solution.
			SfaDecimal discount = reason.getDefaultDiscountPercent();

			if (discount == null) {
				if (getCustomerComplaint().getSolution() == CustomerComplaintSolution.WITHDRAWN) {
					discount = new SfaDecimal("100");
				} else {
					discount = SfaDecimal.ZERO;
				}
			}

			disc.setDiscountPercent(discount);
			disc.setNote(getComment());

			// The per-unit discount is retail price times percent, set to the price rounding scale
			// from settings, then divided by 100; the total is that value times the piece count,
			// rounded the same way. Example: price 40, percent 100 and 3 pieces give 4000, so 40
			// per unit and 120 in total.
			disc.setDiscountPerUnit(disc.getRetailPrice().multiply(discount).setScale(Setting.getRoundingDigits_Price()).divide(100));
			disc.setTotalDiscount(disc.getDiscountPerUnit().multiply(disc.getPcsInDiscount()).setScale(Setting.getRoundingDigits_Price()));

			// The creation time is restamped and the state set to Active on every refresh, also
			// for a reused discount.
			disc.setCreateDateTime(new Date());
			disc.setState(EntityState.Active);

			disc.save();

			// aktualizace flagu o filtracnich slevach
			getCustomerComplaint().updateByDiscounts();
		}
	}
}

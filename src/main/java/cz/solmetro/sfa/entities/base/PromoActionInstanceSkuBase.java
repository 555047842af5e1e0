/*
 * Models one SKU line of a promo action instance: it links an instance to a SKU and holds the
 * recommended action price and discount rate next to the values checked in the field, plus a
 * status and a check flag. A row starts either from the database or server JSON via updateFromJson
 * and updateProperties, marked REAL, or from a PromoActionSku template, marked TEMPORARY. Either
 * checkPromoActionSku overload records the user's input through triggerChange, turns the row REAL,
 * asks the owning instance to upload and returns a UnitOfWork holding both entities for the caller
 * to commit. Json and Properties expose the same fields for serialization and for display.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.formatters.SfaDecimalFormatter;
import cz.solmetro.amber.formatters.SfaDecimalPriceFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.SfaDecimalProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionInstanceSku;
import cz.solmetro.sfa.entities.PromoActionInstanceSkuUserData;
import cz.solmetro.sfa.entities.PromoActionSku;
import cz.solmetro.sfa.entities.PromoActionStatus;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.utils.SfaFormatterUtils;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PromoActionInstanceSkuBase extends SfaEntity implements IJsonProvider {

	private static final long serialVersionUID = -8836335479336350689L;

	// ------------------
	// Fields
	@DatabaseField(canBeNull = false, columnName = Fields.PROMO_ACTION_INSTANCE_ID)
	private UUID _promoActionInstanceId;

	@DatabaseField(canBeNull = false, columnName = Fields.SKU_ID)
	private UUID _skuId;

	@DatabaseField(canBeNull = true, columnName = Fields.STATUS_ID)
	private UUID _statusId;

	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@DatabaseField(canBeNull = true, columnName = Fields.STATUS_CHECK)
	private Boolean _statusCheck;

	@DatabaseField(canBeNull = true, columnName = Fields.ACTION_PRICE, persisterClass = SfaDecimalType.class)
	private SfaDecimal _actionPrice;

	@DatabaseField(canBeNull = true, columnName = Fields.ACTION_PRICE_CHECK, persisterClass = SfaDecimalType.class)
	private SfaDecimal _actionPriceCheck;

	@DatabaseField(canBeNull = true, columnName = Fields.DISCOUNT_RATE, persisterClass = SfaDecimalType.class)
	private SfaDecimal _discountRate;

	@DatabaseField(canBeNull = true, columnName = Fields.DISCOUNT_RATE_CHECK, persisterClass = SfaDecimalType.class)
	private SfaDecimal _discountRateCheck;

	/**
	 * Local-only marker of whether the row came from a template (TEMPORARY) or was loaded or
	 * confirmed (REAL); updateFromJson never reads it and Json never carries it.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.INTERNAL_STATE, persisterClass = SfaEnumType.class)
	private InternalState _internalState;

	// ------------------
	// Getters & Setters

	public UUID getPromoActionInstanceId() {
		return _promoActionInstanceId;
	}

	/**
	 * Resolves the parent through its DAO on every call; nothing is cached, so repeated calls
	 * repeat the lookup, as getSku and getStatus do too.
	 */
	public PromoActionInstance getPromoActionInstance() {
		return getDao(PromoActionInstance.class).load(_promoActionInstanceId);
	}

	public UUID getSkuId() {
		return _skuId;
	}
	
	public Sku getSku() {
		return getDao(Sku.class).load(_skuId);
	}

	public UUID getStatusId() {
		return _statusId;
	}

	/**
	 * _statusId is a nullable column, so this lookup can be asked for a null id; the result then
	 * depends on the DAO's load.
	 */
	public PromoActionStatus getStatus() {
		return getDao(PromoActionStatus.class).load(_statusId);
	}

	public Boolean getStatusCheck() {
		return _statusCheck;
	}

	public SfaDecimal getActionPrice() {
		return _actionPrice;
	}

	public SfaDecimal getActionPriceCheck() {
		return _actionPriceCheck;
	}

	public SfaDecimal getDiscountRate() {
		return _discountRate;
	}

	public SfaDecimal getDiscountRateCheck() {
		return _discountRateCheck;
	}

	public EntityState getState() {
		return _state;
	}

	/**
	 * True only until one of the checkPromoActionSku overloads runs and sets REAL; a row built by
	 * the no-argument constructor is never temporary.
	 */
	public boolean isTemporary() {
		return _internalState == InternalState.TEMPORARY;
	}

	// ------------------
	// Constructors

	public PromoActionInstanceSkuBase() {
		// Used for rows that already exist, loaded by ORMLite (which needs a no-argument
		// constructor) or filled from JSON, so they start REAL.
		_internalState = InternalState.REAL;
	}

	public PromoActionInstanceSkuBase(PromoActionInstance promoActionInstance, PromoActionSku promoActionSku) {
		// A template-built row stays TEMPORARY until the user checks it; the template's
		// recommended retail price becomes the action price, the check flag starts true and the
		// row Active, while the status and both check values stay null. promoActionSku.getSku()
		// must not be null, or the constructor throws NullPointerException.
		_internalState = InternalState.TEMPORARY;

		_actionPrice = promoActionSku.getRecommendedRetailPrice();
		_discountRate = promoActionSku.getDiscountRate();

		_promoActionInstanceId = promoActionInstance.getId();
		_skuId = promoActionSku.getSku().getId();
		_state = EntityState.Active;
		_statusCheck = true;
	}

	// ------------------
	// Methods

	@Override
	public void updateFromJson(final JSONObject json) throws JSONException, SQLException, SfaException {
		// The flag is passed as false for the id, the parent and SKU ids and the state, which map
		// to non-null columns, and as true for every nullable value read below.
		final Boolean checkFields = false;

		// get common fields
		final UUID id = JsonUtility.GetUUID(json, "Id", checkFields);
		setId(id);

		// get own fields
		final UUID promoActionInstanceId = JsonUtility.GetUUID(json, "PromoActionInstanceId", checkFields);
		final UUID skuId = JsonUtility.GetUUID(json, "SkuId", checkFields);
		final UUID statusId = JsonUtility.GetUUID(json, "StatusId", !checkFields);
		final Boolean statusCheck = JsonUtility.GetBoolean(json, "StatusCheck", !checkFields);
		final SfaDecimal actionPrice = JsonUtility.GetSfaDecimal(json, "ActionPrice", !checkFields);
		final SfaDecimal actionPriceCheck = JsonUtility.GetSfaDecimal(json, "ActionPriceCheck", !checkFields);
		final SfaDecimal discountRate = JsonUtility.GetSfaDecimal(json, "DiscountRate", !checkFields);
		final SfaDecimal discountRateCheck = JsonUtility.GetSfaDecimal(json, "DiscountRateCheck", !checkFields);
		final EntityState entityState = JsonUtility.GetEnum(json, "State", checkFields, EntityState.class);

		// Only persisted fields are replaced; _internalState keeps whatever value the object
		// already had.
		updateProperties(promoActionInstanceId, skuId, statusId, statusCheck, actionPrice, actionPriceCheck, discountRate, discountRateCheck, entityState);
	}

	public void updateProperties(UUID promoActionInstanceId, UUID skuId, UUID statusId, Boolean statusCheck, SfaDecimal actionPrice, SfaDecimal actionPriceCheck,
			SfaDecimal discountRate, SfaDecimal discountRateCheck, EntityState entityState) {
		_promoActionInstanceId = promoActionInstanceId;
		_skuId = skuId;
		_statusId = statusId;
		_statusCheck = statusCheck;
		_actionPrice = actionPrice;
		_actionPriceCheck = actionPriceCheck;
		_discountRate = discountRate;
		_discountRateCheck = discountRateCheck;
		_state = entityState;
	}

	@Override
	public Object getJsonData() {
		// A fresh snapshot of the current field values is built on every call.
		return new Json(this);
	}

	public UnitOfWork checkPromoActionSku(Boolean statusCheck) {
		// Java evaluates arguments left to right, so the old value is read before the assignment
		// runs and triggerChange receives old and new values in that order.
		triggerChange(Properties.STATUS_CHECK, _statusCheck, _statusCheck = statusCheck);

		return checkPromoActionSkuInternal();
	}

	public UnitOfWork checkPromoActionSku(PromoActionInstanceSkuUserData userData) {
		// Status, price check and discount check are updated in that order, each reported as its
		// own change; the status entity is reduced to its id through getNullableId.
		triggerChange(Properties.STATUS, _statusId, _statusId = getNullableId(userData.getStatus()));
		triggerChange(Properties.ACTION_PRICE_CHECK, _actionPriceCheck, _actionPriceCheck = userData.getActionPriceCheck());
		triggerChange(Properties.DISCOUNT_RATE_CHECK, _discountRateCheck, _discountRateCheck = userData.getDiscountRateCheck());

		return checkPromoActionSkuInternal();
	}

	public void deactivate() {
		// Only the in-memory state changes; no change is reported and nothing is saved here, so
		// persisting it is left to the caller.
		_state = EntityState.Inactive;
	}

	private UnitOfWork checkPromoActionSkuInternal() {
		// REAL is set first so the entity added to the unit below is no longer temporary.
		this._internalState = InternalState.REAL;

		// promo action instance has to require upload manually here
		getPromoActionInstance().requestUpload();

		// attach both relations
		UnitOfWork uow = new UnitOfWork();
		// The cast needs the runtime class to be PromoActionInstanceSku; any other subclass fails
		// here with ClassCastException. Nothing is written yet: the caller commits the returned
		// unit, which carries this row and its parent instance together.
		uow.add(getDao(PromoActionInstanceSku.class), (PromoActionInstanceSku) this);
		uow.add(getDao(PromoActionInstance.class), getPromoActionInstance());

		return uow;
	}

	// ---------------
	// Nested classes

	public static class Json {
		public UUID id;
		public UUID promoActionInstanceId;
		public UUID skuId;
		public UUID statusId;
		public Boolean statusCheck;
		public SfaDecimal actionPrice;
		public SfaDecimal actionPriceCheck;
		public SfaDecimal discountRate;
		public SfaDecimal discountRateCheck;
		public EntityState state;

		/**
		 * Copies the private fields by reference, leaving out _internalState, so the local
		 * TEMPORARY or REAL marker never appears in the JSON.
		 */
		public Json(PromoActionInstanceSkuBase entity) {
			this.id = entity.getId();
			this.promoActionInstanceId = entity._promoActionInstanceId;
			this.skuId = entity._skuId;
			this.statusId = entity._statusId;
			this.statusCheck = entity._statusCheck;
			this.actionPrice = entity._actionPrice;
			this.actionPriceCheck = entity._actionPriceCheck;
			this.discountRate = entity._discountRate;
			this.discountRateCheck = entity._discountRateCheck;
			this.state = entity._state;
		}
	}

	public static enum InternalState implements ISfaEnum {
		/**
		 * getValue returns 'T' or 'R'; the enum backs the INTERNAL_STATE column, which uses
		 * SfaEnumType as its persister.
		 */
		TEMPORARY('T'), REAL('R');
		private char _value;

		private InternalState(char inValue) {
			_value = inValue;
		}

		@Override
		public char getValue() {
			return _value;
		}
	}

	public static class Fields extends SfaEntity.Fields {
		public final static String TABLE_NAME = "tblPromoActionInstanceSku";
		public final static String PROMO_ACTION_INSTANCE_ID = "promo_action_instance_id";
		public final static String SKU_ID = "sku_id";
		public final static String STATUS_ID = "status_id";
		public final static String STATE = "state";
		public final static String STATUS_CHECK = "status_check";
		public final static String ACTION_PRICE = "action_price";
		public final static String ACTION_PRICE_CHECK = "action_price_check";
		public final static String DISCOUNT_RATE = "discount_rate";
		public final static String DISCOUNT_RATE_CHECK = "discount_rate_check";
		public final static String INTERNAL_STATE = "internal_state";
	}

	public static class Properties {
		/**
		 * Display descriptors pairing a string resource with a formatter; the _AS_LABEL variants
		 * show "-" for a missing value, while the editable check properties use an empty string or
		 * only the price formatter.
		 */
		public final static EntityObjectProperty<PromoActionInstance> PROMO_ACTION_INSTANCE = new EntityObjectProperty<PromoActionInstance>(
				R.string._none_, null);
		public final static EntityObjectProperty<Sku> SKU = new EntityObjectProperty<Sku>(R.string.sku, new DefaultNameFormatter(""));
		public final static EntityObjectProperty<PromoActionStatus> STATUS = new EntityObjectProperty<PromoActionStatus>(R.string.promo_action_sku_status,
				new DefaultNameFormatter(R.string.not_assigned));
		public final static BooleanProperty STATUS_CHECK = new BooleanProperty(R.string.check);
		public final static SfaDecimalProperty ACTION_PRICE = new SfaDecimalProperty(R.string.action_price, new SfaDecimalPriceFormatter("-"));
		public final static SfaDecimalProperty ACTION_PRICE_CHECK = new SfaDecimalProperty(R.string.action_price_check, new SfaDecimalFormatter(
				TextUtils.priceFormatter));
		public final static SfaDecimalProperty ACTION_PRICE_CHECK_AS_LABEL = new SfaDecimalProperty(R.string.action_price_check, new SfaDecimalPriceFormatter(
				"-"));
		public final static SfaDecimalProperty DISCOUNT_RATE = new SfaDecimalProperty(R.string.discount_rate, new SfaDecimalFormatter(TextUtils.percentFormatter,
				"-"));
		/**
		 * The rounding digits are read once, when Properties is first initialized, because the
		 * field is static final; later changes to that setting do not reach this formatter.
		 */
		public final static SfaDecimalProperty DISCOUNT_RATE_CHECK = new SfaDecimalProperty(R.string.discount_rate_check, new SfaDecimalFormatter(
				SfaFormatterUtils.getFormatter(SettingBase.getRoundingDigits_Discount(), ""), ""));
		public final static SfaDecimalProperty DISCOUNT_RATE_CHECK_AS_LABEL = new SfaDecimalProperty(R.string.discount_rate_check, new SfaDecimalFormatter(
				TextUtils.percentFormatter, "-"));
	}

}

/*
 * ORMLite-mapped base for tblCustomerSeason rows that record, for one customer and one month, an
 * open flag and an EntityState. The two-argument constructor builds an Active, open entry and
 * calls requestUpload straight away. setIsOpen is the one setter, and it reports its change under
 * Properties.IS_OPEN with the old and new values. updateFromJson fills every field through
 * updateProperties without requestUpload. finishUpload calls setNotChanged, and save delegates to
 * the CustomerSeason DAO.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerSeason;
import cz.solmetro.sfa.entities.MonthName;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The persistent class for the tblCustomerSeason database table.
 * 
 */
@DatabaseTable(tableName = "tblCustomerSeason")
public class CustomerSeasonBase extends UploadableEntity {

	private static final long serialVersionUID = -3862366561841252412L;

	public static final String TABLE_NAME = "tblCustomerSeason";
	public static final String FIELD_NAME_STATE = "state";

	public static final String FIELD_NAME_CUSTOMER_ID = "customer_id";
	public static final String FIELD_NAME_MONTH_VALUE = "month_value";
	public static final String FIELD_NAME_IS_OPEN = "is_open";

	@DatabaseField(columnName = FIELD_NAME_CUSTOMER_ID, index = true, canBeNull = false)
	private UUID _customerId;

	@DatabaseField(columnName = FIELD_NAME_MONTH_VALUE, canBeNull = false, persisterClass = SfaEnumType.class)
	private MonthName _monthValue;

	@DatabaseField(columnName = FIELD_NAME_IS_OPEN, canBeNull = false)
	private boolean _isOpen;

	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	public CustomerSeasonBase() {
		super();
	}

	public CustomerSeasonBase(Customer customer, MonthName monthValue) {
		// customer must not be null, since getId is called on it; only its id is stored.
		this._customerId = customer.getId();
		this._monthValue = monthValue;
		this._isOpen = true;
		this._state = EntityState.Active;

		requestUpload();
	}

	@JSON(include = true)
	public UUID getCustomerId() {
		return _customerId;
	}

	@JSON(include = false)
	public Customer getCustomer() {
		return getDao(Customer.class).load(this._customerId);
	}

	@JSON(include = true)
	public MonthName getMonthValue() {
		return _monthValue;
	}

	@JSON(include = true)
	public boolean getIsOpen() {
		return _isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		// The old value is captured and boxed before the field is overwritten. Here the write
		// comes before requestUpload, the reverse of the order in CustomerRelationBase's setters,
		// and both values reach requestUpload as Boolean objects.
		Boolean oldValue = _isOpen;
		this._isOpen = isOpen;
		requestUpload(Properties.IS_OPEN, oldValue, Boolean.valueOf(isOpen));
	}

	@JSON(include = true)
	public EntityState getState() {
		return _state;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException,
			SQLException, SfaException {
		// The same false flag goes to every lookup, including Id.
		Boolean isRequired = false;

		setId(JsonUtility.GetUUID(json, "Id", isRequired));
		updateProperties(
				JsonUtility.GetUUID(json, "CustomerId", isRequired),
				JsonUtility.GetEnum(json, "MonthValue", isRequired,
						MonthName.class),
				JsonUtility.GetBoolean(json, "IsOpen", isRequired),
				JsonUtility.GetEnum(json, "State", isRequired, EntityState.class));
	}

	/**
	 * Assigns all four fields directly, without requestUpload, so values loaded from JSON are not
	 * passed through the upload path that setIsOpen uses.
	 */
	public void updateProperties(UUID customerId, MonthName monthValue,
			boolean isOpen, EntityState state) {
		this._customerId = customerId;
		this._monthValue = monthValue;
		this._isOpen = isOpen;
		this._state = state;
	}

	@Override
	public void finishUpload() {
		setNotChanged();
	}

	public static final class Properties {

		/**
		 * Shared static property descriptors; setIsOpen passes IS_OPEN to requestUpload.
		 */
		public static final EntityObjectProperty<MonthName> MONTH_VALUE = new EntityObjectProperty<MonthName>(
				new DefaultContextNameFormatter());

		public static final BooleanProperty IS_OPEN = new BooleanProperty(
				R.string.is_open);
	}

	@Override
	public void save() {
		// The cast needs this object to be a CustomerSeason. An instance of this non-abstract
		// class itself, or of any other subclass, would throw ClassCastException here.
		getDao(CustomerSeason.class).save((CustomerSeason) this);
	}
}

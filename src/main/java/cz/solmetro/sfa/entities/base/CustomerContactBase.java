/*
 * Stores a customer's contact person (names, phone numbers, email, comment, type, state and birth
 * date) in tblCustomerContact and keeps it in step with the server. Each setter calls
 * requestUpload with the old and new value before assigning the field. updateFromJson parses a
 * server record, writes every field through updateProperties and then calls setNotChanged. The
 * contact type and the customer are held only as UUIDs and loaded through getDao(...).load on each
 * access. The @JSON annotations decide which getters flexjson serializes: the raw ids and the
 * loaded entities are excluded, and the ids are exposed through getTypeUid and getCustomerUid.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IPerson;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.formatters.PersonNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.SfaDateProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.EmailAddressValidator;
import cz.solmetro.amber.utils.HasExactlyXCharactersValidator;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ContactType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerContact;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerContactBase extends UploadableEntity implements IPerson {
	public static final String TABLE_NAME = "tblCustomerContact";
	public static final String FIELD_NAME_TYPE_ID = "type_id";
	public static final String FIELD_NAME_CUSTOMER_ID = "customer_id";
	public static final String FIELD_NAME_FIRST_NAME = "first_name";
	public static final String FIELD_NAME_LAST_NAME = "last_name";
	public static final String FIELD_NAME_PHONE = "phone";
	public static final String FIELD_NAME_FAX = "fax";
	public static final String FIELD_NAME_CELLULAR = "cellular";
	public static final String FIELD_NAME_EMAIL = "email";
	public static final String FIELD_NAME_COMMENT = "comment";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_BIRTH_DATE = "birth_date";
	
	public static class Properties {
		public static final StringProperty CODE = new StringProperty(R.string.code,100);
		public static final StringProperty FIRST_NAME = new StringProperty(R.string.first_name, 50, 8192);
		public static final StringProperty LAST_NAME = new StringProperty(R.string.last_name, 50, 8192);
		public static final EntityObjectProperty<CustomerContact> FULL_NAME = new EntityObjectProperty<CustomerContact>(R.string.name_person,new PersonNameFormatter());
		/**
		 * PHONE and EMAIL are the only descriptors here that carry a validator. CODE, FULL_NAME
		 * and ADDRESS have no matching column in this class.
		 */
		public static final StringProperty PHONE = new StringProperty(R.string.phone, 9,3,new HasExactlyXCharactersValidator(9));
		public static final StringProperty FAX = new StringProperty(R.string.fax, 20);
		public static final StringProperty CELLULAR = new StringProperty(R.string.cellular_phone, 20);               	
		public static final StringProperty EMAIL = new StringProperty(R.string.email, 50, 32,new EmailAddressValidator());
		public static final StringProperty COMMENT = new StringProperty(R.string.note, 1000);
		public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(R.string.state,new DefaultContextNameFormatter());
		public static final EntityObjectProperty<ContactType> TYPE = new EntityObjectProperty<ContactType>(R.string.type,new DefaultNameFormatter());
		public static final EntityObjectProperty<Customer> CUSTOMER = new EntityObjectProperty<Customer>(R.string.customer,new DefaultNameFormatter());
		public static final StringProperty ADDRESS = new StringProperty(R.string.address);
		public static final SfaDateProperty BIRTH_DAY = new SfaDateProperty(R.string.date_of_birth);
	}
	
	/**
	 * Every column except birth_date is declared canBeNull = false, so these fields must be set
	 * before the row is persisted.
	 */
	@DatabaseField(columnName = FIELD_NAME_FIRST_NAME, canBeNull = false)
	private String _firstName;
	@DatabaseField(columnName = FIELD_NAME_LAST_NAME, canBeNull = false)
	private String _lastName;
	@DatabaseField(columnName = FIELD_NAME_PHONE, canBeNull = false)
	private String _phone;
	@DatabaseField(columnName = FIELD_NAME_FAX, canBeNull = false)
	private String _fax;
	@DatabaseField(columnName = FIELD_NAME_CELLULAR, canBeNull = false)
	private String _cellular;
	@DatabaseField(columnName = FIELD_NAME_EMAIL, canBeNull = false)
	private String _email;
	@DatabaseField(columnName = FIELD_NAME_COMMENT, canBeNull = false)
	private String _comment;
	@DatabaseField(columnName = FIELD_NAME_TYPE_ID, canBeNull = false)
	private UUID _typeId;
	@DatabaseField(columnName = FIELD_NAME_CUSTOMER_ID, canBeNull = false)
	private UUID _customerId;
	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;
	/**
	 * The only nullable column. It is stored through SfaDateType, and updateFromJson reads it with
	 * the nullable flag set to true.
	 */
	@DatabaseField(columnName = FIELD_NAME_BIRTH_DATE, canBeNull = true, persisterClass = SfaDateType.class)
	private SfaDate _birthDate;
	
	private static final long serialVersionUID = -1658259520821844549L;
	
	@JSON(include = true)
	@Override
	public String getFirstName() {
		return _firstName;
	}

	/**
	 * Unlike CustomerComplaintTypeBase, requestUpload runs before the assignment and uses the
	 * two-argument form without a property descriptor. The same order is used in every setter
	 * here.
	 */
	public void setFirstName(String firstName) {
		requestUpload(_firstName, firstName);
		this._firstName = firstName;
	}

	@JSON(include = true)
	@Override
	public String getLastName() {
		return _lastName;
	}

	public void setLastName(String lastName) {
		requestUpload(_lastName, lastName);
		this._lastName = lastName;
	}

	@JSON(include = true)
	public String getPhone() {
		return _phone;
	}

	public void setPhone(String phone) {
		requestUpload(_phone, phone);
		this._phone = phone;
	}

	@JSON(include = true)
	public String getFax() {
		return _fax;
	}

	public void setFax(String fax) {
		requestUpload(_fax, fax);
		this._fax = fax;
	}

	@JSON(include = true)
	public String getCellular() {
		return _cellular;
	}

	public void setCellular(String cellular) {
		requestUpload(_cellular, cellular);
		this._cellular = cellular;
	}

	@JSON(include = true)
	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		requestUpload(_email, email);
		this._email = email;
	}

	@JSON(include = true)
	public String getComment() {
		return _comment;
	}

	public void setComment(String comment) {
		requestUpload(_comment, comment);
		this._comment = comment;
	}	
	
	@JSON(include = false)
	public UUID getTypeId() {
		return _typeId;
	}

	public void setTypeId(UUID typeId) {
		requestUpload(_typeId, typeId);
		this._typeId = typeId;
	}

	/**
	 * Loads from the DAO on each call with no caching, so repeated calls query again.
	 */
	@JSON(include = false)
	public ContactType getType() {
		return getDao(ContactType.class).load(_typeId);
	}

	/**
	 * Stores only the id; passing null throws NullPointerException when getId is called on it.
	 */
	public void setType(ContactType type) {
		setTypeId(type.getId());
	}
	
	/**
	 * Returns null when no type loads for _typeId. Otherwise it returns the loaded entity's id,
	 * which means a second load.
	 */
	@JSON(include = true)
	public UUID getTypeUid() {
		if (getType() == null) {
			return null;
		}
		return getType().getId();
	}

	@JSON(include = true)
	public EntityState getState() {
		return _state;
	}

	public void setState(EntityState state) {
		requestUpload(_state, state);
		this._state = state;
	}

	/**
	 * No setter exists for the customer id; only the parent constructor and updateProperties
	 * assign it.
	 */
	@JSON(include = false)
	public UUID getCustomerId() {
		return _customerId;
	}

	@JSON(include = false)
	public Customer getCustomer() {
		return getDao(Customer.class).load(_customerId);
	}
	
	/**
	 * Follows the same pattern as getTypeUid: null when the customer does not load, otherwise the
	 * id from a second load.
	 */
	@JSON(include = true)
	public UUID getCustomerUid() {
		if (getCustomer() == null) {
			return null;
		}
		return getCustomer().getId();
	}

	@JSON(include = true)
	public SfaDate getBirthDate() {
		return _birthDate;
	}

	public void setBirthDate(SfaDate birthDate) {
		requestUpload(_birthDate, birthDate);
		this._birthDate = birthDate;
	}
	
	/**
	 * ORMLite needs a no-argument constructor to build rows read from the database; all fields
	 * stay null until they are populated.
	 */
	public CustomerContactBase() {

	}

	/**
	 * Binds the new contact to its parent's id, defaults the state to Active and requests an
	 * upload with no arguments. The other NOT NULL string columns stay null until their setters
	 * are called.
	 */
	public CustomerContactBase(Customer parent) {
		_customerId = parent.getId();
		_state = EntityState.Active;
		requestUpload();
	}
	
	/**
	 * The string fields use org.json getString, which throws JSONException when a key is missing.
	 * The ids, state and birth date go through JsonUtility, and only BirthDate is read as
	 * nullable. The method ends with setNotChanged, the same call finishUpload makes.
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		this.setId(UUID.fromString(json.getString("Id")));
		String firstName = json.getString("FirstName");
		String lastName = json.getString("LastName");
		String phone = json.getString("Phone");
		String fax = json.getString("Fax");
		String cellular = json.getString("Cellular");
		String email = json.getString("Email");
		String comment = json.getString("Comment");
		UUID typeId = JsonUtility.GetUUID(json, "TypeId",false);
		EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		UUID parentId = JsonUtility.GetUUID(json, "CustomerId",false);
		SfaDate birthDate = JsonUtility.GetSfaDate(json, "BirthDate", true);
		updateProperties(firstName,lastName,phone,fax,cellular,email,comment,typeId,state,parentId, birthDate);
		this.setNotChanged();
	}

	/**
	 * parentId is written to _customerId. Every field is assigned directly, so no requestUpload
	 * call happens on this path.
	 */
	public void updateProperties(String firstName, String lastName,
			String phone, String fax, String cellular, String email,
			String comment, UUID typeId, EntityState state, UUID parentId, SfaDate birthDate) {
		this._firstName = firstName;
		this._lastName = lastName;
		this._phone = phone;
		this._fax = fax;
		this._cellular = cellular;
		this._email = email;
		this._comment = comment;
		this._typeId = typeId;
		this._state = state;
		this._customerId = parentId;
		this._birthDate = birthDate;
	}
	
	@Override
	public void finishUpload(){
		setNotChanged();
	}
}

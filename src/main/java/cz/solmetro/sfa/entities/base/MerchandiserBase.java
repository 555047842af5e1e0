/*
 * Maps a merchandiser row of tblMerchandiser through ORMLite and fills it from server JSON.
 * updateFromJson sets the id, reads each value by its PascalCase key and passes all of them in
 * order to updateProperties, which is the one place that writes the private fields. The getters
 * return the stored values. getUser and getAddressCountry turn the two stored UUID references into
 * entities, with a fresh DAO load on each call. The Fields constants feed the column annotations,
 * and Properties describes the same values for display.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MerchandiserBase extends SfaEntity implements IContextNameProvider {

	private static final long serialVersionUID = -7979621289882786769L;

	public static class Fields extends SfaEntity.Fields {
		public static final String TABLE_NAME = "tblMerchandiser";
		public static final String CODE = "code";
		public static final String FIRST_NAME = "first_name";
		public static final String LAST_NAME = "last_name";
		public static final String PHONE = "phone";
		public static final String EMAIL = "email";
		public static final String COMMENT = "comment";
		public static final String USER_ID = "user_id";
		public static final String STATE = "state";
		public static final String ADDRESS_CITY = "address_city";
		public static final String ADDRESS_COUNTRY_ID = "address_country_id";
		public static final String ADDRESS_HOUSE_NUMBER = "address_house_number";
		public static final String ADDRESS_LAND_REGISTRY_NUMBER = "address_land_registry_number";
		public static final String ADDRESS_NOTE = "address_note";
		public static final String ADDRESS_STREET = "address_street";
		public static final String ADDRESS_ZIP = "address_zip";
	}

	/**
	 * Display metadata for each value. Each StringProperty pairs a string resource with a number
	 * (100 for the code, 2000 for the comment). Each EntityObjectProperty pairs a resource with
	 * the formatter used to name the referenced object: STATE takes DefaultContextNameFormatter,
	 * while USER and ADDRESS_COUNTRY take DefaultNameFormatter.
	 */
	public static class Properties {
		public static final StringProperty CODE = new StringProperty(R.string.code, 100);
		public static final StringProperty FIRST_NAME = new StringProperty(R.string.first_name, 500);
		public static final StringProperty LAST_NAME = new StringProperty(R.string.last_name, 500);
		public static final StringProperty PHONE = new StringProperty(R.string.phone, 100);
		public static final StringProperty EMAIL = new StringProperty(R.string.email, 500);
		public static final StringProperty COMMENT = new StringProperty(R.string.comment, 2000);
		public static final EntityObjectProperty<User> USER = new EntityObjectProperty<User>(R.string.user, new DefaultNameFormatter());
		public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(R.string.state, new DefaultContextNameFormatter());
		public static final StringProperty ADDRESS_CITY = new StringProperty(R.string.city, 100);
		public static final EntityObjectProperty<Country> ADDRESS_COUNTRY = new EntityObjectProperty<Country>(R.string.country, new DefaultNameFormatter());
		public static final StringProperty ADDRESS_HOUSE_NUMBER = new StringProperty(R.string.house_number, 10);
		public static final StringProperty ADDRESS_LAND_REGISTRY_NUMBER = new StringProperty(R.string.land_registry_number, 10);
		/**
		 * Reuses R.string.comment as its label, so the address note gets the same caption as
		 * COMMENT.
		 */
		public static final StringProperty ADDRESS_NOTE = new StringProperty(R.string.comment, 1000);
		public static final StringProperty ADDRESS_STREET = new StringProperty(R.string.street, 100);
		public static final StringProperty ADDRESS_ZIP = new StringProperty(R.string.zip, 20);
	}

	@DatabaseField(columnName = Fields.CODE, canBeNull = false)
	private String _code;

	public String getCode() {
		return _code;
	}

	@DatabaseField(columnName = Fields.FIRST_NAME, canBeNull = false)
	private String _firstName;

	public String getFirstName() {
		return _firstName;
	}

	@DatabaseField(columnName = Fields.LAST_NAME, canBeNull = false)
	private String _lastName;

	public String getLastName() {
		return _lastName;
	}

	@DatabaseField(columnName = Fields.PHONE, canBeNull = false)
	private String _phone;

	public String getPhone() {
		return _phone;
	}

	@DatabaseField(columnName = Fields.EMAIL, canBeNull = false)
	private String _email;

	public String getEmail() {
		return _email;
	}

	@DatabaseField(columnName = Fields.COMMENT, canBeNull = false)
	private String _comment;

	public String getComment() {
		return _comment;
	}

	/**
	 * One of only two nullable columns here; ADDRESS_COUNTRY_ID is the other. updateFromJson reads
	 * both with true as the third argument, while Id and State are read with false.
	 */
	@DatabaseField(columnName = Fields.USER_ID, canBeNull = true)
	private UUID _userId;

	public UUID getUserId() {
		return _userId;
	}

	/**
	 * Resolves the reference with a DAO load on every call and caches nothing, so each call
	 * repeats the lookup. What comes back for a null _userId is decided by the DAO's load.
	 */
	public User getUser() {
		return getDao(User.class).load(_userId);
	}

	/**
	 * Stored through SfaEnumType rather than ORMLite's default enum handling.
	 */
	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	public EntityState getState() {
		return _state;
	}

	@DatabaseField(columnName = Fields.ADDRESS_CITY, canBeNull = false)
	private String _addressCity;

	public String getAddressCity() {
		return _addressCity;
	}

	@DatabaseField(columnName = Fields.ADDRESS_COUNTRY_ID, canBeNull = true)
	private UUID _addressCountryId;

	public UUID getAddressCountryId() {
		return _addressCountryId;
	}

	/**
	 * Like getUser, this loads the Country from its DAO on every call, using the nullable
	 * _addressCountryId.
	 */
	public Country getAddressCountry() {
		return getDao(Country.class).load(_addressCountryId);
	}

	@DatabaseField(columnName = Fields.ADDRESS_HOUSE_NUMBER, canBeNull = false)
	private String _addressHouseNumber;

	public String getAddressHouseNumber() {
		return _addressHouseNumber;
	}

	@DatabaseField(columnName = Fields.ADDRESS_LAND_REGISTRY_NUMBER, canBeNull = false)
	private String _addressLandRegistryNumber;

	public String getAddressLandRegistryNumber() {
		return _addressLandRegistryNumber;
	}

	@DatabaseField(columnName = Fields.ADDRESS_NOTE, canBeNull = false)
	private String _addressNote;

	public String getAddressNote() {
		return _addressNote;
	}

	@DatabaseField(columnName = Fields.ADDRESS_STREET, canBeNull = false)
	private String _addressStreet;

	public String getAddressStreet() {
		return _addressStreet;
	}

	@DatabaseField(columnName = Fields.ADDRESS_ZIP, canBeNull = false)
	private String _addressZip;

	public String getAddressZip() {
		return _addressZip;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// All arguments to updateProperties are evaluated before it runs. If any JsonUtility read
		// throws, the id has already been set but no other field has changed.
		this.setId(JsonUtility.GetUUID(json, "Id", false));
		// Arguments are matched by position to updateProperties' parameter list. Twelve of them
		// are Strings, so swapping two keys still compiles but would store the values in the wrong
		// columns.
		updateProperties(
				JsonUtility.GetString(json, "Code"),
				JsonUtility.GetString(json, "FirstName"),
				JsonUtility.GetString(json, "LastName"),
				JsonUtility.GetString(json, "Phone"),
				JsonUtility.GetString(json, "Email"),
				JsonUtility.GetString(json, "Comment"),
				JsonUtility.GetUUID(json, "UserId", true),
				JsonUtility.GetEnum(json, "State", false, EntityState.class),
				JsonUtility.GetString(json, "AddressCity"),
				JsonUtility.GetUUID(json, "AddressCountryId", true),
				JsonUtility.GetString(json, "AddressHouseNumber"),
				JsonUtility.GetString(json, "AddressLandRegistryNumber"),
				JsonUtility.GetString(json, "AddressNote"),
				JsonUtility.GetString(json, "AddressStreet"),
				JsonUtility.GetString(json, "AddressZip")
				);
	}

	/**
	 * Overwrites all fifteen stored values at once with no checks, passing nulls through as given;
	 * the id is not touched.
	 */
	public void updateProperties(String code, String firstName, String lastName, String phone, String email, String comment, UUID userId, EntityState state, String addressCity, UUID addressCountryId, String addressHouseNumber, String addressLandRegistryNumber, String addressNote, String addressStreet, String addressZip) {
		this._code = code;
		this._firstName = firstName;
		this._lastName = lastName;
		this._phone = phone;
		this._email = email;
		this._comment = comment;
		this._userId = userId;
		this._state = state;
		this._addressCity = addressCity;
		this._addressCountryId = addressCountryId;
		this._addressHouseNumber = addressHouseNumber;
		this._addressLandRegistryNumber = addressLandRegistryNumber;
		this._addressNote = addressNote;
		this._addressStreet = addressStreet;
		this._addressZip = addressZip;
	}

	@Override
	public String getName(Context context) {
		// Puts the surname first with one space: last name Doe and first name Jane give "Doe
		// Jane". The context is not used, and Java string concatenation turns a null part into the
		// text "null".
		return getLastName() + " " + getFirstName();
	}

	/**
	 * Excluded from flexjson serialization, so only the stored address parts go into JSON. The
	 * formatting is done by Customer's static helper, which takes its arguments in the order
	 * street, land registry number, house number.
	 */
	@JSON(include = false)
	public String getAddressStreetWithNumbers() {
		return Customer.getAddressStreetWithNumbers(this._addressStreet, this._addressLandRegistryNumber, this._addressHouseNumber);
	}
}

/*
 * Holds a distributor whose fields are filled only from server JSON through updateFromJson and
 * updateProperties. It has getters but no setters, and the code shown never calls requestUpload.
 * Instances sort by name with a locale-aware collator. getAddress and getContact join their
 * non-empty parts with ", ".
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.CustomerDistributor;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerDistributorBase extends UploadableEntity implements Serializable, INameProvider, Comparable<CustomerDistributor> {
	public static final String TABLE_NAME = "tblCustomerDistributor";
	public static final String FIELD_NAME_STATE ="state";
	public static final String FIELD_NAME_CODE ="code";
	public static final String FIELD_NAME_NAME ="name";
	public static final String FIELD_NAME_CITY ="city";
	public static final String FIELD_NAME_STREET ="street";
	public static final String FIELD_NAME_ZIP ="zip";
	public static final String FIELD_NAME_EMAIL ="email";
	public static final String FIELD_NAME_PHONE ="phone";
	public static final String FIELD_NAME_AREA_SCOPES_ID ="area_scopes_id";
	
	private static final long serialVersionUID = -186620558386901969L;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String code;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String name;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CITY)
	private String city;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STREET)
	private String street;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_ZIP)
	private String zip;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_EMAIL)
	private String email;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_PHONE)
	private String phone;
	
	/**
	 * The only nullable column; updateFromJson reads AreaScopesId with the nullable flag set to
	 * true.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_AREA_SCOPES_ID)
	private UUID _areaScopesId;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState state;	
	
	/**
	 * A new Collator is built on every comparison using the default locale. PRIMARY strength
	 * ignores case and accent differences, so "eva" and "Éva" compare as equal.
	 */
	@Override
	public int compareTo(CustomerDistributor another) {
		Collator sAlphabeticalCollator = Collator.getInstance(Locale.getDefault());
		sAlphabeticalCollator.setStrength(Collator.PRIMARY);
		return sAlphabeticalCollator.compare(getName(), another.getName());
	}
	
	public EntityState getState() {
		return state;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getZip() {
		return zip;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}	
	
	public UUID getAreaScopesId() {
		return _areaScopesId;
	}

	/**
	 * The strings are read with getString, which throws JSONException when a key is absent. Unlike
	 * CustomerContactBase, this method does not call setNotChanged.
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		this.setId(UUID.fromString(json.getString("Id")));
		EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		String code = json.getString("Code");
		String name = json.getString("Name");
		String city = json.getString("City");
		String street = json.getString("Street");
		String zip = json.getString("Zip");
		String email = json.getString("Email");
		String phone = json.getString("Phone");
		UUID areaScopesId = JsonUtility.GetUUID(json, "AreaScopesId", true);
		updateProperties(state,code,name,city,street,zip,email,phone, areaScopesId);
	}

	public void updateProperties(EntityState state, String code, String name, String city, String street, String zip, String email, String phone, UUID areaScopesId) {
		this.state = state;
		this.code = code;
		this.name = name;
		this.city = city;
		this.street = street;
		this.zip = zip;
		this.email = email;
		this.phone = phone;
		this._areaScopesId = areaScopesId;
	}

	@Override
	public void finishUpload() {
		setNotChanged();
	}	
	
	/**
	 * Starts from the street and appends the city and then the zip, adding ", " only when the text
	 * so far is non-empty. For example, street "", city "Brno" and zip "60200" give "Brno, 60200".
	 */
	public String getAddress() {
		String address = getStreet();
		if (!getCity().isEmpty()) {
			address += address.isEmpty() ? getCity() : ", " + getCity();
		}

		if (!getZip().isEmpty()) {
			address += address.isEmpty() ? getZip() : ", " + getZip();
		}
		return address;
	}
	
	/**
	 * Starts from the phone and appends the email when it is non-empty. Phone "777" with an empty
	 * email gives "777"; an empty phone with email "x" gives "x".
	 */
	public String getContact() {
		String contact = getPhone();
		if (!getEmail().isEmpty()) {
			contact += contact.isEmpty() ? getEmail() : ", " + getEmail();
		}
		return contact;
	}
}

/*
 * Maps a district row of tblDistrict, with code, name, description, state and an optional country
 * id, through ORMLite annotations. Its @JSON-marked getters choose which properties flexjson
 * serializes. The setters call requestUpload with the current and new values before assigning.
 * updateFromJson instead reads server JSON and writes the fields through updateProperties, which
 * skips requestUpload.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DistrictBase extends UploadableEntity implements Serializable, INameProvider {

	public static final String TABLE_NAME = "tblDistrict";
	
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_DESCRIPTION = "description";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_COUNTRY_UID = "country_id";
	
	private static final long serialVersionUID = -8063495390838269739L;
	
	@DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
	private String _code;
	
	/**
	 * @return the _code
	 */
	@JSON(include = true)
	public String getCode() {
		return _code;
	}

	/**
	 * @param value the _code to set
	 */
	public void setCode(String value) {
		// requestUpload runs while _code still holds the old value, the same order used by every
		// setter in this class.
		requestUpload(_code, value);
		_code = value;
	}

	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String _name;
	
	/**
	 * @return the _name
	 */
	@Override
	@JSON(include = true)
	public String getName() {
		return _name;
	}

	/**
	 * @param value the _name to set
	 */
	public void setName(String value) {
		requestUpload(_name, value);
		_name = value;
	}
	
	@DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
	private String _description;
	
	/**
	 * @return the _description
	 */
	@JSON(include = true)
	public String getDescription() {
		return _description;
	}

	/**
	 * @param value the _description to set
	 */
	public void setDescription(String value) {
		requestUpload(_description, value);
		_description = value;
	}


	@DatabaseField(columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
	private EntityState _state;

	/**
	 * @return the _state
	 */
	@JSON(include = true)
	public EntityState getState() {
		return _state;
	}

	/**
	 * @param value the _state to set
	 */
	public void setState(EntityState value) {
		requestUpload(_state, value);
		_state = value;
	}


	/**
	 * The country id is the only nullable column here; a district may have no country.
	 */
	@DatabaseField(columnName = FIELD_NAME_COUNTRY_UID, canBeNull = true)
	private UUID _countryUid;
	
	/**
	 * @return the country uid
	 */
	@JSON(include = true)
	public UUID getCountryUid() {
		return _countryUid;
	}
	
	public void setCountryUid(UUID value) {
		requestUpload(_countryUid, value);
		_countryUid = value;
	}
	
	/**
	 * Left out of JSON serialization, so only the uid is written and the Country is not loaded.
	 * Each call loads it again through the DAO.
	 */
	public @JSON(include = false) Country getCountry() {
		return getDao(Country.class).load(_countryUid);
	}
	

	@Override
	public void updateFromJson(JSONObject jsonObj) throws JSONException, SQLException, SfaException {
		// Id is required: getString throws JSONException when the key is absent, and
		// UUID.fromString throws IllegalArgumentException for malformed text.
		setId(UUID.fromString(jsonObj.getString("Id")));
	
		UUID countryUid = null;
		
		// isNull is true both for a missing key and for a JSON null, so either case leaves
		// countryUid null instead of failing.
		if (!jsonObj.isNull("CountryId")) {
			countryUid = UUID.fromString(jsonObj.getString("CountryId"));
		}
		
		// Code, Name and Description are read with getString, so a missing key throws
		// JSONException before any field is changed.
		updateProperties(jsonObj.getString("Code"), jsonObj.getString("Name"), jsonObj.getString("Description"), JsonUtility.GetEnum(jsonObj, "State", false, EntityState.class), countryUid);
	}
	
	/**
	 * Assigns all five fields directly without calling requestUpload, unlike the setters.
	 */
	public void updateProperties(String code, String name, String description, EntityState state, UUID countryUid) {
		_code = code;
		_name = name;
		_description = description;
		_state = state;
		_countryUid = countryUid;
	}

	@Override
	public void finishUpload() {
		setNotChanged();
	}

}

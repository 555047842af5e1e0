/*
 * Promo action type held as an uploadable entity: a code, name, description, state and two flags
 * allowing customer or distributor actions. Each public setter reports the old and new value
 * through requestUpload before storing, while updateProperties, used when server JSON arrives
 * through updateFromJson, assigns directly and reports nothing. finishUpload marks the entity
 * unchanged once an upload has completed. Getters marked @JSON(include = true) are the ones
 * flexjson includes when serializing.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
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

public abstract class PromoActionTypeBase extends UploadableEntity implements Serializable, INameProvider {

	private static final long serialVersionUID = -5825739946048340547L;

	// ------------
	// Fields

	public static final String TABLE_NAME = "tblPromoActionType";

	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_DESCRIPTION = "description";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_IS_CUSTOMER_ACTION_ALLOWED = "is_customer_action_allowed";
	public static final String FIELD_NAME_IS_DISTRIBUTOR_ACTION_ALLOWED = "is_distributor_action_allowed";

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String _code;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String _name;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
	private String _description;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;

	/**
	 * Boxed Boolean in a non-null column; updateFromJson always supplies a value because org.json
	 * getBoolean throws JSONException rather than returning null.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_CUSTOMER_ACTION_ALLOWED)
	private Boolean _isCustomerActionAllowed;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_DISTRIBUTOR_ACTION_ALLOWED)
	private Boolean _isDistributorActionAllowed;

	@JSON(include = true)
	public String getCode() {
		return _code;
	}

	public void setCode(String value) {
		// Reported before the assignment so requestUpload sees the value being replaced together
		// with the new one; the other setters follow the same order.
		requestUpload(this._code, value);
		this._code = value;
	}

	@Override
	@JSON(include = true)
	public String getName() {
		return _name;
	}

	public void setName(String value) {
		requestUpload(this._name, value);
		this._name = value;
	}

	@JSON(include = true)
	public String getDescription() {
		return _description;
	}

	public void setDescription(String value) {
		requestUpload(this._description, value);
		this._description = value;
	}

	@JSON(include = true)
	public EntityState getState() {
		return _state;
	}

	public void setState(EntityState value) {
		requestUpload(this._state, value);
		this._state = value;
	}

	@JSON(include = true)
	public Boolean getIsCustomerActionAllowed() {
		return _isCustomerActionAllowed;
	}

	public void setIsCustomerActionAllowed(Boolean value) {
		requestUpload(this._isCustomerActionAllowed, value);
		this._isCustomerActionAllowed = value;
	}

	@JSON(include = true)
	public Boolean getIsDistributorActionAllowed() {
		return _isDistributorActionAllowed;
	}

	public void setIsDistributorActionAllowed(Boolean value) {
		requestUpload(this._isDistributorActionAllowed, value);
		this._isDistributorActionAllowed = value;
	}

	/**
	 * Reads each key with plain org.json getters, which throw JSONException for a missing key or a
	 * wrong type, and UUID.fromString, which throws IllegalArgumentException for a malformed id.
	 * The id is set before the property values are read, so a failure while reading them leaves
	 * the new id applied and the other fields unchanged.
	 */
	@Override
	public void updateFromJson(final JSONObject json) throws JSONException, SQLException, SfaException {
		// get common fields
		setId(UUID.fromString(json.getString("Id")));

		// get own fields
		updateProperties(
				json.getString("Code"),
				json.getString("Name"),
				json.getString("Description"),
				JsonUtility.GetEnum(json, "State", false, EntityState.class),
				json.getBoolean("IsCustomerActionAllowed"),
				json.getBoolean("IsDistributorActionAllowed")
		);
	}

	/**
	 * Plain assignment without requestUpload, so values taken from the server are not reported as
	 * local changes.
	 */
	public void updateProperties(String code, String name, String description, EntityState state, Boolean isCustomerActionAllowed, Boolean isDistributorActionAllowed) {
		this._code = code;
		this._name = name;
		this._description = description;
		this._state = state;
		this._isCustomerActionAllowed = isCustomerActionAllowed;
		this._isDistributorActionAllowed = isDistributorActionAllowed;
	}

	/**
	 * Marks the entity as not changed once its upload has finished.
	 */
	@Override
	public void finishUpload() {
		setNotChanged();
	}
}

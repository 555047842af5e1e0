/*
 * Promotion mode held as an uploadable entity with a code, name, description and state. Setters
 * report each change through requestUpload before storing it; updateFromJson and updateProperties
 * replace the values from server JSON without reporting; finishUpload marks the entity unchanged
 * after an upload.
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

public abstract class PromotionModeBase extends UploadableEntity implements Serializable, INameProvider {

	private static final long serialVersionUID = 2068700071991953336L;

	// ------------
	// Fields

	public static final String TABLE_NAME = "tblPromotionMode";

	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_DESCRIPTION = "description";
	public static final String FIELD_NAME_STATE = "state";

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String _code;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String _name;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
	private String _description;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@JSON(include = true)
	public String getCode() {
		return _code;
	}

	/**
	 * The old value is passed before the field is overwritten, so requestUpload sees both sides of
	 * the change; each setter follows this order.
	 */
	public void setCode(String value) {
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

	/**
	 * Reads through JsonUtility rather than raw org.json getters. The id is applied before the
	 * properties, so if reading a property throws, the id has already changed while the other
	 * fields keep their old values.
	 */
	@Override
	public void updateFromJson(final JSONObject json) throws JSONException, SQLException, SfaException {
		final Boolean checkFields = false;

		// get common fields
		final UUID id = JsonUtility.GetUUID(json, "Id", checkFields);
		setId(id);

		// get own fields
		updateProperties(
				JsonUtility.GetString(json, "Code"),
				JsonUtility.GetString(json, "Name"),
				JsonUtility.GetString(json, "Description"),
				JsonUtility.GetEnum(json, "State", checkFields, EntityState.class)
		);
	}

	/**
	 * Plain assignment with no requestUpload, so server values do not count as local changes.
	 */
	public void updateProperties(String code, String name, String description, EntityState state) {
		this._code = code;
		this._name = name;
		this._description = description;
		this._state = state;
	}

	/**
	 * Marks the entity as not changed once its upload has finished.
	 */
	@Override
	public void finishUpload() {
		setNotChanged();
	}
}

/*
 * Abstract ORMLite-mapped base for rows of tblCustomerRelation, holding a code, name, description,
 * color and an EntityState. Each setter hands the old and new value to requestUpload from
 * UploadableEntity before storing the new one. updateFromJson and updateProperties assign the
 * fields directly, without requestUpload. finishUpload only calls setNotChanged. The getters carry
 * flexjson include annotations, so all five values take part in JSON serialization.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.IColorProvider;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerRelationBase extends UploadableEntity implements Serializable, INameProvider, IColorProvider {
	private static final long serialVersionUID = 5342683604094720629L;

	public static final String TABLE_NAME = "tblCustomerRelation";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_DESCRIPTION = "description";
	public static final String FIELD_NAME_COLOR = "color";

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String _code;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String _name;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
	private String _description;

	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_COLOR)
	private String _color;

	public CustomerRelationBase() {
		super();
	}

	@JSON(include = true)
	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		// The old value is read before the assignment so that requestUpload receives both the
		// previous and the new value. Swapping these two lines would pass the new value twice, and
		// the other setters here follow the same order.
		requestUpload(this._code, code);
		this._code = code;
	}

	@JSON(include = true)
	@Override
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		requestUpload(this._name, name);
		this._name = name;
	}

	@JSON(include = true)
	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		requestUpload(this._description, description);
		this._description = description;
	}

	@JSON(include = true)
	public EntityState getState() {
		return _state;
	}

	public void setState(EntityState state) {
		requestUpload(this._state, state);
		this._state = state;
	}

	@JSON(include = true)
	@Override
	public String getColor() {
		return _color;
	}

	public void setColor(String color) {
		requestUpload(this._color, color);
		this._color = color;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// Id, State and Color go through JsonUtility with isRequired false. Code, Name and
		// Description use JSONObject.getString, which throws JSONException when the key is absent.
		Boolean isRequired = false;

		setId(JsonUtility.GetUUID(json, "Id", isRequired));
		updateProperties(json.getString("Code"), json.getString("Name"), json.getString("Description"), JsonUtility
				.GetEnum(json, "State", isRequired, EntityState.class), JsonUtility.GetString(json, "Color",
				isRequired));
	}

	/**
	 * Overwrites all five fields directly, bypassing requestUpload, unlike the individual setters.
	 * The Id is not touched here; updateFromJson sets it separately.
	 */
	public void updateProperties(String code, String name, String description, EntityState state, String color) {
		this._code = code;
		this._name = name;
		this._description = description;
		this._state = state;
		this._color = color;
	}

	@Override
	public void finishUpload() {
		setNotChanged();
	}
}

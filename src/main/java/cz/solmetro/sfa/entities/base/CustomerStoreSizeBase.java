package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.IColorProvider;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base entity for customer store sizes, stored in tblCustomerStoreSize. Unlike CustomerSkuBase,
 * its setters request an upload by comparing the old value with the new one.
 */
public abstract class CustomerStoreSizeBase extends UploadableEntity implements Serializable, IColorProvider
{
	
	public static final String FIELD_NAME_NAME = "name";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String _name;
	public static final String FIELD_NAME_CODE = "code";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String _code;
	public static final String FIELD_NAME_DESCRIPTION = "description";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
	private String _description;
	public static final String FIELD_NAME_COLOR = "color";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_COLOR)
	private String _color;
	public static final String FIELD_NAME_STATE = "state";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;
	
	/**
	 * Table name in the database.
	 */
	public static final String TABLE_NAME = "tblCustomerStoreSize";
	
	/**
	 * Generated serial version UID for Serializable interface.
	 */
	private static final long serialVersionUID = 5568552601941019853L;

	/**
	 * Gets the value of the code property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
    @JSON(include = true)
	public String getCode() {
		return _code;
	}

	/**
	 * Sets the value of the code property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 *            
	 */
	public void setCode(String value) {
		// requestUpload receives the old value before the field is overwritten. Swapping these two
		// lines would pass the new value twice.
		requestUpload(_code, value);
		this._code = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
    @JSON(include = true)
	public String getName() {
		return _name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 *            
	 */
	public void setName(String value) {
		requestUpload(_name, value);
		this._name = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
    @JSON(include = true)
	public String getDescription() {
		return _description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 *            
	 */
	public void setDescription(String value) {
		requestUpload(_description, value);
		this._description = value;
	}

	/**
	 * Gets the value of the state property.
	 * 
	 * @return possible object is
	 *         {@link EntityState }
	 *         
	 */
    @JSON(include = true)
	public EntityState getState() {
		return _state;
	}

	/**
	 * Sets the value of the state property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link EntityState }
	 *            
	 */
	public void setState(EntityState value) {
		requestUpload(_state, value);
		this._state = value;
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.sfa.entities.IColorProvider#getColor()
	 */
	@Override
	public String getColor() {
		return _color;
	}
	
	/**
	 * Same shape as the other bases: Id first, then every field parsed, then one assignment pass.
	 * Color is required here, as the false flag shows.
	 */
	@Override
	public void updateFromJson(JSONObject obj) throws JSONException, SQLException, SfaException {
		this.setId(UUID.fromString(obj.getString("Id")));

		String code = obj.getString("Code");
		String name = obj.getString("Name");
		String description = obj.getString("Description");
		EntityState state = JsonUtility.GetEnum(obj, "State", false, EntityState.class);
		String color = JsonUtility.GetString(obj, "Color", false);

		updateProperties(code, name, description, state, color);
	}

	/**
	 * Prepares the object with data from server.
	 * 
	 * @param code Code
	 * @param name Name
	 * @param description Description
	 * @param state Entity State
	 * @param color Color
	 */
	public void updateProperties(String code, String name, String description, EntityState state, String color)
	{
		// Set the attribute values
		this._code = code;
		// Color has no setter, so it changes only through this method. The method does not call
		// requestUpload.
		this._name = name;
		this._description = description;
		this._state = state;
		this._color = color;
	}
	
	/* (non-Javadoc)
	 * @see cz.solmetro.amber.entities.UploadableEntity#finishUpload()
	 */
	@Override
	public void finishUpload() {
		// Mark the entity as not changed
		this.setNotChanged();
	}
}

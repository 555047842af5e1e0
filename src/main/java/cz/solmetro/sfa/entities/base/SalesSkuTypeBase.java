/*
 * Maps a row of tblSalesSkuType, holding a code, name, description and state, onto an
 * UploadableEntity. Each public setter passes the old and new value to requestUpload before
 * assigning. updateProperties, which updateFromJson uses, assigns directly without calling
 * requestUpload. finishUpload calls setNotChanged to reset the change tracking.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesSkuTypeBase extends UploadableEntity implements Serializable {
	
	private static final long	serialVersionUID			= -8587262263751736247L;

	public static final String	TABLE_NAME					= "tblSalesSkuType";
	
	public static final String	FIELD_NAME_STATE			= "state";
	public static final String	FIELD_NAME_CODE				= "code";
	public static final String	FIELD_NAME_NAME				= "name";
	public static final String	FIELD_NAME_DESCRIPTION		= "description";
	
	/**
	 * All four columns are non-null.
	 */
	@DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
	private String _code;
	
	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String _name;
	
	@DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
	private String _description;
	
	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;
	
	@JSON(include = true)
	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		// requestUpload receives the current value, so it must run before the field is
		// overwritten; calling it after the assignment would hand it the new value twice.
		requestUpload(_code, code);
		_code = code;
	}

	@JSON(include = true)
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		requestUpload(_name, name);
		_name = name;
	}

	@JSON(include = true)
	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		requestUpload(_description, description);
		_description = description;
	}

	@JSON(include = true)
	public EntityState getState() {
		return _state;
	}

	public void setState(EntityState state) {
		requestUpload(_state, state);
		_state = state;
	}
	
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// Unlike the other entities here, the id is read with JsonUtility.GetUUID with the flag
		// false rather than UUID.fromString.
		setId(JsonUtility.GetUUID(json, "Id", false));
		// json.getString throws JSONException for a missing key, so a payload without Code, Name
		// or Description fails before any field changes; the id, however, has already been set.
		this.updateProperties(	json.getString("Code"), 
								json.getString("Name"), 
								json.getString("Description"), 
								JsonUtility.GetEnum(json, "State", false, EntityState.class));
	}

	/**
	 * Bypasses requestUpload, so values applied from JSON do not go through the setters' change
	 * tracking.
	 */
	public void updateProperties(String code, String name, String description, EntityState state) {
		_code = code;
		_name = name;
		_description = description;
		_state = state;
	}
	
	@Override
	public void finishUpload() {
		// Resets the change state through setNotChanged; a setter call made after this starts
		// change tracking again.
		setNotChanged();
	}
	
}

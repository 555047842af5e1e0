/*
 * Persistent, uploadable record for a stock-item purpose with code, name, description and state
 * columns, all declared non-null. Each public setter passes the old and the new value to
 * requestUpload before assigning. updateFromJson and updateProperties write the fields directly
 * and skip that call. finishUpload calls setNotChanged once an upload completes.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SkuStoreItemPurposeBase extends UploadableEntity implements Serializable, INameProvider{
	private static final long serialVersionUID = -4325430082315302188L;
	public static final String TABLE_NAME = "tblSkuStoreItemPurpose";
	
	public static final String FIELD_NAME_CODE = "code";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String _code;
	
	public static final String FIELD_NAME_NAME = "name";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String _name;
	
	public static final String FIELD_NAME_DESCRIPTION = "description";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
	private String _description;
	
	public static final String FIELD_NAME_STATE = "state";
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;
	
	@JSON(include = true)
	public String getCode() {
		return _code;
	}
	
	/**
	 * requestUpload receives the old value, so it has to run before the field is overwritten;
	 * swapping the two lines would hand it the new value twice.
	 */
	public void setCode(String code) {
		this.requestUpload(_code, code);
		this._code = code;
	}
	
	@JSON(include = true)
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		this.requestUpload(_name, name);
		this._name = name;
	}
	
	@JSON(include = true)
	public String getDescription() {
		return _description;
	}
	
	public void setDescription(String description) {
		this.requestUpload(_description, description);
		this._description = description;
	}
	
	@JSON(include = true)
	public EntityState getState() {
		return _state;
	}
	
	public void setState(EntityState state) {
		this.requestUpload(_state, state);
		this._state = state;
	}
	
	@Override
	public void updateFromJson(JSONObject serializedEntity) throws JSONException, SQLException, SfaException {
		this.setId(JsonUtility.GetUUID(serializedEntity, "Id", false));
		updateProperties(
				JsonUtility.GetString(serializedEntity, "Code"),
				JsonUtility.GetString(serializedEntity, "Name"),
				JsonUtility.GetString(serializedEntity, "Description"),
				JsonUtility.GetEnum(serializedEntity, "State", false, EntityState.class)
				);
	}
	
	/**
	 * Assigns all four fields in one step, with no checks and no requestUpload call.
	 */
	public void updateProperties(String code, String name, String description, EntityState state) {
		_code = code;
		_name = name;
		_description = description;
		_state = state;
		
	}
	
	@Override
	public void finishUpload() {
		setNotChanged();
		
	}
	
}
